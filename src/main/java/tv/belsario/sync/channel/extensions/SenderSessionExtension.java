/*
 * Attaches sender session data to each outgoing message. send builds a new JSON object holding
 * device type, ad-tracking flag, device IDs, device name, foreground state, network session ID and
 * custom properties. It sets that object as the header's ssInfo and sends through the wrapped
 * channel. Because send is overridden outright, beforeSend is not consulted and there is no drop
 * path. Received messages pass unchanged.
 */
package tv.belsario.sync.channel.extensions;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.environment.Environment;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.utils.model.session.app.AppSessionModel;

/**
 * Extension that adds Sender Session Identifier Info
 */
public class SenderSessionExtension extends BaseChannelExtension {

    private static final String LOG_TAG = SenderSessionExtension.class.getSimpleName();

    public SenderSessionExtension(BaseChannel channel) {
        super(channel);
    }

    @Override
    protected void extent() {

    }

    //========================================================================================
    // Overrides
    //========================================================================================


    /**
     * Method override to add SessionInfo while sending SyncMessage
     *
     * @param msg
     */
    @Override
    public void send(SyncMessage msg, ICommandCallback<Boolean> callback) {
        // Built fresh for every message, so each send carries the values current at that moment.
        JSONObject sessionInfo = new JSONObject();

        addRemoteDeviceAttributes(sessionInfo);
        addAppAttributes(sessionInfo);
        addNetworkAttributes(sessionInfo);
        addCustomAttributes(sessionInfo);

        // msg must be non-null because getHeader is called on it. The header is left untouched
        // only when nothing was added.
        if (sessionInfo.length() > 0) {
            // Replaces any ssInfo already present on the header.
            msg.getHeader().ssInfo = sessionInfo;
        }

        this.mExtendedChannel.send(msg, callback);

    }

    //========================================================================================
    // INTERNAL
    //========================================================================================


    private void addRemoteDeviceAttributes(JSONObject sessionInfo) {
        String remoteDeviceType = "Android";
        try {
            sessionInfo.put(MetricsProperties.Key.REMOTE_DEVICE_TYPE.toString(), remoteDeviceType);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Error adding property: REMOTE_DEVICE_TYPE");
        }

        // Each optional value is added only when non-null, so an absent value leaves its key out.
        String limitAdTrackingEnabled = AppSessionModel.getInstance().getLimitAdTracking("android");
        if (limitAdTrackingEnabled != null) {
            try {
                sessionInfo.put(MetricsProperties.Key.REMOTE_LIMIT_AD_TRACKING.toString(), limitAdTrackingEnabled);
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "Error adding property: REMOTE_LIMIT_AD_TRACKING = " + limitAdTrackingEnabled + " to sessionInfo");
            }
        }

        String deviceIDFA = AppSessionModel.getInstance().getDeviceIDFA("android");
        if (deviceIDFA != null) {
            try {
                sessionInfo.put(MetricsProperties.Key.IDFA.toString(), deviceIDFA);
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "Error adding property: IDFA = " + deviceIDFA + " to sessionInfo");
            }
        }

        String deviceIDFV = ConfigManager.getInstance().getDeviceID();
        if (deviceIDFV != null) {
            try {
                sessionInfo.put(MetricsProperties.Key.IDFV.toString(), deviceIDFV);
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "Error adding property: IDFV = " + deviceIDFV + " to sessionInfo");
            }
        }

        // Both IDFV and REMOTE_DEVICE_ID carry the same ConfigManager device ID.
        String remoteDeviceID = deviceIDFV;

        if (remoteDeviceID != null) {
            try {
                sessionInfo.put(MetricsProperties.Key.REMOTE_DEVICE_ID.toString(), remoteDeviceID);
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "Error adding property: REMOTE_DEVICE_ID = " + remoteDeviceID + " to sessionInfo");
            }
        }

        // Unlike the IDs above, the device name is put without a null check.
        String remoteDeviceName = IDUtils.getMyDeviceName();
        try {
            sessionInfo.put(MetricsProperties.Key.REMOTE_FRIENDLY_NAME.toString(), remoteDeviceName);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Error adding property: REMOTE_FRIENDLY_NAME = " + remoteDeviceName + " to sessionInfo");
        }
    }

    private void addAppAttributes(JSONObject sessionInfo) {
        boolean isAppInForeground = AppStateMonitor.getInstance().isAppInForeground();
        try {
            // The key is a literal rather than a MetricsProperties key.
            sessionInfo.put("IS_IN_FOREGROUND", isAppInForeground);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Error adding property: IS_IN_FOREGROUND = " + isAppInForeground + " to sessionInfo");
        }
    }

    private void addNetworkAttributes(JSONObject sessionInfo) {
        // Always added, with no null check on the session ID.
        String networkSessionId = Environment.getNetworkInfo().getSessionId();
        try {
            sessionInfo.put(MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID.toString(), networkSessionId);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Error adding property: REMOTE_NETWORK_SESSION_ID = " + networkSessionId + " to sessionInfo");
        }
    }

    private void addCustomAttributes(JSONObject sessionInfo) {
        JSONObject customAttributes = AppSessionModel.getInstance().getCustomProperties();
        // A null or empty custom-property object is skipped. Otherwise it is nested whole under
        // "customattributes".
        if (customAttributes != null && customAttributes.length() > 0) {
            try {
                sessionInfo.put("customattributes", customAttributes);
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "Error adding property: customattributes = " + customAttributes + " to sessionInfo");
            }
        }
    }

}
