/*
 * Root workflow in which each SDK entry point (cast bar, smart play, deeplink, cast icon,
 * completed auth, device selection) starts the workflow with a first child state. Children report
 * back through shouldPropagate, which picks the next child: routing states lead to device
 * selection or user auth, device selection leads to user auth only when a video is queued, and
 * user auth ends the workflow. The deeplink path is asynchronous: it needs both the app config and
 * the fetched VideoInfo, and whichever arrives second calls startDeeplink.
 */
package tv.belsario.repackaged;

import android.app.Activity;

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
 * Manages the "navigation" flow for different entry points.
 *
 */
public class NavigationWorkflow extends ApiEntryPoints {

    /**
     * configReady and videoInfo are the two gates of a deeplink; configRequested keeps a second
     * config listener from being added while one waits.
     */
    private boolean configReady;
    private boolean configRequested;
    private VideoInfo videoInfo;

    public NavigationWorkflow() {
        // Workflows are "root" level
        super(null);
    }

    // Waits for the config if it is not available yet
    // and fetches the video info for the deeplink
    private void handleDeeplink(final String deeplink) {
        // make sure app config is ready
        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE &&
                !configRequested) {
            Logger.d(logTag, "Config not available, adding config fetch listener");
            // Waits through an SDK state listener; the listener removes itself on either outcome
            // and clears configRequested, so a later deeplink can wait again.
            ICommandCallback<Boolean> configCB = new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    // Opens the config gate; the deeplink starts here only if the VideoInfo
                    // already arrived, otherwise the fetch callback starts it.
                    if (success) {
                        Logger.d(logTag, "On fetch config");
                        configReady = true;
                        if (videoInfo != null) {
                            startDeeplink();
                        }
                    } else {
                        Logger.d(logTag, "Failed to get config on Deeplink");
                        // A false result reports failure but, unlike onFailure below, does not
                        // call abortNavigation.
                        NavigationWorkflow.this.onFailure();
                    }
                    BelsarioContext.getInstance().removeSdkStateListener(this);
                    configRequested = false;
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(logTag, "Failed to get config on Deeplink: " + error.getMessage());
                    NavigationWorkflow.this.onFailure();
                    BelsarioContext.getInstance().removeSdkStateListener(this);
                    configRequested = false;
                    abortNavigation();
                }
            };

            BelsarioContext.getInstance().addSdkStateListener(configCB);

            configRequested = true;
        } else if (ConfigManager.getInstance().getConfigMode() != ConfigMode.NO_CONFIG_MODE) {
            Logger.d(logTag, "Config is available");
            configReady = true;
        }

        // The fetch is skipped when videoInfo is already set. startDeepLink clears it first,
        // so each deeplink fetches again.
        if (videoInfo == null) {
            // step 1: get VideoInfo
            Logger.d(logTag, String.format("[%s] 1. get VideoInfo", deeplink));

            // Example: with config loaded, configReady is true above and this callback starts the
            // deeplink at once; with config missing it only stores videoInfo for the config
            // listener.
            new VideoInfo().fetch(deeplink, new ICommandCallback<VideoInfo>() {
                @Override
                public void onSuccess(VideoInfo videoInfo) {
                    Logger.d(logTag, String.format("%s 1. got info for %s", deeplink, videoInfo.getId()));
                    NavigationWorkflow.this.videoInfo = videoInfo;
                    if (configReady) {
                        // start deeplink - this starts
                        // "connected" state immediately
                        startDeeplink();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(logTag, String.format("[%s] 1. failed to fetch videoInfo: %s", deeplink, error.getMessage()));
                    NavigationWorkflow.this.onFailure();
                    abortNavigation();
                }
            });
        }
    }

    private void startDeeplink() {
        // Runs on the UI thread whichever callback triggered it, logging the entry point and
        // setting the requested video before the workflow and its ConnectFlowState child start.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(logTag, "Starting deeplink");
                MetricsLogger.logSdkEntryPoint(videoInfo, EntryPoint.DEEP_LINK);
                // Set the current video
                CurrentVideoModel.getInstance().setRequestedVideo(videoInfo, 0);
                NavigationWorkflow.this.start();
                // start the connected flow
                NavigationWorkflow.this.startChild(ConnectFlowState.class);
            }
        });
    }

    @Override
    public void startCastBar(Activity activity) {
        super.startCastBar(activity);

        MetricsLogger.logSdkEntryPoint(null, EntryPoint.CAST_BAR);

        UiConfigRegistry.getDefaults().setActivity(activity);

        // The cast bar carries no video, so any previously requested one is cleared before
        // selection starts.
        CurrentVideoModel.getInstance().setRequestedVideo(null, 0);

        InstanceHolder.getInstance().clearPendingDevice();
        start();
        startChild(DeviceSelectionStep.class);
    }

    @Override
    public void startSmartPlay(Activity activity, BelsarioRequest belsarioRequest,
                                   SmartPlayOptions smartPlayOptions) {
        super.startSmartPlay(activity, belsarioRequest, smartPlayOptions);

        // The requested video is kept, not cleared, and logged as the smart-play video.
        MetricsLogger.logSdkEntryPoint(CurrentVideoModel.getInstance().getRequestedVideo(), EntryPoint.SMART_PLAY);

        UiConfigRegistry.getDefaults().setActivity(activity);

        InstanceHolder.getInstance().clearPendingDevice();
        start();
        startChild(SmartPlayRouterState.class);
    }

    @Override
    public void startDeepLink(String deeplink, Activity activity) {
        super.startDeepLink(deeplink, activity);

        UiConfigRegistry.getDefaults().setActivity(activity);

        InstanceHolder.getInstance().clearPendingDevice();
        // Resets both gates before handleDeeplink; no entry-point metric is logged here, since
        // startDeeplink logs one once the video is known.
        configReady = false;
        videoInfo = null;
        handleDeeplink(deeplink);
    }

    @Override
    public void startCastIcon(Activity activity) {
        super.startCastIcon(activity);

        MetricsLogger.logSdkEntryPoint(null, EntryPoint.CAST_ICON);

        UiConfigRegistry.getDefaults().setActivity(activity);

        // Clear the queued video
        CurrentVideoModel.getInstance().setRequestedVideo(null, 0);

        // Clear any cached "pending" (selected, but no authed yet) device
        InstanceHolder.getInstance().clearPendingDevice();

        start();

        startChild(LaunchDecisionState.class);
    }

    /**
     * Continues the workflow once the user is authenticated.
     */
    @Override
    public void onUserAuthCompleted(Activity activity) {
        super.onUserAuthCompleted(activity);

        UiConfigRegistry.getDefaults().setActivity(activity);

        // Only a non-null authentication status continues; otherwise nothing starts and the call
        // is only logged.
        if (BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() != null) {

            final ScreenDevice previouslySelectedDevice = InstanceHolder.getInstance().getPendingDevice();

            start();

            // A device picked before login resumes at device selection handling; without one the
            // flow goes to user auth.
            if (previouslySelectedDevice != null) {
                startChild(ScreenDeviceSelectionHandler.class);
            } else {
                startChild(UserAuthWorkflow.class);
            }
        } else {
            Logger.d(logTag, "Not starting post auth workflow because user is not logged in");
        }
    }

    /**
     * Continue the workflow when a user device selection is received
     */
    @Override
    public void onDeviceSelected(ScreenDevice device) {
        super.onDeviceSelected(device);

        // Save the current video as the "requested" video
        CurrentVideoModel.getInstance().saveCurrentToRequestedVideo();

        Class<? extends HierarchicalState> continueState = null;
        // Clear any "pending" (selected) devices
        InstanceHolder.getInstance().clearPendingDevice();

        // A null device sends the flow back to device selection. A real device has autoplay turned
        // off, the current device disconnected with false and the new one selected, then the flow
        // continues to user auth.
        if (device == null) {
            Logger.v(logTag, "\n");
            start();
            continueState = ScreenDeviceSelectionHandler.class;
        } else {
            // Set autoplay disabled for all device change cases
            CurrentVideoModel.getInstance().setAutoPlayDisabled(true);

            InstanceHolder.getInstance().disconnectDevice(false);

            InstanceHolder.getInstance().selectDevice(device);

            Logger.v(logTag, "\n");
            start();
            continueState = UserAuthWorkflow.class;
        }
        startChild(continueState);
    }

    @Override
    protected boolean shouldPropagate(HierarchicalState fromState) {
        // A veto from the base class returns false before any child is chosen.
        if (!super.shouldPropagate(fromState))
            return false;

        // Routing children hand over by who reported: null or device selection leads to device
        // selection, user auth leads to user auth. Any other reporter falls through to the
        // child-type checks below.
        if (childStateManager instanceof LaunchDecisionState ||
            childStateManager instanceof SmartPlayRouterState ||
            childStateManager instanceof ConnectFlowState) {

            if (fromState == null || fromState instanceof ScreenDeviceSelectionHandler) {
                // Move to device selection phase
                startChild(ScreenDeviceSelectionHandler.class);
                return true;
            } else if (fromState instanceof UserAuthWorkflow) {
                startChild(UserAuthWorkflow.class);
                return true;
            }
        }

        if (childStateManager instanceof ScreenDeviceSelectionHandler) {

            // Check if there are any requested videos queue
            if (CurrentVideoModel.getInstance().getRequestedVideo() == null && CurrentVideoModel.getInstance().getCurrentVideo() == null) {

                onFinish();

            } else {
                if (CurrentVideoModel.getInstance().getCurrentVideo() != null) {
                    CurrentVideoModel.getInstance().switchCastIconVideoToRequestedVideo();
                }

                // if there are requested videos, login the user if needed
                startChild(UserAuthWorkflow.class);
            }
            return true;

        } else if (childStateManager instanceof UserAuthWorkflow) {

            // No more states to go through
            onFinish();

        }
        // Also reached for other children, so propagation counts as handled even when no next
        // child starts.
        return true;
    }

    @Override
    public boolean onFinish(HierarchicalState toState) {
        boolean didFinish = super.onFinish(toState);
        // The base result passes through unchanged; only a blank line is added to the lifecycle
        // log.
        Logger.d(LifecycleState.BASE_LOG_TAG, "\n");
        return didFinish;
    }

    @Override
    public boolean onFailure() {
        boolean didFail = super.onFailure();
        Logger.d(LifecycleState.BASE_LOG_TAG, "\n");
        return didFail;
    }
}
