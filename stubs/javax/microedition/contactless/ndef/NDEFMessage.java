// Stand-in for the phone's JSR 257 implementation.
package javax.microedition.contactless.ndef;

import java.util.Vector;

/**
 * Only holds records; the real class also converts to bytes.
 */
public class NDEFMessage {
	private Vector records = new Vector();

	public void appendRecord(NDEFRecord record) {
		records.addElement(record);
	}

	public int getNumberOfRecords() {
		return records.size();
	}

	public NDEFRecord getRecord(int index) {
		return (NDEFRecord)records.elementAt(index);
	}
}
