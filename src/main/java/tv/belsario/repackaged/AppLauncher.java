package tv.belsario.repackaged;

import tv.belsario.utils.ICommandCallback;

/**
 * Asks whether the app is installed on the screen; the result arrives only through the callback.
 * getAppId names the app that is checked (AppInstallPoller polls it).
 */
public interface AppLauncher {
    void isAppInstalled(final ICommandCallback<Boolean> callback);
    String getAppId();
}
