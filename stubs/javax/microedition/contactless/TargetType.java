// Stand-in for the phone's JSR 257 implementation.
package javax.microedition.contactless;

public class TargetType {
	public static final TargetType NDEF_TAG = new TargetType("NDEF_TAG");
	private String name;

	private TargetType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
