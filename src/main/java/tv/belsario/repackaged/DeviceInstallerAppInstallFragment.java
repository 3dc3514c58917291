/*
 * Runs the app-install flow for the selected screen device as a one-way state machine. Clicks and
 * device callbacks never change the screen themselves; they post step codes to an
 * InstallEventHandler. The handler drops stale or backward events, records currentEvent, swaps the
 * step view into rootView, issues the next appInstaller command and logs timing through the shared
 * metricsSession. On the device side, launchAppStore runs first. After it, either confirmInstall
 * or a timed confirming view follows, while pollInstallStatus decides between success and error.
 * The controller receives the device through attach on success, or the error text through
 * onAppInstallFailed on failure.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;

import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;
import tv.belsario.ui.presentations.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Walks the user through installing the app on the selected TV: prompt, app store launch,
 * confirmation, waiting, then success, with ERROR as the exit. Every step change goes through the
 * handler, so changes run one at a time and only ever move forward.
 */
public class DeviceInstallerAppInstallFragment extends BaseFragment<VideoPlayerTypes.VideoPlayer> implements VideoPlayerTypes.PlayerHolder {

    /**
     * Log tag shared by the fragment and its handler.
     */
    private static final String TAG = "t1";
    /**
     * Bundle key for the step number, written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String CURRENT_STEP_KEY = "current_step";
    /**
     * 30 000 ms. On devices that cannot confirm the install themselves, the confirming view stays
     * up this long before the flow moves to waiting.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30 * 1000; // 30 seconds
    /**
     * Key of the Bundle extra on ERROR messages, written by postErrorMessage and read in
     * handleMessage.
     */
    private static final String ERROR_MSG_KEY = "ERROR_MSG";

    /**
     * Step values set the order of the flow. The handler accepts an event only if its step is
     * greater than the current one, so renumbering changes which transitions are allowed. The same
     * values are the Message.what codes and the saved-state value.
     */
    public static final int STEP_PROMPT = 0;
    public static final int STEP_LAUNCHING = 1;
    public static final int STEP_CONFIRMING = 2;
    public static final int STEP_WAITING = 3;
    public static final int STEP_SUCCESS = 4;

