// Stand-in for the phone's JSR 257 implementation.
package javax.microedition.contactless.ndef;

public interface NDEFRecordListener {
	void recordDetected(NDEFMessage ndefMessage);
}
