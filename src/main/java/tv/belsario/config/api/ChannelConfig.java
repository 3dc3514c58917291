/*
 * Holds the subscribe, publish and encryption keys of one sync channel as public final strings,
 * built directly or from an options map.
 */
package tv.belsario.config.api;

import java.util.Map;

/**
 * The keys of one PubNub sync channel: subscribe, publish and encryption key. Services that share
 * the same three keys are shared (see PubnubServiceFactory).
 */
public class ChannelConfig {

    /**
     * These are the names fromOptions looks up in the options map.
     */
    public static final String KEY_SUB_KEY = "sub_key";
    public static final String KEY_PUB_KEY = "pub_key";
    public static final String KEY_ENCRYPTION_KEY = "encryption_key";

    public final String mSubKey;
    public final String mPubKey;
    public final String mEncryptionKey;

    public ChannelConfig(String subKey, String pubKey, String encryptionKey) {
        this.mSubKey = subKey;
        this.mPubKey = pubKey;
        this.mEncryptionKey = encryptionKey;
    }

    /**
     * Reads the keys from a sync channel's options; a missing key is left null.
     */
    public static ChannelConfig fromOptions(Map<String, Object> options) {
        return new ChannelConfig(readString(options, KEY_SUB_KEY),
                readString(options, KEY_PUB_KEY),
                readString(options, KEY_ENCRYPTION_KEY));
    }

    /**
     * A null map or a missing key gives null. Any other value is turned into text with toString,
     * so an Integer 42 becomes "42".
     */
    private static String readString(Map<String, Object> options, String key) {
        Object value = options != null ? options.get(key) : null;
        return value != null ? value.toString() : null;
    }
}
