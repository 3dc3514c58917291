/*
 * Lists the named stages of a flow; SmartInstallStep passes SMART_INSTALL when it shows its card.
 */
package tv.belsario.repackaged;

public enum FlowStage {
    UNKNOWN,
    ANY,
    CAST_INTRODUCTION,
    SMART_INSTALL,
    MULTI_DEVICE_SMART_INSTALL,
    GUIDED_APP_INSTALL,
    FINDING_DEVICE,
    DEVICE_SELECTION,
    PAIRING,
    MANUAL_APP_INSTALL,
    APP_INSTALL,
    DEVICE_STATUS,
    PLAYER,
    UNEXTENDED_PLAYER,
    VIDEO_TRACK_SELECTION
}
