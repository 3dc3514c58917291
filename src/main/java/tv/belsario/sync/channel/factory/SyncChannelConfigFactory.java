/*
 * Builds fallback SyncChannelConfig objects by assembling their JSON form {type, options} and
 * handing it to SyncChannelConfig.deserialize, so these configs go through the same parsing as
 * fetched ones. A JSON error is only logged, and the partly filled object is still deserialized.
 */
package tv.belsario.sync.channel.factory;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.utils.Logger;

/**
 * Builds the sync channel configs the screen controllers use when the fetched config names none:
 * a PubNub channel whose id is taken from the launch parameter named idKey ("device_id" or
 * "session_id"), or the Google Cast custom channel.
 */
public final class SyncChannelConfigFactory {

    private static final String TAG = "SyncChannelConfigFactory";

    private SyncChannelConfigFactory() {}

    public static SyncChannelConfig createPubnubChannelConfig(String idKey) {
        JSONObject options = new JSONObject();
        try {
            options.put(SyncChannelConfig.OPTION_ID, idKey);
        } catch (JSONException e) {
            Logger.e(TAG, "Could not build PubNub channel options: " + e.getMessage());
        }
        return create(SyncChannelConfig.TYPE_PUBNUB, options);
    }

    public static SyncChannelConfig createGoogleCastChannelConfig() {
        return create(SyncChannelConfig.TYPE_GOOGLE_CAST, new JSONObject());
    }

    /**
     * For TYPE_PUBNUB and idKey "session_id", the object passed on is {KEY_TYPE: TYPE_PUBNUB,
     * KEY_OPTIONS: {OPTION_ID: "session_id"}}. The Cast config carries an empty options object.
     */
    private static SyncChannelConfig create(String type, JSONObject options) {
        JSONObject info = new JSONObject();
        try {
            info.put(SyncChannelConfig.KEY_TYPE, type);
            info.put(SyncChannelConfig.KEY_OPTIONS, options);
        } catch (JSONException e) {
            Logger.e(TAG, "Could not build channel config: " + e.getMessage());
        }
        return SyncChannelConfig.deserialize(info);
    }
}
