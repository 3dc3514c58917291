/*
 * Builds a play request: a VideoInfoMessage named "play".
 */
package tv.belsario.sync.message;

/**
 * Asks the screen to resume playback of the current video.
 */
public class PlayMessage extends VideoInfoMessage {

    public PlayMessage() {
        super();
        mName = "play";
    }
}
