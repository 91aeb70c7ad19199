// Stand-in for the phone's JSR 257 implementation.
package javax.microedition.contactless;

public interface TargetListener {
	void targetDetected(TargetProperties[] targets);
}
