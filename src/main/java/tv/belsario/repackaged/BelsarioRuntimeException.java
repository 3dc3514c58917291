/*
 * Unchecked exception that carries a message and, optionally, the throwable that caused it, so
 * callers need not declare or catch it.
 */
package tv.belsario.repackaged;

public class BelsarioRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -360986353760294587L;

    public BelsarioRuntimeException(String message) {
        super(message);
    }

    public BelsarioRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