    /**
     * Source retention means this is only a build-time check; restored bundle values and message
     * codes are not checked by it at runtime.
     */
    @IntDef({STEP_PROMPT, STEP_LAUNCHING, STEP_CONFIRMING, STEP_WAITING, STEP_SUCCESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface InstallStepDef {}

    /**
     * Pairs each step with the metric logged for it. ERROR uses step 5, one past the last step, so
     * it outranks every other step and is accepted from any state except ERROR itself. It is
     * outside the IntDef, and createView has no view for it.
     */
    enum InstallEvent {
        PROMPT_APP_INSTALL(STEP_PROMPT, MetricsEvent.APP_INSTALL_CARD_SHOWN),
        LAUNCHING_APP_STORE(STEP_LAUNCHING, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        CONFIRMING_APP_INSTALL(STEP_CONFIRMING, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(STEP_WAITING, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(STEP_SUCCESS, MetricsEvent.APP_INSTALL_COMPLETED),
        ERROR(STEP_SUCCESS + 1, MetricsEvent.APP_INSTALL_FAILURE);

        /**
         * Set once in the constructor and never changed afterwards.
         */
        private @InstallStepDef int step;
        private MetricsEvent metricsEvent;

        /**
         * Creates a new InstallEvent
         *
         * @param step Unique id for the event
         * @param metricsEvent MetricsEvent associated with the state, for stage transitions
         */
        InstallEvent(@InstallStepDef int step, MetricsEvent metricsEvent) {
            this.step = step;
            this.metricsEvent = metricsEvent;
        }

        /**
         * Returns the InstallEvent at the provided step
         * @param step step to find
         * @return InstallEvent located at the provided step
         */
        public static InstallEvent fromStep(@InstallStepDef int step) {
            // Linear scan over the six constants. An unknown step, such as an unexpected saved
            // value or message code, throws NoSuchElementException instead of returning null.
            for (InstallEvent event : InstallEvent.values()) {
                if (event.getStep() == step) {
                    return event;
                }
            }

            throw new NoSuchElementException("Event does not exist with step: " + step);
        }

        /**
         * The associated metrics event with the state
         * @return corresponding metrics event
         */
        public MetricsEvent getMetricsEvent() {
            return metricsEvent;
        }

        /**
         * Returns whether the InstallStep represented by this InstallEvent is before or at the
         * InstallEvent provided
         * @param otherEvent event to compare to
         * @return true if the InstallStep of this InstallEvent is less than or equal to the
         * InstallEvent param
         */
        public boolean isAtLeast(InstallEvent otherEvent) {
            // True when this step is at or before the other one. For example, LAUNCHING (1)
            // against CONFIRMING (2) gives true, and ERROR (5) against any lower step gives false.
            return getStep() <= otherEvent.getStep();
        }

        /**
         * Returns the InstallEvent step associated with the InstallEvent
         * @return the associated InstallEvent step
         */
        public @InstallStepDef int getStep() {
            return step;
        }

        @Override
        public String toString() {
            // Used in the log lines; for example, LAUNCHING_APP_STORE prints "InstallEvent:
            // LAUNCHING_APP_STORE, step: 1".
            return String.format("InstallEvent: %s, step: %d", name(), step);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates it in onCreate. Device callbacks that post here have their UI work run on that
     * thread. The fragment is held weakly so that queued or delayed messages do not keep it alive.
     */
    private static class InstallEventHandler extends Handler {

        /**
         * get() returns null once the fragment has been collected, which handleMessage treats as
         * detached.
         */
        WeakReference<DeviceInstallerAppInstallFragment> activityRef;

        public InstallEventHandler(DeviceInstallerAppInstallFragment pairingPrompt) {
            super();
            this.activityRef = new WeakReference<>(pairingPrompt);
        }

        private DeviceInstallerAppInstallFragment getFragment() {
            return activityRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // Throws for a what value outside 0..5. Every message posted here comes from
            // InstallEvent.getStep().
            InstallEvent event = InstallEvent.fromStep(msg.what);

            String logTag = TAG;
            // Logged before the checks, so dropped events still show up in the log.
            Logger.i(logTag, "Handling event: " + event.toString());

            // The step handlers dereference the activity and the selected device. Messages that
            // arrive after detach, or after the device is cleared, are dropped.
            if (getFragment() == null || getFragment().getActivity() == null
                    || getFragment().getSelectedDevice() == null) {
                Logger.i(logTag, "Ignoring event because view detached:");
                return;
            }

            // Only forward moves are applied; an event at or before the current step is dropped.
            // This discards duplicates, such as a delayed WAITING after polling has already
            // reported success. It also means PROMPT (step 0) never gets past this check.
            if (event.isAtLeast(getFragment().currentEvent)) {
                Logger.i(logTag, "Ignoring unnecessary event message: " + event.toString() + " " +
                        "currentEvent = " + getFragment().currentEvent.toString());
                return;
            }

            // Kept so that an ERROR can report which stage failed.
            InstallEvent prevEvent = getFragment().currentEvent;
            // Set before the switch, so any event a step posts is compared against the new step.
            getFragment().currentEvent = event;

            // PROMPT_APP_INSTALL is the only constant not listed here, and the forward-only check
            // has already rejected it.
            switch (event) {
                case LAUNCHING_APP_STORE:
                    // The view is shown before the command is sent. A successful launch schedules
                    // CONFIRMING 2 s later.
                    getFragment().showLaunchingView();
                    getFragment().launchAppStoreCommand();

                    // metricsSession is static and replaced in every onCreate, so these durations
                    // belong to the most recently created fragment.
                    MetricsLogger.logStageEvent(
                            MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN,
                            metricsSession.getStageDuration(),
                            metricsSession.getTotalDuration());
                    metricsSession.resetStage();
                    break;
                case CONFIRMING_APP_INSTALL:
                    // May skip the confirming view entirely when the device can confirm the
                    // install itself.
                    getFragment().showConfirmingInstall();
                    break;
                case WAITING_FOR_APP_INSTALL:
                    getFragment().showWaitingView();
                    // No resetStage here, so the next stage entry measures from the same start as
                    // this one.
                    MetricsLogger.logStageEvent(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN,
                            metricsSession.getStageDuration(), metricsSession.getTotalDuration());
                    break;
                case INSTALL_SUCCESSFUL:
                    getFragment().showSuccessView();
                    // Hands the selected device to the controller once the success view is in
                    // place.
                    getFragment().finishWithResult();

                    MetricsLogger.logStageEvent(MetricsEvent.APP_INSTALL_COMPLETED,
                            metricsSession.getStageDuration(), metricsSession.getTotalDuration());
                    metricsSession.resetStage();
                    break;
                case ERROR:
                    // postErrorMessage always sets this extra.
                    String errorMsg = msg.getData().getString(ERROR_MSG_KEY);
                    // The user sees a fixed message, while the detailed reason goes to the
                    // controller and to the failure metric.
                    getFragment().onError("Error install app, try again.");
                    getFragment().onInstallError(errorMsg);

                    // The failure is logged against the stage that was current before ERROR, with
                    // errorMsg as the error code. For example, a failed poll while WAITING logs
                    // APP_INSTALL_FAILURE against APP_INSTALL_WAITING_SCREEN_SHOWN with code
                    // EXCEEDED_TIMEOUT. A second ERROR is dropped by the step check, so this runs
                    // at most once.
                    MetricsLogger.logStageTransitionFailure(MetricsEvent.APP_INSTALL_FAILURE,
                            prevEvent.getMetricsEvent(), metricsSession.getStageDuration(),
                            metricsSession.getTotalDuration(),
                            BelsarioError.newError(errorMsg, "Error installing app"));
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Builds the views displayed at multi-view steps, and manages the state of the view at a
     * particular step.
     */
    protected class InstallStepViews {

        /**
         * Names and icons are resolved lazily from the selected device and then cached. They are
         * read only while building views, so a device must be selected by then.
         */
        private String appName = null;
        private String deviceName;
        private Drawable appIcon = null;
        private Drawable phoneIcon = null;
        /**
         * Taken from the context's LAYOUT_INFLATER_SERVICE when the factory is built in
         * onCreateView.
         */
        private LayoutInflater inflater;
        /**
         * Mirrors the fragment's own currentView; showStepView assigns the same view to both.
         */
        private View currentView;

        /**
         * Creates the factory that builds the views of the installation steps
         *
         * @param context application or activity context to use to inflate / style the views
         */
        public InstallStepViews(Context context) {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Builds the view for the given installation progress step
         *
         * @param nextStep installation progress step/state of the application
         * @throws NoSuchElementException if no View associated with nextStep exists
         * @return the view to show for the step
         */
        public View createView(@InstallStepDef int nextStep) {
            View nextView;

            switch (nextStep) {
                case STEP_PROMPT:
                    nextView = buildPromptView();
                    break;
                case STEP_SUCCESS:
                    nextView = buildSuccessView();
                    break;
                case STEP_LAUNCHING:
                    nextView = buildLaunchingView();
                    break;
                case STEP_WAITING:
                    nextView = buildWaitingView();
                    break;
                case STEP_CONFIRMING:
                    nextView = buildConfirmingView();
                    break;
                // ERROR and any other unlisted value throw, so callers must not ask for a view for
                // them.
                default:
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }

            // Only the last built view is tracked. showStepView removes the previous one from
            // rootView.
            currentView = nextView;

            return currentView;
        }

        /**
         * Each builder inflates against rootView without attaching, so the layout gets rootView's
         * layout params. showStepView does the attaching.
         */
        private View buildPromptView() {
            // Inflate the prompt
            final View promptView = inflater.inflate(
                    R.layout.vzb_layout_app_install_prompt_install,
                    rootView, false);

            // Set the header text for the prompt
            final TextView headerTextView = (TextView) promptView.findViewById(
                    R.id.vzb_appInstall_headerTextView);
            String headerText = getString(R.string.vzb_install_app_prompt_header);
            // Fills the header's placeholder with the device's display name.
            headerText = String.format(headerText, getDeviceName());
            headerTextView.setText(headerText);

            // Set the broadcaster image and interface
            final BelsarioTVBundle bundle =
                    (BelsarioTVBundle) promptView.findViewById(
                            R.id.vzb_appInstall_televisionView);
            bundle.setTelevisionIcon(getAppIcon());
            // The phone icon always comes from the vzb_appIcon theme attribute, whatever the app
            // name is.
            bundle.setPhoneIcon(getPhoneIcon());

            // Set the body footer text for the prompt
            final TextView footerTextView = (TextView) promptView.findViewById(
                    R.id.vzb_appInstallPrompt_footerTextView);
            String footerText = getString(R.string.vzb_install_app_prompt_footer);
            // App name first, then device name, matching the placeholder order of this resource.
            footerText = String.format(footerText, getAppName(), getDeviceName());
            footerTextView.setText(footerText);

            // Assign the install button click behavior for the prompt
            final Button navigateButton = (Button) promptView.findViewById(
                    R.id.vzb_appInstallPrompt_installButton);
            // The click only posts LAUNCHING_APP_STORE, and the handler ignores it once the flow
            // is past the prompt.
            navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs on the UI thread, but still goes through handleInstallEvent, so a
                    // second tap is dropped once the step is LAUNCHING or later.
                    onInstallClicked();
                }
            });

            return promptView;
        }

        private View buildSuccessView() {
            // Inflate the success view
            final View successView = inflater.inflate(
                    R.layout.vzb_layout_app_install_success,
                    rootView, false);

            // Generate the header text
            final TextView headerTextView = (TextView) successView.findViewById(
                    R.id.vzb_appInstall_headerTextView);
            String headerText = getString(R.string.vzb_install_app_successful);
            // App name first, then device name.
            headerText = String.format(headerText, getAppName(), getDeviceName());
            headerTextView.setText(headerText);

            // Set the broadcaster image and interface
            final BelsarioTelevisionView headerTelevisionView =
                    (BelsarioTelevisionView) successView.findViewById(
                            R.id.vzb_appInstall_televisionView);
            headerTelevisionView.setTelevisionIcon(getAppIcon());

            return successView;
        }

        private View buildLaunchingView() {
            // Inflate the internal frame view
            final View launchingView = inflater.inflate(
                    R.layout.vzb_layout_app_install_launching_store,
                    rootView, false);

            // Generate the header text
            final TextView headerTextView = (TextView) launchingView.findViewById(
                    R.id.vzb_appInstall_headerTextView);
            String headerText = getString(R.string.vzb_install_app_launching);
            headerText = String.format(headerText, getDeviceName());
            headerTextView.setText(headerText);

            // Set the broadcaster image and interface
            final BelsarioTelevisionView headerTelevisionView = (BelsarioTelevisionView) launchingView
                    .findViewById(
                            R.id.vzb_appInstall_televisionView);
            // The same store overlay is shown on the launching and waiting views.
            headerTelevisionView.showAppStoreOverlay(getAppIcon());

            return launchingView;
        }

        private View buildWaitingView() {
            // Inflate the waiting view
            final View waitingView = inflater.inflate(
                    R.layout.vzb_layout_app_install_waiting,
                    rootView, false);

            // Generate the header text
            final TextView headerTextView = (TextView) waitingView.findViewById(
                    R.id.vzb_appInstall_headerTextView);
            String headerText = getString(R.string.vzb_install_app_waiting);
            headerText = String.format(headerText, getDeviceName());
            headerTextView.setText(headerText);

            // Set the broadcaster image and interface
            final BelsarioTelevisionView headerTelevisionView = (BelsarioTelevisionView) waitingView
                    .findViewById(
                            R.id.vzb_appInstall_televisionView);
            headerTelevisionView.showAppStoreOverlay(getAppIcon());

            // Must be non-null; the handler only makes step changes while a device is selected.
            final ScreenDevice device = getSelectedDevice();

            // Generate the device-specific text
            switch (device.getDeviceType()) {
                case FIRETV:
                    final View fireTVWaitingGroup =
                            waitingView.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup);
                    fireTVWaitingGroup.setVisibility(View.VISIBLE);
                    break;
                case SAMSUNGTV_TIZEN:
                case SAMSUNGTV_SMART:
                    final View samsungTVWaitingGroup =
                            waitingView.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup);
                    samsungTVWaitingGroup.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            return waitingView;
        }

        private View buildConfirmingView() {
            // Inflate the internal frame view
            final View confirmingView = inflater.inflate(
                    R.layout.vzb_layout_app_install_confirming,
                    rootView, false);

            // Generate the header text
            final TextView headerTextView = (TextView) confirmingView.findViewById(
                    R.id.vzb_appInstall_headerTextView);
            String headerText = getString(R.string.vzb_install_app_confirm_install);
            // Device name comes first here, the reverse of the success header.
            headerText = String.format(headerText, getDeviceName(), getAppName());
            headerTextView.setText(headerText);

            final ScreenDevice device = getSelectedDevice();

            // Generate the device-specific text
            switch (device.getDeviceType()) {
                case FIRETV:
                    final View fireTVConfirmGroup =
                            confirmingView.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup);
                    fireTVConfirmGroup.setVisibility(View.VISIBLE);
                    break;
                case SAMSUNGTV_TIZEN:
                case SAMSUNGTV_SMART:
                    final View samsungTVConfirmGroup =
                            confirmingView.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup);
                    samsungTVConfirmGroup.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // Assign the refresh button click behavior for the prompt
            final Button refreshButton = (Button) confirmingView.findViewById(
                    R.id.vzb_appInstallConfirming_refreshButton);
            // Refresh only reopens the store page; it does not change the step.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Can be tapped any number of times while the confirming view is up.
                    onRefreshClicked();
                }
            });

            return confirmingView;
        }

        private String getAppName() {
            // An empty name counts as unresolved. After a failed lookup stores "", the config is
            // queried again on the next call.
            if (appName == null || appName.isEmpty()) {
                try {
                    // Keyed by the category's typeName, so LG_WEBOS and LG_WEBOS_FULL read the
                    // same config and show the same app name. A missing device or config ends in
                    // the catch.
                    appName = ConfigManager.getInstance().getScreenDeviceConfig(
                            getSelectedDevice().getDeviceType().typeName
                    ).mAppName;
                } catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                    appName = "";
                }
            }

            return appName;
        }

        private Drawable getAppIcon() {
            if (appIcon == null) {
                // Only an app named Belsario, in any case, uses the bundled icon; others take the
                // theme's vzb_appIcon. A null result is not cached and is looked up again.
                if (!getAppName().isEmpty() && getAppName().equalsIgnoreCase("Belsario")) {
                    // The bundled drawable and the theme drawable both need getActivity(), so
                    // icons are resolved only while the fragment is attached.
                    appIcon = ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_vga);
                } else {
                    appIcon = UiUtils.getThemeDrawable(getActivity(), R.attr.vzb_appIcon);
                }
            }

            return appIcon;
        }

        private String getDeviceName() {
            if (deviceName == null || deviceName.isEmpty()) {
                // Cached once non-empty; the cache lives as long as this factory, which is rebuilt
                // with each new view.
                deviceName = getSelectedDevice().getDeviceType().getDisplayName();
            }

            return deviceName;
        }

        private Drawable getPhoneIcon() {
            if (phoneIcon == null) {
                // Cached after the first non-null result.
                phoneIcon = UiUtils.getThemeDrawable(getActivity(), R.attr.vzb_appIcon);
            }

            return phoneIcon;
        }

    }

    public DeviceInstallerAppInstallFragment() {
        // A public no-argument constructor lets the framework recreate the fragment.
        super();
    }

    /**
     * Created in onCreate; every step change and error goes through it.
     */
    protected InstallEventHandler handler;
    /**
     * Default until onViewCreated replaces it with the saved step or PROMPT.
     */
    protected InstallEvent currentEvent = InstallEvent.PROMPT_APP_INSTALL;

    /**
     * Static so the static handler class can reach it. Each onCreate replaces it and restarts
     * timing.
     */
    protected static ConnectionTimer metricsSession;

    /**
     * The inner group from onCreateView in which showStepView swaps the step views.
     */
    protected ViewGroup rootView;
    protected View currentView;
    /**
     * Recreated in every onCreateView, so cached names and icons are looked up again for a new
     * view hierarchy.
     */
    protected InstallStepViews viewFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new InstallEventHandler(this);
        metricsSession = new ConnectionTimer();

        // The instance is retained across configuration changes, so onCreate, the handler and the
        // timing session are not recreated. The view is rebuilt from currentEvent.
        setRetainInstance(true);

        // Logged with zero durations because timing starts just after this call.
        MetricsLogger.logStageEvent(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0, 0);

        metricsSession.start();
        // Resetting the stage straight after start makes the first stage start from the same
        // moment as the total.
        metricsSession.resetStage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework attaches the returned view to container.
        View containerView = inflater.inflate(R.layout.vzb_fragment_app_install, container, false);

        // Step views are swapped inside this inner group, not in the fragment's outer view.
        rootView = (ViewGroup) containerView.findViewById(R.id.vzb_appInstall_rootView);
        viewFactory = new InstallStepViews(getActivity());

        return containerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels delayed CONFIRMING or WAITING messages so they cannot fire after destroy.
        removePendingMessages();

         // True for steps 0 to 3, so closing before success or error logs a cancellation against
         // the current stage.
         if (currentEvent.isAtLeast(InstallEvent.WAITING_FOR_APP_INSTALL)) {
            Logger.v(TAG, "Clearing selected device, current state = " + currentEvent.toString());

            // The reason is always DISMISS_BUTTON here, whatever ended the fragment. With a
            // retained instance, this runs only on the final destroy, not on a configuration
            // change.
            MetricsLogger.logStageTransition(MetricsEvent.APP_INSTALL_CANCELLED,
                    currentEvent.getMetricsEvent(),
                    metricsSession.getStageDuration(),
                    metricsSession.getTotalDuration(), "DISMISS_BUTTON");
            metricsSession.resetStage();
         }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as the step number; onViewCreated maps it back with fromStep.
        outState.putInt(CURRENT_STEP_KEY, currentEvent.getStep());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the currentEvent if the fragment has a saved state, otherwise the step default
        int startingStep =
                savedInstanceState != null ? savedInstanceState.getInt(CURRENT_STEP_KEY, STEP_PROMPT) : STEP_PROMPT;
        // Restoring only rebuilds the view. No device command or poll is sent again.
        currentEvent = InstallEvent.fromStep(startingStep);

        // Display the correct state
        switch (currentEvent) {
            case LAUNCHING_APP_STORE:
                showLaunchingView();
                break;
            case CONFIRMING_APP_INSTALL:
                showConfirmingView();
                break;
            case INSTALL_SUCCESSFUL:
                showSuccessView();
                break;
            case PROMPT_APP_INSTALL:
                showPromptView();
                break;
            case WAITING_FOR_APP_INSTALL:
                showWaitingView();
                break;
            case ERROR:
                // ERROR has no step view, so none is built here.
                registerCard();
                break;
        }
    }

