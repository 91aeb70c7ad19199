// Stand-in for the phone's JSR 257 implementation and its NFC reader: each line read from
// standard input touches the one virtual tag (org.microemu.cldc.ndef.Tag) to the reader.
package javax.microedition.contactless;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.contactless.ndef.NDEFMessage;
import javax.microedition.contactless.ndef.NDEFRecordListener;
import javax.microedition.contactless.ndef.NDEFRecordType;

import org.microemu.cldc.ndef.Tag;

public class DiscoveryManager {
	private static DiscoveryManager instance;
	private Vector targetListeners = new Vector();
	private Vector targetTypes = new Vector();
	private Vector recordListeners = new Vector();
	private Vector recordTypes = new Vector();

	private DiscoveryManager() {
		Thread reader = new Thread() {
			public void run() {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				try {
					while(in.readLine() != null)
						touch();
				} catch(IOException e) {}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public static synchronized DiscoveryManager getInstance() {
		if(instance == null) instance = new DiscoveryManager();
		return instance;
	}

	/**
	 * Always returns NDEF_TAG alone, whereas the real method reports the target types the device
	 * supports.
	 */
	public static TargetType[] getSupportedTargetTypes() {
		return new TargetType[] { TargetType.NDEF_TAG };
	}

	public void addTargetListener(TargetListener listener, TargetType type) {
		targetListeners.addElement(listener);
		targetTypes.addElement(type);
	}

	public void addNDEFRecordListener(NDEFRecordListener listener, NDEFRecordType type) {
		recordListeners.addElement(listener);
		recordTypes.addElement(type);
	}

	// The tag enters the field: record listeners first, then target listeners.
	private void touch() {
		Tag tag = new Tag();
		NDEFMessage message = Tag.message;
		for(int i=0; i<recordListeners.size(); i++) {
			for(int k=0; message != null && k<message.getNumberOfRecords(); k++) {
				if(message.getRecord(k).getRecordType().equals(recordTypes.elementAt(i))) {
					((NDEFRecordListener)recordListeners.elementAt(i)).recordDetected(message);
					break;
				}
			}
		}
		for(int i=0; i<targetListeners.size(); i++) {
			if(tag.hasTargetType((TargetType)targetTypes.elementAt(i)))
				((TargetListener)targetListeners.elementAt(i)).targetDetected(new TargetProperties[] { tag });
		}
	}
}
