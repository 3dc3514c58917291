/*
 * Builds a pause request: a VideoInfoMessage named "pause".
 */
package tv.belsario.sync.message;

/**
 * Asks the screen to pause the current video.
 */
public class PauseMessage extends VideoInfoMessage {

    public PauseMessage() {
        super();
        mName = "pause";
    }
}