    private void onInstallClicked() {
        // Repeated taps post the same code, and the handler drops each one after the first.
        handleInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    private void onRefreshClicked() {
        // Does not post any event, so the step and any pending delayed message stay as they are.
        refreshAppPage();
    }

    /**
     * Reports an install failure to the controller
     */
    private void onInstallError(String errorMsg) {
        Logger.w(TAG, "App install stopped due to error");
        VideoPlayerTypes.VideoPlayer controller = getController();
        // With no controller, the failure reaches only the log and metrics.
        if (controller != null) {
            controller.onAppInstallFailed(errorMsg);
        }
    }

    /**
     * Sent through the handler so the error is applied on the handler's thread and checked against
     * the current step like any other event. Skipped once detached.
     */
    private void postErrorMessage(String errorMsg) {
        // Once detached, the error is neither shown nor reported to the controller.
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
            return;
        }

        Bundle extras = new Bundle();
        extras.putString(ERROR_MSG_KEY, errorMsg);
        Message msg = new Message();
        msg.what = InstallEvent.ERROR.getStep();
        msg.setData(extras);

        // Sent with no delay, so it queues behind messages already due. If a delayed WAITING (3)
        // is still pending, ERROR (5) is applied first and WAITING is later dropped as backward.
        handler.sendMessage(msg);
    }

