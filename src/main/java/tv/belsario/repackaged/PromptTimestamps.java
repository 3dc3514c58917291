/*
 * Records and reads when each FlowStage was last shown, as epoch milliseconds in BelsarioStorage
 * under the stage's name, and also under ANY for the most recent stage of all. Elapsed time comes
 * back as whole days or whole hours. A null stage, or a stored value of zero, returns a 100-year
 * default instead.
 */
package tv.belsario.repackaged;

import java.util.Date;

public class PromptTimestamps {

    private static final int DEFAULT_DAYS = 36500;  // 100 years in days
    private static final int DEFAULT_HOURS = 876000;  // 100 years in hours

    public boolean shown = false;

    /**
     * Integer division truncates. A diff of 172,800,000 ms is 2 days; 47 hours' worth gives 1.
     */
    public long daysSince(FlowStage stage) {
        if (stage == null) return DEFAULT_DAYS;

        long timestamp = BelsarioStorage.getLong(stage.name());
        if (timestamp == 0) return DEFAULT_DAYS;

        long diff = new Date().getTime() - timestamp;
        return diff / (1000 * 60 * 60 * 24);
    }

    /**
     * Removes the 13 stage keys listed, ANY among them; a FlowStage not listed keeps its entry.
     * The in-memory shown flag is left as it is.
     */
    public void clearAll() {
        BelsarioStorage.removeKey(FlowStage.ANY.name());
        BelsarioStorage.removeKey(FlowStage.CAST_INTRODUCTION.name());
        BelsarioStorage.removeKey(FlowStage.SMART_INSTALL.name());
        BelsarioStorage.removeKey(FlowStage.FINDING_DEVICE.name());
        BelsarioStorage.removeKey(FlowStage.DEVICE_SELECTION.name());
        BelsarioStorage.removeKey(FlowStage.PAIRING.name());
        BelsarioStorage.removeKey(FlowStage.MANUAL_APP_INSTALL.name());
        BelsarioStorage.removeKey(FlowStage.GUIDED_APP_INSTALL.name());
        BelsarioStorage.removeKey(FlowStage.APP_INSTALL.name());
        BelsarioStorage.removeKey(FlowStage.DEVICE_STATUS.name());
        BelsarioStorage.removeKey(FlowStage.PLAYER.name());
        BelsarioStorage.removeKey(FlowStage.UNEXTENDED_PLAYER.name());
        BelsarioStorage.removeKey(FlowStage.VIDEO_TRACK_SELECTION.name());
    }

    /**
     * Only a stored value above zero counts. Unlike daysSince and hoursSince, there is no
     * null-stage check here.
     */
    public boolean hasTimestamp(FlowStage stage){
        return (BelsarioStorage.getLong(stage.name()) > 0);
    }

    public long hoursSince(FlowStage stage) {
        if (stage == null) return DEFAULT_HOURS;

        long timestamp = BelsarioStorage.getLong(stage.name());
        if (timestamp == 0) return DEFAULT_HOURS;

        long diff = new Date().getTime() - timestamp;
        // Truncates to whole hours, so 90 minutes gives 1.
        return diff / (1000 * 60 * 60);
    }

    public void recordShown(FlowStage stage) {
        if (stage == null) return;

        // shown is set only in memory, on this instance; the stored times below are what persist.
        shown = true;
        // record the time for any stage and for this stage
        BelsarioStorage.setLong(FlowStage.ANY.name(), new Date().getTime());
        BelsarioStorage.setLong(stage.name(), new Date().getTime());
    }
}
