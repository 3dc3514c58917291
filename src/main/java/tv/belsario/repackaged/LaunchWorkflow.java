/*
 * Drives the SDK launch flow as a tree of child states. Each public entry point picks the opening
 * child, and shouldPropagate chooses each next one until onFinish. The usual path runs from an
 * entry state through FindingDeviceStep and ScreenDeviceSelectionHandler to AppLaunchCard and
 * UserAuthWorkflow. Steps are skipped or the flow ends according to the device connection state
 * and whether a video is requested. A deep link first waits for both the video info fetch and the
 * config, and whichever finishes last starts the flow on the UI thread.
 */
package tv.belsario.repackaged;

import android.app.Activity;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Each start method resets shared state, calls start(), then starts the first child state.
 * shouldPropagate picks every later child.
 */
public class LaunchWorkflow extends ApiEntryPoints {

    /**
     * Set by the first deep link that finds no config and registers the fetch listener. Nothing
     * here resets it, so later deep links in NO_CONFIG_MODE take the config-available branch.
     */
    private boolean configRequested;
    /**
     * True once config counts as usable for the current deep link; startDeepLink resets it.
     */
    private boolean configReady;
    /**
     * Video info for the current deep link, reset by startDeepLink; the config callback checks it
     * to see whether the fetch has already finished.
     */
    private VideoInfo videoInfo;

    /**
     * A null container gives this workflow no parent state.
     */
    public LaunchWorkflow() {
        super((HierarchicalState) null);
    }

    /**
     * Clears the requested video and the pending device before starting, so the device selection
     * step begins without either being carried over from an earlier flow.
     */
    @Override
    public void startCastBar(Activity activity) {
        super.startCastBar(activity);
        MetricsLogger.logSdkEntryPoint(null, ApiEntryPoints.EntryPoint.CAST_BAR);
        UiConfigRegistry.getDefaults().setActivity(activity);

        CurrentVideoModel.getInstance().setRequestedVideo(null, 0L);
        InstanceHolder.getInstance().clearPendingDevice();
        start();
        startChild(DeviceSelectionStep.class);
    }

    /**
     * Unlike the cast bar and cast icon entries, this does not reset the requested video; the
     * metrics call logs whatever CurrentVideoModel holds after the super call. options must be
     * non-null because it is dereferenced.
     */
    @Override
    public void startSmartPlay(Activity activity, BelsarioRequest smartplayVideo, SmartPlayOptions options) {
        super.startSmartPlay(activity, smartplayVideo, options);
        MetricsLogger.logSdkEntryPoint(CurrentVideoModel.getInstance().getRequestedVideo(), ApiEntryPoints.EntryPoint.SMART_PLAY);
        UiConfigRegistry.getDefaults().setActivity(activity);

        InstanceHolder.getInstance().clearPendingDevice();

        // Force-show requested by the SmartPlay options
        if (options.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow) {
            UiConfigRegistry.getLayoutHolder().getRootState((HierarchicalState) this).getEventDispatcher().setPolicy(DeviceAutoSelector.Policy.None, true);
        }

        start();
        startChild(SmartPlayRouterState.class);
    }

    /**
     * Starts no child directly: it resets the per-link fields and hands off to prepareDeepLink,
     * whose callbacks later either start the flow or fail the workflow.
     */
    @Override
    public void startDeepLink(String deepLink, Activity activity) {
        super.startDeepLink(deepLink, activity);
        UiConfigRegistry.getDefaults().setActivity(activity);

        InstanceHolder.getInstance().clearPendingDevice();
        configReady = false;
        videoInfo = null;
        prepareDeepLink(deepLink);
    }

