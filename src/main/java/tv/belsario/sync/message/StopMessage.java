/*
 * Builds a stop request: a VideoInfoMessage whose name is "stop".
 */
package tv.belsario.sync.message;

/**
 * Asks the screen to stop the current video; the param may carry the reason.
 */
public class StopMessage extends VideoInfoMessage {

    public StopMessage() {
        super();
        mName = "stop";
    }
}
