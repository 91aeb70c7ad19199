/*
 * Runs the NDEFDemo MIDlet inside MicroEmulator's headless mode and checks what it shows on its
 * form. Name-ascending order makes test1 to test7 one scripted session. Later tests rely on the
 * tag, connection and screen state that earlier ones leave behind, all held in static fields.
 * Commands are fired through the emulator's display, and a tag touch is a newline written into the
 * pipe that replaces System.in. Every check polls with a timeout because the MIDlet reacts on its
 * own threads.
 */
package examples.NDEFDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.contactless.ndef.NDEFTagConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Drives NDEFDemo in MicroEmulator's headless mode, as the emulator's menu and a user's touch do. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NDEFDemoTest {

	/**
	 * Writing end of the pipe that start installs as System.in; each newline written here is one
	 * line for whatever reads standard input.
	 */
	static PipedOutputStream touch;
	static DisplayAccess display;
	static Form form;
	/**
	 * Index of the first form item that counts as output of the current step; fire and touchTag
	 * set it before acting, so expect ignores older items.
	 */
	static int mark;

	@BeforeClass
	public static void start() throws Exception {
		touch = new PipedOutputStream();
		// Must come before Headless.main, so anything that reads System.in after the MIDlet starts
		// reads this pipe.
		System.setIn(new PipedInputStream(touch));
		Headless.main(new String[] { "--appclassloader", "system", "examples.NDEFDemo.NDEFDemo" });
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// The MIDlet starts asynchronously, so this waits up to four seconds for its form to
		// appear.
		form = (Form)screen(Form.class);
	}

	static Vector commands(Displayable d) throws Exception {
		// getCommands is not public, so it is called by reflection; test1 relies on it listing
		// commands in the order they were added.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		return (Vector)commands.invoke(d);
	}

	// Fires the command with this label on the current screen, as the Menu soft key does.
	static void fire(String label) throws Exception {
		// Taken before the command runs, so all output the command produces lies at or after mark.
		mark = form.size();
		Displayable current = display.getCurrent();
		Vector v = commands(current);
		for(int i=0; i<v.size(); i++) {
			Command cmd = (Command)v.elementAt(i);
			if(cmd.getLabel().equals(label)) {
				display.commandAction(cmd, current);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current.getTitle());
	}

	static void touchTag() throws Exception {
		mark = form.size();
		touch.write('\n');
		touch.flush();
	}

	// Waits until the form's text since the last command holds each of the lines.
	static void expect(String... lines) throws Exception {
		String text = "";
		// Polls every 50 ms for up to five seconds, rebuilding the text on each pass because the
		// MIDlet may append items meanwhile.
		for(long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			text = "";
			// Items are joined with no separator, and each must be a StringItem or the cast
			// throws.
			for(int i=mark; i<form.size(); i++) text += ((StringItem)form.get(i)).getText();
			boolean all = true;
			// Order is not checked: expect("a", "b") also passes when b is shown before a.
			for(int i=0; i<lines.length; i++) all &= text.indexOf(lines[i]) >= 0;
			if(all) return;
		}
		throw new AssertionError("missing " + String.join(" | ", lines) + " in:\n" + text);
	}

	// Each command without an open connection shows the alert, then the form comes back.
	static void expectAlert(String label) throws Exception {
		fire(label);
		// Write first shows the message List; selecting its current entry leads on to the alert.
		if(label.equals("Write NDEF msg")) display.commandAction(List.SELECT_COMMAND, screen(List.class));
		assertEquals("Connection is \nnot opened or \nalready closed!!!", ((Alert)screen(Alert.class)).getString());
		// Waits for the form to return, since the next fire looks up commands on whatever screen
		// is current.
		screen(Form.class);
	}

	// Waits until the emulator shows a screen of this type.
	static Displayable screen(Class type) throws Exception {
		for(long end = System.currentTimeMillis() + 4000; !type.isInstance(display.getCurrent()); Thread.sleep(20))
			assertTrue("no " + type.getName(), System.currentTimeMillis() < end);
		return display.getCurrent();
	}

	// Waits until the MIDlet holds a connection, or none.
	static NDEFTagConnection connection(boolean open) throws Exception {
		// Reads the MIDlet's private field directly, null meaning no connection is open.
		Field field = NDEFDemo.class.getDeclaredField("ndefTagConnection");
		field.setAccessible(true);
		for(long end = System.currentTimeMillis() + 5000; (field.get(MIDletBridge.getCurrentMIDlet()) != null) != open; Thread.sleep(20))
			assertTrue("connection not " + (open ? "opened" : "closed"), System.currentTimeMillis() < end);
		return (NDEFTagConnection)field.get(MIDletBridge.getCurrentMIDlet());
	}

	static NDEFTagConnection opened() throws Exception {
		// Both lines must appear after the touch before the field is checked.
		expect("Detect NDEF tag(URL =", "Open connection...");
		return connection(true);
	}

	@Test
	public void test1StartShowsTheForm() throws Exception {
		assertEquals("NDEF Demo Start...", form.getTitle());
		// Reset to zero so the whole form, including output from startup, is searched.
		mark = 0;
		expect("Creating Discovery Manager instance", "adding TargetListener", "adding Textplain message record");
		Vector labels = new Vector();
		for(int i=0; i<commands(form).size(); i++) labels.addElement(((Command)commands(form).elementAt(i)).getLabel());
		assertEquals("[Exit, Read NDEF msg, Write NDEF msg, Close connection]", labels.toString());
	}

	@Test
	public void test2TouchOpensAndReplacesTheConnection() throws Exception {
		touchTag();
		NDEFTagConnection first = opened();
		touchTag();
		// A second touch must give a new connection object and close the first, so reading through
		// the first has to throw IOException.
		assertNotSame(first, opened());
		try {
			first.readNDEF();
			fail("first connection still open");
		} catch(IOException e) {}
	}

	@Test
	public void test3ReadEmptyTag() throws Exception {
		// Runs before anything is written, so the tag is still empty.
		fire("Read NDEF msg");
		expect("Read no message(empty tag)", "Read NDEF message done");
	}

	@Test
	public void test4WriteThenRead() throws Exception {
		fire("Write NDEF msg");
		List list = (List)screen(List.class);
		assertEquals("Select NDEF Message", list.getTitle());
		assertEquals(5, list.size());
		// Index 2 is the entry the next expect names as the four-record message.
		list.setSelectedIndex(2, true);
		display.commandAction(List.SELECT_COMMAND, list);
		expect("Write '4 records message' ...", "Write NDEF message done");
		fire("Read NDEF msg");
		// Reading back must list the four records just written, each with its format and type
		// name.
		expect("[0] format = 3, name = http://host1.com", "[1] format = 3, name = http://host2.com",
				"[2] format = 2, name = text/plain", "[3] format = 1, name = urn:nfc:wkt:A", "Read NDEF message done");
	}

	@Test
	public void test5TouchWithTextPlainRecordDetectsIt() throws Exception {
		// The tag now holds the message written in test4, which includes a text/plain record, so
		// the touch also reaches the record listener.
		touchTag();
		expect("recordDetected ndefMessage");
		opened();
	}

	@Test
	public void test6CloseThenNoConnection() throws Exception {
		fire("Close connection");
		expect("Close connection...");
		// Closing must leave the MIDlet's connection field null, after which each command shows
		// the alert.
		connection(false);
		expectAlert("Read NDEF msg");
		expectAlert("Write NDEF msg");
		expectAlert("Close connection");
	}

	@Test
	public void test7ExitDestroysTheMidlet() throws Exception {
		Object midlet = MIDletBridge.getCurrentMIDlet();
		fire("Exit");
		// After Exit the emulator must hold a different MIDlet object than before.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
