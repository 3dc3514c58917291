/*
 * Checks whether a device can be woken from this phone. canPowerOn tests the device's capability
 * and the phone's network without asking the device anything. powerOn runs the same two gates,
 * logging which one failed, and then returns the device's own isPoweredOn answer. Both call
 * isOnLocalNetwork, which reads the active network from ConnectivityManager afresh on each call.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tv.belsario.utils.Logger;

/**
 * First power-on step: a device can only be woken from the phone when its type supports power on
 * and the phone is on the local (Wi-Fi) network. Reports true once the device answers again, so
 * the caller stops retrying; false leaves the wake-up to the fallback.
 */
public class PowerOnChecker {

    private static final String TAG = "PowerOnChecker";

    private final Context context;

    public PowerOnChecker(Context context) {
        // Only the application context is kept, so this object does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public boolean canPowerOn(ScreenDevice device) {
        return device != null && device.supportsPowerOn() && isOnLocalNetwork();
    }

    public boolean powerOn(ScreenDevice device) {
        if (device == null || !device.supportsPowerOn()) {
            Logger.v(TAG, "Device does not support power on: " + device);
            return false;
        }
        if (!isOnLocalNetwork()) {
            Logger.v(TAG, "Phone is not on Wi-Fi, cannot reach " + device.friendlyName);
            return false;
        }
        boolean poweredOn = device.isPoweredOn();
        Logger.v(TAG, "Device " + device.friendlyName + " powered on = " + poweredOn);
        return poweredOn;
    }

    @SuppressWarnings("deprecation")
    private boolean isOnLocalNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Wi-Fi and Ethernet count as local. Mobile data, any other type, a disconnected network
        // or no active network all give false.
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }
}
