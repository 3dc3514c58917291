/*
 * Base for device commands that need an https url made from the device host and a port. The url is
 * built once in the constructor, and action does nothing until a subclass overrides it.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Base command for a screen device, with an https url built from the device host and port
 */
public class HttpsUrlCommand<T> extends Command<T> {

    protected ScreenDeviceConfig deviceConfig;
    protected ServiceInstance device;
    public String url;
    /**
     * Changing deviceConfig, device or port after construction leaves url unchanged until buildUrl
     * runs again.
     */
    protected String port;

    public HttpsUrlCommand(ScreenDeviceConfig deviceConfig, ServiceInstance device, String port) {
        this.deviceConfig = deviceConfig;
        this.device = device;
        this.port = port;
        buildUrl();
    }

    protected boolean isInvalid() {
        if(deviceConfig == null || TextUtils.isEmpty(deviceConfig.mAppStoreId) || TextUtils.isEmpty(deviceConfig.mPackageName))
            return true;
        if(device == null)
            return true;
        if(port == null)
            return true;
        return false;
    }

    protected void buildUrl() {
        url = "";
        if(isInvalid()) {
            return;
        }

        url = "https://" + device.getHost() + ":" + port;
    }

    protected String getUrl() {
        return url;
    }

    @Override
    protected void action(ICommandCallback<T> callback) {
        //base- no action
    }
}
