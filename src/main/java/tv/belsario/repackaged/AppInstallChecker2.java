/*
 * Declares how an app id is resolved and checked for installation, with the answer delivered
 * through a callback.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.ICommandCallback;

public interface AppInstallChecker2 {
    String resolveAppId(String appId);
    void checkInstalled(String appId, ICommandCallback<Boolean> callback);
}