    /**
     * Reached once both configReady and videoInfo are set. Posting to the UI thread makes the
     * metrics log, the requested-video update and the child start run there, whichever thread
     * delivered the last callback.
     */
    private void launchDeepLinkWorkflow() {

        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(logTag, "Starting deeplink");

                // Log the SDK entry point
                MetricsLogger.logSdkEntryPoint(videoInfo, ApiEntryPoints.EntryPoint.DEEP_LINK);

                CurrentVideoModel.getInstance().setRequestedVideo(videoInfo, 0L);

                start();
                startChild(ConnectFlowState.class);
            }
        });
    }

    /**
     * Runs two independent waits: the config listener, added only in NO_CONFIG_MODE when none was
     * requested before, and the video info fetch. Each success checks the other's result, so
     * whichever finishes second launches. With config already available, configReady is set at
     * once and the fetch callback launches; with config missing, the fetch stores videoInfo and
     * waits, and the config callback launches.
     */
    private void prepareDeepLink(final String deepLink) {

        final ICommandCallback<Boolean> configFetchCallback = new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // A false result fails the workflow but, unlike onFailure below, does not call
                // abortNavigation.
                if (!data) {
                    Logger.d(logTag, "Failed to get config on Deeplink");
                    LaunchWorkflow.this.onFailure();
                } else {
                    Logger.d(logTag, "On fetch config");
                    configReady = true;
                    if (videoInfo != null) {
                        launchDeepLinkWorkflow();
                    }
                }
                // The listener unregisters itself after its first result, whether that result is
                // true or false.
                BelsarioContext.getInstance().removeSdkStateListener(this);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(logTag, "Failed to get config on Deeplink: " + error.getMessage());
                LaunchWorkflow.this.onFailure();
                BelsarioContext.getInstance().removeSdkStateListener(this);
                abortNavigation();
            }
        };

        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE && !configRequested) {
            Logger.d(logTag, "Config not available, adding config fetch listener");
            BelsarioContext.getInstance().addSdkStateListener(configFetchCallback);
            configRequested = true;
        } else {
            Logger.d(logTag, "Config is available");
            configReady = true;
        }

        // 1. get VideoInfo
        if (videoInfo == null) {
            Logger.d(logTag, String.format("[%s] 1. get VideoInfo", deepLink));
            new VideoInfo().fetch(deepLink, new ICommandCallback<VideoInfo>() {
                @Override
                public void onSuccess(VideoInfo data) {
                    Logger.d(logTag, String.format("%s 1. got info for %s", deepLink, data.getTitle()));
                    videoInfo = data;
                    if (configReady) {
                        launchDeepLinkWorkflow();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(logTag, String.format("[%s] 1. failed to fetch videoInfo: %s", deepLink, error.getMessage()));
                    // A fetch failure fails the workflow and aborts navigation, and no child state
                    // is started.
                    LaunchWorkflow.this.onFailure();
                    abortNavigation();
                }
            });
        }
    }

    /**
     * Opens with StartChildCommand, which shouldPropagate treats as the smart help path.
     */
    @Override
    public void startSmartHelp(SmartHelpOptions smartHelpOptions, Activity activity) {
        super.startSmartHelp(smartHelpOptions, activity);
        UiConfigRegistry.getDefaults().setActivity(activity);

        // Start the workflow
        start();
        startChild(StartChildCommand.class);
    }

    /**
     * Chooses the next child from the current child (childStateManager) and the container
     * argument. A finishing branch returns true without starting a child. A pairing that matches
     * no branch, such as an entry state with an unlisted container, also returns true, starting no
     * child and calling no onFinish.
     */
    @Override
    protected boolean shouldPropagate(HierarchicalState container) {
        if (!super.shouldPropagate(container)) {
            return false;
        }

        Class<? extends HierarchicalState> nextChild = null;

        // Smart help continues only to FindingDeviceStep, and only when that is what reported.
        // Anything else ends the flow.
        if (childStateManager instanceof StartChildCommand) {
            if (!(container instanceof FindingDeviceStep)) {
                onFinish();
                return true;
            }
            nextChild = FindingDeviceStep.class;
        } else {
            // Entry states continue with the step that reported back, or with device selection
            if (childStateManager instanceof LaunchDecisionState || childStateManager instanceof DeviceSelectionStep
                    || childStateManager instanceof SmartPlayRouterState || childStateManager instanceof ConnectFlowState) {
                // A null container counts the same as FindingDeviceStep, so entry states go on to
                // device discovery.
                if (container == null || container instanceof FindingDeviceStep) {
                    nextChild = FindingDeviceStep.class;
                } else if (container instanceof AppLaunchCard) {
                    nextChild = AppLaunchCard.class;
                } else if (container instanceof UserAuthWorkflow) {
                    nextChild = UserAuthWorkflow.class;
                }
            }
            // Only a FindingDeviceStep child arrives here with nextChild still null. It continues
            // to ScreenDeviceSelectionHandler, or to UserAuthWorkflow when the container is one.
            if (nextChild == null && childStateManager instanceof FindingDeviceStep) {
                if (container == null || container instanceof ScreenDeviceSelectionHandler) {
                    nextChild = ScreenDeviceSelectionHandler.class;
                } else if (container instanceof UserAuthWorkflow) {
                    nextChild = UserAuthWorkflow.class;
                }
            }
            if (nextChild == null) {
                if (childStateManager instanceof ScreenDeviceSelectionHandler) {
                    // After selection, a phone-only connection skips the app launch card and goes
                    // to auth, and having no current device ends the flow. With a screen device,
                    // any cast icon video is moved into the requested slot before AppLaunchCard.
                    if (InstanceHolder.getInstance().getState() == DeviceStateManager.ConnectionState.PHONE_CONNECTED) {
                        nextChild = UserAuthWorkflow.class;
                    } else if (InstanceHolder.getInstance().getCurrentDevice() == null) {
                        onFinish();
                        return true;
                    } else {
                        if (CurrentVideoModel.getInstance().getCastIconVideo() != null) {
                            CurrentVideoModel.getInstance().switchCastIconVideoToRequestedVideo();
                        }
                        nextChild = AppLaunchCard.class;
                    }
                } else if (childStateManager instanceof AppLaunchCard) {
                    // With neither a requested nor a current video, the flow finishes without
                    // reaching UserAuthWorkflow.
                    if (CurrentVideoModel.getInstance().getRequestedVideo() == null &&
                            CurrentVideoModel.getInstance().getCurrentVideo() == null) {
                        onFinish();
                        return true;
                    } else {
                        nextChild = UserAuthWorkflow.class;
                    }
                } else {
                    // UserAuthWorkflow is the last step and finishes the flow; any other child
                    // stops propagation here without a new child.
                    if (childStateManager instanceof UserAuthWorkflow) {
                        onFinish();
                    }
                    return true;
                }
            }
        }

        // nextChild is non-null here, because every branch that leaves it null has already
        // returned.
        startChild(nextChild);

        return true;
    }

    /**
     * Makes the same resets as startCastBar but starts from LaunchDecisionState.
     */
    @Override
    public void startCastIcon(Activity activity) {
        super.startCastIcon(activity);
        MetricsLogger.logSdkEntryPoint(null, ApiEntryPoints.EntryPoint.CAST_ICON);
        UiConfigRegistry.getDefaults().setActivity(activity);

        CurrentVideoModel.getInstance().setRequestedVideo(null, 0L);
        InstanceHolder.getInstance().clearPendingDevice();

        start();
        startChild(LaunchDecisionState.class);
    }

    /**
     * Runs only when the authentication adapter reports a non-null status; otherwise nothing
     * starts. A pending device resumes at ScreenDeviceSelectionHandler, and without one the flow
     * goes straight to UserAuthWorkflow.
     */
    @Override
    public void onUserAuthCompleted(Activity activity) {
        super.onUserAuthCompleted(activity);
        UiConfigRegistry.getDefaults().setActivity(activity);

        if (BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() != null) {
            ScreenDevice pendingDevice = InstanceHolder.getInstance().getPendingDevice();
            start();
            if (pendingDevice != null) {
                startChild(ScreenDeviceSelectionHandler.class);
            } else {
                startChild(UserAuthWorkflow.class);
            }
        } else {
            Logger.d(logTag, "Not starting post auth workflow because user is not logged in");
        }
    }

    /**
     * First copies the current video into the requested slot. With no device, the flow restarts at
     * selection; with a device, auto-play is disabled, the existing connection is dropped before
     * the new device is selected, and the flow jumps straight to UserAuthWorkflow.
     */
    @Override
    public void onDeviceSelected(ScreenDevice selectedDevice) {
        super.onDeviceSelected(selectedDevice);

        CurrentVideoModel.getInstance().saveCurrentToRequestedVideo();
        InstanceHolder.getInstance().clearPendingDevice();

        if (selectedDevice == null) {
            Logger.v(logTag, "\n");

            start();
            startChild(ScreenDeviceSelectionHandler.class);
        } else {
            // Disable auto-play on user selection of device
            CurrentVideoModel.getInstance().setAutoPlayDisabled(true);

            InstanceHolder.getInstance().disconnectDevice(false);

            InstanceHolder.getInstance().selectDevice(selectedDevice);

            Logger.v(logTag, "\n");
            start();
            startChild(UserAuthWorkflow.class);
        }
    }

    /**
     * Both overrides add a blank separator line to the base log after the superclass has run and
     * return its result unchanged.
     */
    @Override
    public boolean onFailure() {
        boolean result = super.onFailure();
        Logger.d(LifecycleState.BASE_LOG_TAG, "\n");

        return result;
    }

    @Override
    public boolean onFinish(HierarchicalState container) {
        boolean result = super.onFinish(container);
        Logger.d(LifecycleState.BASE_LOG_TAG, "\n");

        return result;
    }
}
