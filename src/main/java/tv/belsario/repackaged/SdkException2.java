/*
 * A BelsarioRuntimeException subtype that passes a message, and optionally a cause, to its
 * superclass constructors.
 */
package tv.belsario.repackaged;

/**
 * Custom exception class
 */

public class SdkException2 extends BelsarioRuntimeException {

    public SdkException2(String message) {
        super(message);
    }

    public SdkException2(String message, Throwable cause) {
        super(message, cause);
    }
}
