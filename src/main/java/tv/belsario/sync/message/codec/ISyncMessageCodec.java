/*
 * Names the two-way conversion between Sync messages and their JSON wire form. Both directions may
 * throw JSONException.
 */
package tv.belsario.sync.message.codec;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.sync.message.SyncMessage;

/**
 * Turns Sync messages into their JSON wire form and back.
 */
public interface ISyncMessageCodec {

    JSONObject encode(SyncMessage syncMessage) throws JSONException;

    /**
     * Picks the concrete SyncMessage to build from the JSON it is given.
     */
    SyncMessage decode(JSONObject syncMessageJSON) throws JSONException;
}
