// Stand-in for the phone's JSR 257 implementation.
package javax.microedition.contactless;

public interface TargetProperties {
	TargetType[] getTargetTypes();
	boolean hasTargetType(TargetType type);
	String getUrl();
}
