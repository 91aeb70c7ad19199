// Stand-in for the phone's JSR 257 implementation.
package javax.microedition.contactless.ndef;

public class NDEFRecordType {
	private int format;
	private String name;

	/**
	 * Accepts any format and name, unlike the real constructor, which rejects invalid ones.
	 */
	public NDEFRecordType(int format, String name) {
		this.format = format;
		this.name = name;
	}

	public int getFormat() {
		return format;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object o) {
		if(!(o instanceof NDEFRecordType)) return false;
		NDEFRecordType t = (NDEFRecordType)o;
		return format == t.format && (name == null ? t.name == null : name.equals(t.name));
	}

	public int hashCode() {
		return format;
	}
}
