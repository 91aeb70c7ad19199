/*
 * A MIDlet that waits for NDEF tags, opens a connection to each one it detects, and lets the user
 * read the tag's records or write one of five prebuilt messages to it. The constructor builds the
 * main form and registers for tag discovery, and startApp builds the message array and the
 * selection list. Menu commands and tag detections each start a CommandThread. That thread locks
 * the MIDlet instance and performs one open, read, write or close on the shared ndefTagConnection
 * field. Failures appear as an error alert and as a line on the form.
 */
package examples.NDEFDemo;

import java.io.IOException;

import javax.microedition.contactless.ContactlessException;
import javax.microedition.contactless.DiscoveryManager;
import javax.microedition.contactless.TargetListener;
import javax.microedition.contactless.TargetProperties;
import javax.microedition.contactless.TargetType;
import javax.microedition.contactless.ndef.NDEFMessage;
import javax.microedition.contactless.ndef.NDEFRecord;
import javax.microedition.contactless.ndef.NDEFRecordListener;
import javax.microedition.contactless.ndef.NDEFRecordType;
import javax.microedition.contactless.ndef.NDEFTagConnection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class NDEFDemo extends MIDlet implements CommandListener, TargetListener, NDEFRecordListener {
	
	private final int MAX_NUM_OF_CHARACTER = 10000;
	
	/**
	 * Labels shown in the write list; position i here selects ndefMessages[i], so both arrays must
	 * keep the same order and length (five).
	 */
	private static final String[] ndefMessageStrings = { "Empty message","3 records message",
		"4 records message","My host message","Textplain message"};
	
	/**
	 * Record identifiers; createNDEFMessage uses indexes 0 through 6, and id[6] is shared by three
	 * records.
	 */
	private static String[] id = { "urn:example:test1","urn:example:test2","urn:example:test3",
		"urn:example:test4","urn:example:test5","urn:example:test6","urn:example:test7"};
	
	/**
	 * Payload strings of 10 through 15 characters, turned into one byte per character by
	 * stringToByteArray.
	 */
	private static String[] payload = { "1234567890","12345678901","123456789012",
		"1234567890123","12345678901234","123456789012345"};
	
	private Command exitCmd = new Command("Exit", Command.EXIT, 1);
	private Command readCmd = new Command("Read NDEF msg", Command.ITEM, 2);
	private Command writeCmd = new Command("Write NDEF msg", Command.ITEM, 3);
	private Command closeCmd = new Command("Close connection", Command.ITEM, 4);
	/**
	 * openCmd is never added to a screen; it only marks the CommandThread started from
	 * targetDetected, and the CommandThread constructors compare against it to decide whether a
	 * URL is required.
	 */
	private Command openCmd = new Command("Open connection", Command.ITEM, 5);
	private Display display;
	private Form textBox;
	private List ndefMessageList;
	private DiscoveryManager dm;
	/**
	 * The single open tag connection, shared between the UI thread and worker threads; null means
	 * none is open. CommandThread.run reads and replaces it only while holding the MIDlet's
	 * monitor.
	 */
	private NDEFTagConnection ndefTagConnection = null;
	/**
	 * The first constructor argument is the type-name format code and the second is the type name;
	 * code 0 with a null name gives the type used for the empty record.
	 */
	private NDEFRecordType textPlainRecordType = new NDEFRecordType(2, "text/plain");
	private NDEFRecordType myHostRecordType = new NDEFRecordType(3, "http://myhost.com");
	private NDEFRecordType host1RecordType = new NDEFRecordType(3, "http://host1.com");
	private NDEFRecordType host2RecordType = new NDEFRecordType(3, "http://host2.com");
	private NDEFRecordType aRecordType = new NDEFRecordType(1, "urn:nfc:wkt:A");
	private NDEFRecordType emptyRecordType = new NDEFRecordType(0,null);
	/**
	 * Filled by createNDEFMessage during startApp; entries line up by index with
	 * ndefMessageStrings.
	 */
	private NDEFMessage[] ndefMessages;	
	
    public NDEFDemo() {
		// popupAlert below needs the display before startApp.
		display = Display.getDisplay(this);
		textBox = new Form("NDEF Demo Start...");
		textBox.addCommand(exitCmd);
		textBox.addCommand(readCmd);
		textBox.addCommand(writeCmd);
		textBox.addCommand(closeCmd);
		textBox.setCommandListener(this);

		textBox.append("\n Creating Discovery Manager instance");
		dm = DiscoveryManager.getInstance();	
		System.out.println(" CONST NDEFDemo dm " + dm.toString());
		
		try{
			textBox.append("\n adding TargetListener ");
			// From here on, targetDetected can be called for NDEF tags; a failure is reported
			// through popupAlert.
			dm.addTargetListener(this, TargetType.NDEF_TAG);	
			getSupportedTargetTypes();	
		}catch(Exception ce){
			popupAlert(ce, ce.getMessage());	
			System.out.println("ce " + ce);	
			ce.printStackTrace ();
		}
    }

    protected void startApp() throws MIDletStateChangeException {
    	display = Display.getDisplay(this);
    	
    	// Create ndefMessages
    	textBox.append("Creating NDEF messages");
		// ndefMessages and ndefMessageList must exist before the user picks Write, because
		// commandAction shows the list and the worker indexes ndefMessages by the list selection.
		createNDEFMessage();
		textBox.append("Creating NDEF messages List");
		// In an IMPLICIT list, choosing an entry delivers List.SELECT_COMMAND to commandAction,
		// which starts the write.
		ndefMessageList = new List("Select NDEF Message", List.IMPLICIT, ndefMessageStrings, null);
		ndefMessageList.addCommand(exitCmd);
		ndefMessageList.setCommandListener(this);
		
		display.setCurrent(textBox);
    }

    public void getSupportedTargetTypes(){
    	
    	TargetType[] tt= DiscoveryManager.getSupportedTargetTypes();
    	for (int i=0;i< tt.length ;i++){
    		System.out.println(" tt[i] " + tt[i] + " tt.length " + tt.length);
    	}
    }
    
    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    } 

    /**
     * Runs on the UI event thread, so tag I/O is handed to a CommandThread instead of being done
     * here; Write only shows the list, and the actual write happens when an entry is selected.
     */
    public void commandAction(Command cmd, Displayable d) {
    	if (cmd == exitCmd){
			destroyApp(false);		
			notifyDestroyed();
		}else if(cmd == writeCmd) {
			display.setCurrent(ndefMessageList);
		}else if(cmd == readCmd || cmd == List.SELECT_COMMAND || cmd == closeCmd) {
			// The form is shown first so the worker's progress lines and any alert are visible.
			display.setCurrent(textBox);
	        new CommandThread(this, cmd).start();	
		}
    }

    /**
     * Each target that reports the NDEF tag type and has a non-null URL gets its own open thread;
     * with several tags, those threads take the monitor one after another, and the last one to run
     * leaves its connection in ndefTagConnection.
     */
    public void targetDetected(TargetProperties[] targets){

textBox.append("\n targetDetected  properties.length " + targets.length);

    	for (int i = 0; i < targets.length; i++) {
    		targets[i].getTargetTypes();
    		if(targets[i].hasTargetType(TargetType.NDEF_TAG)) {
    			String url = targets[i].getUrl();
	    		if( url != null) {
		    		textBox.append("\n Detect NDEF tag(URL = \n " + url + ")...\n");
					new CommandThread(this, openCmd, url).start();
	    		}	    			
    		}
    	} 

    }

    /**
     * Called for records of the text/plain type registered in createNDEFMessage; it only logs a
     * line on the form.
     */
    public void recordDetected(NDEFMessage ndefMessage) {
    	textBox.append("recordDetected ndefMessage ");
    }
    
    /**
     * Builds the five messages in list order: [0] holds one empty record, [1] three records, [2]
     * four records, and [3] and [4] one record each with an ID but no payload. Any exception stops
     * the build and leaves the later messages with fewer records.
     */
    private void createNDEFMessage() {
    	try{
			textBox.append("\n creating NDEFMessage ndefMessageStrings.length " + ndefMessageStrings.length);
			ndefMessages = new NDEFMessage[ndefMessageStrings.length];	
			
			for(int i=0; i<ndefMessages.length; i++)  {
				ndefMessages[i] = new NDEFMessage();
				textBox.append("\n creating NDEFMessage ndefMessages " + ndefMessages[i]);
			}	
				
			NDEFRecord ndefRecordEmpty = new NDEFRecord(emptyRecordType, null, null);
			ndefMessages[0].appendRecord(ndefRecordEmpty);
			textBox.append("\n adding Empty message Record");
				
			NDEFRecord ndefRecord0 = new NDEFRecord(textPlainRecordType,stringToByteArray(id[0]),stringToByteArray(payload[0]));
			ndefMessages[1].appendRecord(ndefRecord0);
			
			dm.addNDEFRecordListener(this, textPlainRecordType);
			
			NDEFRecord ndefRecord1 = new NDEFRecord(textPlainRecordType,stringToByteArray(id[1]),stringToByteArray(payload[1]));
			ndefMessages[1].appendRecord(ndefRecord1);
					
			NDEFRecord ndefRecord2 = new NDEFRecord(myHostRecordType,stringToByteArray(id[2]), stringToByteArray(payload[2]));
			ndefMessages[1].appendRecord(ndefRecord2);	
			textBox.append("\n adding 3 records message");
					
			
			NDEFRecord ndefRecord3 = new NDEFRecord(host1RecordType,stringToByteArray(id[3]),stringToByteArray(payload[2]));
			ndefMessages[2].appendRecord(ndefRecord3);
				
			NDEFRecord ndefRecord4 = new NDEFRecord(host2RecordType,stringToByteArray(id[4]),stringToByteArray(payload[3]));
			ndefMessages[2].appendRecord(ndefRecord4);
				
			NDEFRecord ndefRecord5 = new NDEFRecord(textPlainRecordType,stringToByteArray(id[5]),stringToByteArray(payload[4]));
			ndefMessages[2].appendRecord(ndefRecord5);
				
			NDEFRecord ndefRecord6 = new NDEFRecord(aRecordType,stringToByteArray(id[6]),stringToByteArray(payload[5]));
			ndefMessages[2].appendRecord(ndefRecord6);
			textBox.append("\n adding 4 records message");
			
				
			NDEFRecord ndefRecord7 = new NDEFRecord(myHostRecordType,stringToByteArray(id[6]),null);
			ndefMessages[3].appendRecord(ndefRecord7);
			textBox.append("\n adding My host message record");
					
			NDEFRecord ndefRecord8 = new NDEFRecord(textPlainRecordType,stringToByteArray(id[6]),null);
			ndefMessages[4].appendRecord(ndefRecord8);			
			textBox.append("\n adding Textplain message record");
		}catch(Exception e){
			System.out.println("Exception thrown "  + e);
		}
    }
	/**
	 * Each char is narrowed to its low 8 bits, so "1234567890" becomes the ten bytes 0x31 through
	 * 0x39 followed by 0x30; characters above 0xFF lose their high byte.
	 */
	private static byte[] stringToByteArray(String str){
		char chars[] = str.toCharArray();
		byte array[] = new byte[chars.length];
		for(int i=0; i<array.length; i++) 
			array[i] = (byte)chars[i];
		return array;
	}
	private static String byteArrayToString(byte[] array) {
	    return new String(array);
	}	
	
	private void append(String string) {
		textBox.append("\n " + string);
	}
	
	/**
	 * Uses string as the alert text when it is non-empty, otherwise the exception message,
	 * otherwise a fixed fallback; the alert lasts 2000 ms and replaces the current screen.
	 */
	private void popupAlert(Exception e, String string) {
		Alert alert= new Alert("Alert");
		alert.setType(AlertType.ERROR);
		alert.setTimeout(2000);
		String title = e.getMessage();
		if(title == null) title = "uknown exception";
		if(string != null && !string.equals(""))
			alert.setString(string);
		else alert.setString(title);
		textBox.append("Occur "+title + "\n");
		display.setCurrent(alert);
	}
	
	/**
	 * Worker that carries out a single command against the tag connection, away from the UI
	 * thread.
	 */
	static class CommandThread extends Thread {

		private final NDEFDemo owner;
		Command cmd;
		String url;
		
		/**
		 * For read, list selection and close; it rejects null and openCmd, so an open always comes
		 * with a URL.
		 */
		CommandThread(NDEFDemo owner, Command cmd) {
			super();
			this.owner = owner;
			if(cmd != null && cmd != owner.openCmd) {
				this.cmd = cmd;
				this.url = null;
			} else
	        	throw new IllegalArgumentException("");
		}

		/**
		 * Accepts only openCmd with a non-null URL.
		 */
		CommandThread(NDEFDemo owner, Command cmd, String url) {
			super();
			this.owner = owner;
			if(cmd != null && cmd == owner.openCmd && url != null) {
				this.cmd = cmd;
				this.url = url;
			} else
	        	throw new IllegalArgumentException("");
		}

		
	    public void run() {
			try {
				// One operation at a time, so a check of ndefTagConnection holds until its use.
				synchronized(owner) {
	    		if(cmd == owner.openCmd) {
	    			// Any earlier connection is closed first, with errors ignored, so a newly
	    			// detected tag replaces the old one.
	    			if(owner.ndefTagConnection != null) {
	    				try {
	    					owner.ndefTagConnection.close();
	    				} catch(Throwable t) {}
						owner.ndefTagConnection = null;
	    			}
					owner.textBox.append("Open connection...\n");
					// Connector.open returns a generic Connection; the cast expects the URL from
					// an NDEF target to yield an NDEFTagConnection.
					owner.ndefTagConnection = (NDEFTagConnection)Connector.open(url);
		    	} else if(cmd == owner.readCmd) {
			    	if(owner.ndefTagConnection == null) {
			    		// Thrown so that the catch below shows the "not opened or already closed"
			    		// alert.
			    		throw new IOException("IOException");
			    	} else {
			    		owner.textBox.append("Read NDEF message...\n");
						NDEFMessage ndefMessage = owner.ndefTagConnection.readNDEF();
			    		// A null message or one with zero records is reported as an empty tag;
			    		// otherwise each record's format code and type name is listed by its
			    		// index.
			    		if(ndefMessage != null && ndefMessage.getNumberOfRecords() > 0) {
			    			for(int k=0; k<ndefMessage.getNumberOfRecords(); k++) {
			    				NDEFRecordType nrt = ndefMessage.getRecord(k).getRecordType();
			    				owner.textBox.append("[" + k + "] format = " + nrt.getFormat() +
			    								", name = " + nrt.getName() + "\n");
			    				}
			    		} else owner.textBox.append("Read no message(empty tag)\n");
			    		owner.textBox.append("Read NDEF message done\n");
			    	}
		    	} else if (cmd == List.SELECT_COMMAND) {
	    			if(owner.ndefTagConnection == null) {
	    				throw new IOException("IOException");
	    			} else {
						// The selected list position is also the ndefMessages index; for example,
						// choosing "Textplain message" writes ndefMessages[4].
						owner.textBox.append("Write '" + ndefMessageStrings[owner.ndefMessageList.getSelectedIndex()] + "' ...\n");
			    		owner.ndefTagConnection.writeNDEF(
										owner.ndefMessages[owner.ndefMessageList.getSelectedIndex()] );
			    		owner.textBox.append("Write NDEF message done\n");
			    	}
		    	} else if(cmd == owner.closeCmd) {
		    		if(owner.ndefTagConnection == null) {
		    			throw new IOException("IOException");
		    		} else {
		    			owner.textBox.append("Close connection...\n");
			    		owner.ndefTagConnection.close();
			    		// Cleared after close so that later read, write or close commands hit the
			    		// null check and show the alert.
			    		owner.ndefTagConnection = null;
		    		}
		    	} 
				}
			} catch(IOException e) {
				// Handles both a missing connection and I/O failures raised by open, read, write
				// or close.
				owner.popupAlert(e, "Connection is \nnot opened or \nalready closed!!!");
			} catch (ContactlessException e) {
				// Contactless API failures show the exception's own message under a fixed heading.
				owner.popupAlert(e, "ContactlessException\n" + e.getMessage());
			}
	    }
	}
	
}