    private void requestConfirmInstall() {
        // Used only when the device can confirm the install. A confirmed install moves straight to
        // WAITING, and a false result counts as a failure.
        getSelectedDevice().appInstaller.confirmInstall(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    handleInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
                } else {
                    Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                    // A false result counts as a failure and is reported as COMMAND_FAILED.
                    postErrorMessage("COMMAND_FAILED");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                postErrorMessage("COMMAND_FAILED");
            }
        });
    }

    /**
     * Removes every what code from 0 to 5, including ERROR.
     */
    private void removePendingMessages() {
        for (InstallEvent event : InstallEvent.values()) {
            // removeMessages(int) drops every queued message with that what code, delayed ones
            // included.
            handler.removeMessages(event.getStep());
        }
    }

    /**
     * Handles an InstallEvent
     *
     * @param event event to handle
     */
    private void handleInstallEvent(InstallEvent event) {
        // Check whether the framework has detached the fragment yet
        if (isDetached()) {
            // Being detached ends the flow silently; nothing is queued or logged to metrics.
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }

        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString());

        // Queued rather than run inline, so callbacks from any thread are applied one at a time,
        // in arrival order.
        handler.sendEmptyMessage(event.getStep());
    }

    /**
     * Handles an InstallEvent, in a delayed fashion
     *
     * @param event event to handle
     * @param delay time in ms from now to handle the event
     */
    private void handleInstallEventDelayed(InstallEvent event, int delay) {
        // Check whether the framework has detached the fragment yet
        if (isDetached()) {
            // Checked when scheduling only; a message that is queued before detach is later
            // filtered in handleMessage.
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }

        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString() + " delay: " + delay);

        // A delayed event is still dropped if the flow has moved past its step by the time it
        // fires.
        handler.sendEmptyMessageDelayed(event.getStep(), delay);
    }

    private void finishWithResult() {
        VideoPlayerTypes.VideoPlayer controller = getController();
        if (controller != null) {
            // Passes true together with the selected device; the controller takes over from here.
            controller.attach(true, getSelectedDevice());
        }
    }

    private void showSuccessView() {
        showStepView(STEP_SUCCESS);
    }

    private void showLaunchingView() {
        showStepView(STEP_LAUNCHING);
    }

    private void launchAppStoreCommand() {
        // The callback may arrive on any thread, so it only posts events and touches no views.
        getSelectedDevice().appInstaller.launchAppStore(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    Logger.v(TAG, "Launch app store onSuccess");
                    // 2000 ms on the launching view before moving on to confirmation.
                    handleInstallEventDelayed(InstallEvent.CONFIRMING_APP_INSTALL, 2 * 1000);
                } else {
                    Logger.w(TAG, "Launch app store onSuccess = false");
                    // false and onFailure both end the flow with COMMAND_FAILED.
                    postErrorMessage("COMMAND_FAILED");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Launch app store onFailure");
                postErrorMessage("COMMAND_FAILED");
            }
        });
    }

    private void showConfirmingInstall() {
        // Checked for null here, unlike the other commands, because the device's installer decides
        // which path is taken.
        final ScreenDevice device = getSelectedDevice();
        // Devices that can confirm the install skip the confirming view and the 30 s wait. Others
        // show the view and move to WAITING after DEFAULT_TIMEOUT_MS, unless polling finishes
        // first.
        if (device != null && device.appInstaller != null && device.appInstaller.canConfirmInstall()) {
            // On this path, no confirming view is shown and no CONFIRMATION_SCREEN_SHOWN metric is
            // logged.
            requestConfirmInstall();
        } else {
            showConfirmingView();

            MetricsLogger.logStageEvent(
                    MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
                    metricsSession.getStageDuration(),
                    metricsSession.getTotalDuration());
            metricsSession.resetStage();

            // For example, if the confirming view appears at time t, WAITING is posted for t+30000
            // ms. If polling has already posted SUCCESS (4) or ERROR (5), that WAITING (3) is
            // dropped as backward.
            handleInstallEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, DEFAULT_TIMEOUT_MS);
        }

        // Polling starts on both paths. Its success jumps to INSTALL_SUCCESSFUL from any earlier
        // step.
        startPollingInstall();
    }

    private void showConfirmingView() {
        showStepView(STEP_CONFIRMING);
    }

    private void startPollingInstall() {
        // Only the first result counts; the handler's step check drops any event after SUCCESS or
        // ERROR.
        getSelectedDevice().appInstaller.pollInstallStatus(
                new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // A false result and a failure are both reported as EXCEEDED_TIMEOUT.
                        if (result) {
                            Logger.v(TAG, "App install polling success!");
                            handleInstallEvent(InstallEvent.INSTALL_SUCCESSFUL);
                        } else {
                            Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                            postErrorMessage("EXCEEDED_TIMEOUT");
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                        postErrorMessage("EXCEEDED_TIMEOUT");
                    }
                });
    }

    private void refreshAppPage() {
        Logger.v(TAG, "Refreshing on screen app page...");
        // Uses the same launchAppStore command as the launching step, but a success only logs.
        getSelectedDevice().appInstaller.launchAppStore(
                new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        Logger.v(TAG, "Refreshed on screen app page!");
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.v(TAG, "Failed to refresh on screen app page!");
                        // Shows a message but leaves the step and the polling untouched.
                        onError("Failed to refresh app page. Please try again later");
                    }
                }
        );
    }

    private void showPromptView() {
        showStepView(STEP_PROMPT);
    }

    private void showWaitingView() {
        showStepView(STEP_WAITING);
    }

    private void showStepView(@InstallStepDef int step) {
        // Remove the existing views
        rootView.removeAllViews();

        // Build the appropriate view
        currentView = viewFactory.createView(step);
        // After this, rootView holds exactly one step view.
        rootView.addView(currentView);
    }

}
