// Stand-in for the phone's JSR 257 implementation: MicroEmulator's Connector opens "ndef:"
// URLs through this class, a connection to the virtual tag.
package org.microemu.cldc.ndef;

import java.io.IOException;

import javax.microedition.contactless.ndef.NDEFMessage;
import javax.microedition.contactless.ndef.NDEFTagConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, NDEFTagConnection {
	private boolean open;

	public javax.microedition.io.Connection open(String name) {
		open = true;
		return this;
	}

	public NDEFMessage readNDEF() throws IOException {
		check();
		return Tag.message;
	}

	public void writeNDEF(NDEFMessage message) throws IOException {
		check();
		Tag.message = message;
	}

	public void close() throws IOException {
		check();
		open = false;
	}

	private void check() throws IOException {
		if(!open) throw new IOException("connection closed");
	}
}
