/*
 * Controller whose installed and running checks answer false at once when no DIAL app controller
 * exists, and otherwise use the inherited checks.
 */
package tv.belsario.repackaged;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.ICommandCallback;

public class GuardedCommand extends XboxOneAppController {
  public GuardedCommand(ScreenDevice device) {
    super(device);
  }

  GuardedCommand(ScreenDevice device, ConfigManager cfg, DialAppLauncher dialAppLauncher) {
    super(device, cfg, dialAppLauncher);
  }

  @Override
  public void checkAppInstalled(ICommandCallback<Boolean> cb) {
    // A missing DIAL controller is reported through onSuccess(false), not onFailure, so callers
    // see "not installed" rather than an error.
    if (getDialAppController() == null) {
      cb.onSuccess(Boolean.FALSE);
    } else {
      super.checkAppInstalled(cb);
    }
  }

  @Override
  public void isAppRunning(ICommandCallback<Boolean> cb) {
    if (getDialAppController() == null) {
      cb.onSuccess(Boolean.FALSE);
    } else {
      super.isAppRunning(cb);
    }
  }
}
