/*
 * Holds the header fields of a Sync message as public mutable fields with no checks. toString
 * gives a short bracketed log form.
 */
package tv.belsario.sync.message;

import org.json.JSONObject;

/**
 * Header of a Sync protocol message: sender id, session (ss), session info and transaction number.
 */
public class SyncMessageHeader {

    /**
     * Starts as "?" so a header whose sender was never set still prints something.
     */
    public String senderID = "?";
    public String ss;
    /**
     * ss and ssInfo stay null until they are assigned.
     */
    public JSONObject ssInfo;
    public int tx = 0;

    @Override
    public String toString() {
        return String.format("[%s tx=%d ss=%s]", senderID, tx, ss);
    }
}
