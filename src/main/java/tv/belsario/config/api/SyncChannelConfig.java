/*
 * Describes one sync channel parsed from a JSON object with a type string and an options object.
 * deserialize normalises the type to one of the TYPE_ constants and copies the options into a map.
 * An options entry named channels is parsed recursively into a list of nested configs. Parsing
 * never throws; missing or malformed parts leave the defaults in place. The channel ID is not read
 * from JSON and stays empty until setChannelId is called.
 */
package tv.belsario.config.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncChannelConfig {

    public static final String KEY_TYPE = "type";
    public static final String KEY_OPTIONS = "options";
    public static final String KEY_CHANNELS = "channels";
    /**
     * Option keys expected inside options. This class does not read them; parseOptions stores
     * every option under its JSON key as-is.
     */
    public static final String OPTION_WS_URL = "wsURL";
    public static final String OPTION_START_PORT = "startPort";
    public static final String OPTION_ID = "id";

    public static final String TYPE_PUBNUB = "pubnub";
    public static final String TYPE_SAMSUNG_WEBSOCKET = "samsung_websocket";
    public static final String TYPE_GOOGLE_CAST = "google_cast";
    public static final String TYPE_GOOGLE_CAST_TV = "google_cast_tv";
    public static final String TYPE_DUAL_PREFERRED = "dual_preferred";
    public static final String TYPE_DUAL_REDUNDANT = "dual_redundant";
    public static final String TYPE_SENDER_TEST = "sender_test";
    public static final String TYPE_LOCAL = "local";
    public static final String TYPE_UNKNOWN = "unknown";

    private String type = TYPE_UNKNOWN;
    /**
     * Not set by parsing, including for nested channel configs.
     */
    private String channelId = "";

    /**
     * Null until parsing reaches the options object, so a config whose type or options was missing
     * keeps it null.
     */
    private ConcurrentHashMap<String, Object> options;

    public String getChannelType() {
        return type;
    }

    public ConcurrentHashMap<String, Object> getOptions() {
        // When options is null, a fresh empty map is returned on each call, so entries put into it
        // are not kept.
        return this.options != null ? this.options : new ConcurrentHashMap<String, Object>();
    }

    /**
     * Update the channel ID string
     *
     * @param cid Identifier used to tag all sync payloads
     */
    public void setChannelId(String cid) {
        this.channelId = cid;
    }

    /**
     * Get the channel ID string
     *
     * @return Identifier used to tag all sync payloads
     */
    public String getChannelId() {
        return this.channelId;
    }

    /**
     * Source-only marker with no elements. It is dropped at compile time and is not applied
     * anywhere in this class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelType {}

    /*
        Deserialize from JSON
     */

    /**
     * Deserializes an object of type SyncChannelConfig from a JSONObject representation
     */
    public static SyncChannelConfig deserialize(JSONObject info) {

        return parseSyncChannelConfig(info);
    }

    private static SyncChannelConfig parseSyncChannelConfig(JSONObject info) {
        SyncChannelConfig syncChannelConfig = new SyncChannelConfig();
        // type is read before options, so a missing type skips the options too, while a missing or
        // non-object options keeps the parsed type. Example: {"type":"PubNub"} gives type pubnub
        // with null options, and isValid() returns true.
        try {
            syncChannelConfig.type = channelTypeForString(info.getString(KEY_TYPE));
            JSONObject options = info.getJSONObject(KEY_OPTIONS);
            syncChannelConfig.options = parseOptions(options);

        } catch (JSONException ignored) {
        }
        return syncChannelConfig;
    }

    private static ConcurrentHashMap<String, Object> parseOptions(JSONObject options) {
        ConcurrentHashMap<String, Object> optionsMap = new ConcurrentHashMap<>();
        Iterator<String> keysIterator = options.keys();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();

            try {
                // The channels key matches in any letter case and must hold an array; otherwise
                // only that key is dropped. Each member is parsed with parseSyncChannelConfig, so
                // nested configs may have channels of their own.
                if (key.equalsIgnoreCase(KEY_CHANNELS)) {
                    JSONArray channelsConfig = options.getJSONArray(key);
                    optionsMap.put(key, parseChannelList(channelsConfig));
                } else {
                    optionsMap.put(key, options.get(key));
                }
            } catch (JSONException ignored) {
            }
        }
        return optionsMap;
    }

    private static ArrayList<SyncChannelConfig> parseChannelList(JSONArray channelsConfig) {

        ArrayList<SyncChannelConfig> channelList = new ArrayList<>();
        try {
            // The first element that is not an object ends the loop, and the configs already
            // parsed are kept.
            for (int i = 0; i < channelsConfig.length(); i++){
                JSONObject channelConfig = channelsConfig.getJSONObject(i);
                channelList.add(parseSyncChannelConfig(channelConfig));
            }
        }
        catch (JSONException ignored) {
        }
        return channelList;

    }

    /**
     * Matches case-insensitively and returns the canonical lowercase constant; for example,
     * GOOGLE_CAST_TV becomes google_cast_tv. Null or any unlisted string gives TYPE_UNKNOWN, since
     * equalsIgnoreCase is false for null.
     */
    private static String channelTypeForString(String typeStr) {

        String type;

        if (TYPE_PUBNUB.equalsIgnoreCase(typeStr)) {
            type = TYPE_PUBNUB;
        }else if (TYPE_SAMSUNG_WEBSOCKET.equalsIgnoreCase(typeStr)) {
            type = TYPE_SAMSUNG_WEBSOCKET;
        }
        else if (TYPE_SENDER_TEST.equalsIgnoreCase(typeStr)) {
            type = TYPE_SENDER_TEST;
        }
        else if (TYPE_GOOGLE_CAST.equalsIgnoreCase(typeStr)) {
            type = TYPE_GOOGLE_CAST;
        }
        else if (TYPE_GOOGLE_CAST_TV.equalsIgnoreCase(typeStr)) {
            type = TYPE_GOOGLE_CAST_TV;
        }else if (TYPE_DUAL_PREFERRED.equalsIgnoreCase(typeStr)) {
            type = TYPE_DUAL_PREFERRED;
        } else if (TYPE_DUAL_REDUNDANT.equalsIgnoreCase(typeStr)) {
            type = TYPE_DUAL_REDUNDANT;
        }else if (TYPE_LOCAL.equalsIgnoreCase(typeStr)) {
            type = TYPE_LOCAL;
        }else {
            type = TYPE_UNKNOWN;
        }

        return type;
    }

    public boolean isValid() {
        // A config is valid only when its channel type is set and known
        return (type != null) && !TYPE_UNKNOWN.equals(type);
    }
}
