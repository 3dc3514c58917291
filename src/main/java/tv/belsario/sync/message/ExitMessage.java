/*
 * Builds an exit request: a VideoInfoMessage whose name is set to "exit".
 */
package tv.belsario.sync.message;

/**
 * Asks the screen to leave the video (the param, lower-cased, says where to go).
 */
public class ExitMessage extends VideoInfoMessage {

    public ExitMessage() {
        super();
        mName = "exit";
    }
}
