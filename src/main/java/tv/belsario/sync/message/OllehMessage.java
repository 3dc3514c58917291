/*
 * Reuses every HelloMessage field and default; only the name differs, "olleh" instead of "hello".
 */
package tv.belsario.sync.message;

/**
 * The screen's answer to a hello ("olleh"): it names the screen (id and type) and says whether a
 * video is in progress there, with that video's status when one is.
 */
public class OllehMessage extends HelloMessage {

    public OllehMessage() {
        super();
        mName = "olleh";
    }
}
