/*
 * Unchecked exception for unsupported features. Handlers for UnsupportedOperationException also
 * catch it, and each constructor passes its arguments to the parent.
 */
package tv.belsario.repackaged;

public class UnsupportedFeatureException extends UnsupportedOperationException {

    public UnsupportedFeatureException() {
        super();
    }

    public UnsupportedFeatureException(String detailMessage) {
        super(detailMessage);
    }

    public UnsupportedFeatureException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnsupportedFeatureException(Throwable throwable) {
        super(throwable);
    }
}
