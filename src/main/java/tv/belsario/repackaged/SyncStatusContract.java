package tv.belsario.repackaged;

public interface SyncStatusContract {

    /**
     * Config origin codes (getConfigOrigin) run 1 to 3 in order: initial, syncing, synced.
     */
    public static final int STATUS_INITIAL = 1;
    public static final int STATUS_SYNCING = 2;
    public static final int STATUS_SYNCED = 3;


    String getExtra();
    String getAppConfigId();
    int getConfigOrigin();
    DeviceConfig getConfig();
    boolean isEnabled();
}
