// Stand-in for an NFC tag: the one virtual NDEF tag, held in memory.
package org.microemu.cldc.ndef;

import javax.microedition.contactless.TargetProperties;
import javax.microedition.contactless.TargetType;
import javax.microedition.contactless.ndef.NDEFMessage;

public class Tag implements TargetProperties {
	// The message on the tag, null while it is empty.
	public static NDEFMessage message;

	public TargetType[] getTargetTypes() {
		return new TargetType[] { TargetType.NDEF_TAG };
	}

	public boolean hasTargetType(TargetType type) {
		return type == TargetType.NDEF_TAG;
	}

	public String getUrl() {
		return "ndef:tag";
	}
}
