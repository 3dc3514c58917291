/*
 * Handles the app-install step of a device flow as a child state. Starting it asks the current
 * device's controller whether the app is present: yes finishes the step, no shows the native
 * install card, a guided-install child or an app-launch child, in that order of preference.
 * Results come back through attach and onAppInstallFailed, and a local broadcast on
 * selected-device state changes fails the step once the connection reads DISCONNECTED. Card
 * dismissal and install errors disconnect the device before failing.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppInstallCard extends ChildStateHandler implements VideoPlayerTypes.VideoPlayer {

  public AppInstallCard(HierarchicalState p) {
    super(p);
  }

  /**
   * Runs on every selected-device state broadcast, so it rechecks the state and ignores anything
   * but DISCONNECTED.
   */
  private void onDeviceDisconnected() {
    DeviceStateManager.ConnectionState state = InstanceHolder.getInstance().getState();
    if (state.equals(DeviceStateManager.ConnectionState.DISCONNECTED)) {
      this.onFailure();
    }
  }

  private void checkAppInstalled(ScreenDevice device) {
    Logger.d(this.logTag, "STEP 1: GetAppStatus device=" + device);
    // A null device, or one without a controller, fails the step at once with no asynchronous
    // check.
    DeviceController deviceController = device != null ? device.deviceController : null;
    if (deviceController != null) {
      deviceController.isAvailable(new ICommandCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean result) {
          if (result) {
            Logger.d(AppInstallCard.this.logTag, "App is already installed");
            AppInstallCard.this.onFinish();
          } else {
            Logger.d(AppInstallCard.this.logTag, "App is not installed, proceeding with install");
            AppInstallCard.this.launchInstallCard(device);
          }

        }

        @Override
        public void onFailure(BelsarioError error) {
          Logger.d(AppInstallCard.this.logTag, "App Install check failed: " + error.getMessage());
          AppInstallCard.this.onFailure();
        }
      });
    } else {
      this.onFailure();
    }

  }

  private void launchInstallCard(ScreenDevice device) {
    Logger.d(this.logTag, "Launching app install card " + device);
    DeviceController deviceController = device.deviceController;
    if (deviceController != null) {
      if (deviceController.isInstallCardSupported()) {
        this.showCard();
      } else if (((Boolean)JSONReadHelper.readBoolean(ConfigFacade.getInstance().getGuidedAppInstallSettings(device.deviceType.typeName).optJSONObject(device.deviceType.typeName), "enable").getValueOrDefault(Boolean.FALSE)).booleanValue()) {
        this.startChild(GuidedAppInstallCardState.class);
      } else {
        this.startChild(AppLaunchTask.class);
      }
    } else {
      this.onFailure();
    }

  }

  @Override
  protected void addListeners() {
    this.registerLocalReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        AppInstallCard.this.onDeviceDisconnected();
      }
    }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
  }

  @Override
  protected void handleCardDismissed() {
    Logger.d(this.logTag, "App install card was dismissed");
    InstanceHolder.getInstance().disconnect();
    this.onFailure();
  }

  @Override
  protected boolean showCard() {
    if (!super.showCard()) {
      return false;
    } else {
      // The card is built only after the parent showCard succeeds; on false no card is created.
      this.card = UiConfigRegistry.getDefaults().createAppInstallCard(this);
      return true;
    }
  }

  @Override
  public void attach(boolean didInstall, ScreenDevice device) {
    Logger.d(this.logTag, String.format("App install completed on %s, success = %s", device.friendlyName, didInstall));
    if (didInstall) {
      ScreenDevice currentDevice = InstanceHolder.getInstance().getCurrentDevice();
      // A success for a device other than the current selection neither finishes nor fails the
      // step, which keeps waiting.
      if (!device.equals(currentDevice)) {
        Logger.d(this.logTag, "Ignoring callback from outdated selection " + device);
        return;
      }

      this.shouldRestore = false;
      this.onFinish();
    } else {
      this.onFailure();
    }

  }

  @Override
  public void onAppInstallFailed(String message) {
    Logger.d(this.logTag, "App install failed with error: " + message);
    InstanceHolder.getInstance().disconnect();
    this.onFailure();
  }

  @Override
  public boolean start(HierarchicalState data) {
    if (!super.start(data)) {
      return false;
    } else {
      this.checkAppInstalled(InstanceHolder.getInstance().getCurrentDevice());
      return true;
    }
  }

  @Override
  public int getState() {
    ConnectionSession session = UiConfigRegistry.getLayoutHolder().getRootState(this);
    if(session.getState() == ApiEntryPoints.EntryPoint.SMART_HELP) {
      return 1;
    } else {
      // Returns 1 for the smart-help entry point, or when the root session holds a smart-install,
      // cast-introduction or pairing callback; a session with only a pairing callback gives 1, one
      // with none of the three gives 0.
      return !session.hasCallback(FlowStage.SMART_INSTALL) && !session.hasCallback(FlowStage.CAST_INTRODUCTION) && !session.hasCallback(FlowStage.PAIRING) ? 0 : 1;
    }
  }


}
