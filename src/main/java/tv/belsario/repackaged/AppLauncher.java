package tv.belsario.repackaged;

import tv.belsario.utils.ICommandCallback;

/**
 * The launch result arrives only through the callback. getAppId names the app that launch targets.
 */
public interface AppLauncher {
    void launch(final ICommandCallback<Boolean> callback);
    String getAppId();
}
