package tv.belsario.repackaged;

/**
 * Immutable application configuration data.
 */
public class AppConfigData implements SyncStatusContract {

    /** The device config. */
    private final DeviceConfig config;
    /** The config id. */
    private final String appConfigId;
    /** The config origin. */
    private final int origin;
    /** The extra data. */
    private final String extra;
    /** True if the config is enabled. */
    private final boolean enabled;

    /**
     * Instantiates a new app config data.
     *
     * @param config                The config.
     * @param appConfigId           The id.
     * @param origin                The origin, one of 1, 2 or 3.
     * @param extra                 The extra.
     * @param enabled               True if the config is enabled.
     */
    public AppConfigData(DeviceConfig config, String appConfigId,
                         int origin,
                         String extra, boolean enabled) {
        // appConfigId is the only required reference; config and extra may be null.
        if (appConfigId == null) {
            throw new NullPointerException("The Application Configuration ID may not be null");
        }

        // Only 1, 2 and 3 are accepted. Any other value fails here, so getConfigOrigin always
        // returns one of them.
        if (origin != 1 && origin != 2
                && origin != 3) {
            throw new IllegalArgumentException("Invalid configuration origin.");
        }

        this.config = config;
        this.appConfigId = appConfigId;
        this.origin = origin;
        this.extra = extra;
        this.enabled = enabled;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public DeviceConfig getConfig() {
        return config;
    }

    @Override
    public String getAppConfigId() {
        return appConfigId;
    }

    @Override
    public int getConfigOrigin() {
        return origin;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
