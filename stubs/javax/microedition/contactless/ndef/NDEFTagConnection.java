// Stand-in for the phone's JSR 257 implementation.
package javax.microedition.contactless.ndef;

import java.io.IOException;

import javax.microedition.contactless.ContactlessException;
import javax.microedition.io.Connection;

/**
 * Extends Connection directly, not ContactlessConnection as in the real interface.
 */
public interface NDEFTagConnection extends Connection {
	NDEFMessage readNDEF() throws IOException, ContactlessException;
	void writeNDEF(NDEFMessage message) throws IOException, ContactlessException;
}
