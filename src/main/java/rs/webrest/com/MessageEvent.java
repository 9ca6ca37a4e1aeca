/*
 * Immutable holder for one boolean flag, set once at construction.
 */
package rs.webrest.com;

public class MessageEvent {

    private boolean mMessage;

    public MessageEvent(boolean message) {
        mMessage = message;
    }

    public boolean getMessage() {
        return mMessage;
    }
}
