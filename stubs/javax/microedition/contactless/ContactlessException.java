// Stand-in for the phone's JSR 257 implementation.
package javax.microedition.contactless;

public class ContactlessException extends Exception {
}
