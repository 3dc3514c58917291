/*
 * Exception holding a detail message and, optionally, a cause; both constructors pass their
 * arguments straight to BelsarioRuntimeException.
 */
package tv.belsario.repackaged;

@SuppressWarnings("serial")
public class ChannelException extends BelsarioRuntimeException {

    private static final long VERSION_ID = 18652370184765725L;

    public ChannelException(String detailMessage) {
        super(detailMessage);
    }

    public ChannelException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
