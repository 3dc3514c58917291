/*
 * Declares a check whose Boolean result arrives through a callback, optionally scoped to an app
 * id.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.ICommandCallback;

public interface AppInstallChecker {
    public void sendCommand(ICommandCallback<Boolean> cb);

    public void sendCommand(String app_id, ICommandCallback<Boolean> cb);
}
