/*
 * A ChannelException subtype with no added behaviour, built from a message and optionally a cause.
 */
package tv.belsario.repackaged;

public class SyncChannelException extends ChannelException {

    public SyncChannelException(String error) {
        super(error);
    }

    public SyncChannelException(String error, Throwable cause) {
        super(error, cause);
    }
}
