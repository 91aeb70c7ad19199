// Stand-in for the phone's JSR 257 implementation.
package javax.microedition.contactless.ndef;

public class NDEFRecord {
	private NDEFRecordType type;

	public NDEFRecord(NDEFRecordType type, byte[] id, byte[] payload) {
		this.type = type;
	}

	public NDEFRecordType getRecordType() {
		return type;
	}
}
