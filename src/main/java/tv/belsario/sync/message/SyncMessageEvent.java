/*
 * Builds the message that carries a custom event over the Sync channel: a name plus an optional
 * JSON payload. The constructor stamps the inherited routing fields, so every instance starts out
 * as an "event" request.
 */
package tv.belsario.sync.message;

import org.json.JSONObject;

/**
 * A custom event carried over the Sync channel: an event name and its JSON data.
 */
public class SyncMessageEvent extends SyncMessage {

    /**
     * Null until setEventName is called; toString prints it as it stands, including null.
     */
    protected String mEventName;
    /**
     * Held by reference and not copied, so later changes made by the caller show up in this
     * message.
     */
    protected JSONObject mEventData;

    public SyncMessageEvent() {
        super();
        // Assigns fields inherited from SyncMessage; a subclass that needs other routing values
        // must overwrite them after calling this constructor.
        mNamespace = "event";
        mType = "req";
        mName = "event";
    }

    public String getEventName() {
        return mEventName;
    }

    public void setEventName(String eventName) {
        mEventName = eventName;
    }

    public JSONObject getEventData() {
        return mEventData;
    }

    public void setEventData(JSONObject eventData) {
        mEventData = eventData;
    }

    @Override
    public String toString() {
        // Only the event name is appended; the JSON data never appears in the log string.
        return String.format("%s event=%s", super.toString(), mEventName);
    }
}
