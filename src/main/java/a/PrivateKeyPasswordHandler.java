/*
 * Binds a Callback to a handler object that holds it in a final field; Callback is a marker
 * interface that declares no methods.
 */
package a;

/**
 * Holds the screen that answers private-key password requests for a connect. The CONNECT intent
 * carries the password in its PK_PASSWORD extra, which the client sends empty.
 */
public final class PrivateKeyPasswordHandler {

    /**
     * Implemented by the screen the handler belongs to.
     */
    public interface Callback {
    }

    public final Callback callback;

    public PrivateKeyPasswordHandler(Callback callback) {
        this.callback = callback;
    }
}
