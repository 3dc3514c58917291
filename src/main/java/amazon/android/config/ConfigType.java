package amazon.android.config;

/**
 * Each constant maps to exactly one editor in ConfigRegistry; only INTERNAL keys get the namespace
 * prefix.
 */
public enum ConfigType {
    /** Config parameters pulled from the server */
    SERVER,

    /** Config parameters stored in the default SharedPreferences */
    ACCOUNT,

    /** Config parameters managed internally; their keys are namespaced */
    INTERNAL,

    /** Persistent config parameters */
    PERSISTENT,

    /** Config parameters for the SDK layer */
    SDK,

    /** Server config parameters for playback heuristics */
    PLAYBACK_HEURISTICS,

    /** Config parameters for the localization feature */
    LOCALIZATION,

    /** Config params from the server, client-overridden and stored locally */
    DEBUG_OVERRIDES
}
