/* Stand-in: android.net.sip.SipException, which the SDK 35 class jar no longer holds. */
package android.net.sip;

public class SipException extends Exception {
    public SipException(String message) {
        super(message);
    }
}
