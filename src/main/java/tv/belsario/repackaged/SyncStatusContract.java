package tv.belsario.repackaged;

public interface SyncStatusContract {

    /**
     * Status codes run 1 to 3 in order: initial, syncing, synced.
     */
    public static final int STATUS_INITIAL = 1;
    public static final int STATUS_SYNCING = 2;
    public static final int STATUS_SYNCED = 3;


    String getSyncKey();
    String getSyncId();
    int getStatusCode();
    SyncStatus getSyncStatus();
    boolean isSyncActive();
}
