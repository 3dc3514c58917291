/*
 * Runs a step-by-step flow that gets a companion app installed on the selected screen device,
 * putting one step view at a time into a root container. UI clicks and device-controller callbacks
 * never change the step directly. They post Message objects whose what value is an InstallEvent
 * step to InstallEventHandler. The handler drops any event not later than currentEvent; otherwise
 * it updates currentEvent, shows the matching view through InstallViewFactory and sends the next
 * device command. Callbacks, the handler and the factory reach the fragment through weak
 * references and do nothing once it is gone. The static ConnectionTimer is shared by every
 * instance and read for lap and total times whenever a stage is logged.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.NoSuchElementException;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.ui.presentations.views.StyleableBelsarioTVBundle;
import tv.belsario.ui.presentations.views.StyleableBelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * The instance is retained, so the handler, timer and currentEvent outlive configuration changes
 * while onCreateView and onViewCreated rebuild the views each time.
 */
public class AppInstallFragment extends BaseFragment<VideoPlayerTypes.VideoPlayer> implements VideoPlayerTypes.PlayerHolder {

    private static final String TAG = "lc";

    // 30 second timeout
    private static final int INSTALL_TIMEOUT_MS = 30000;

    /**
     * Bundle key under which onSaveInstanceState stores currentEvent's step; onViewCreated reads
     * it back, defaulting to 0, which is PROMPT_APP_INSTALL.
     */
    private static final String STEP_KEY = "current_step";
    /**
     * Key for the reason string in an ERROR message's data bundle. sendErrorMessage writes it, and
     * handleMessage reads it for the failure metrics and for the controller.
     */
    private static final String ERROR_MSG_KEY = "ERROR_MSG";


    /**
     * Static, so every instance shares one timer and each onCreate replaces it. Stage logs read
     * its lap and total elapsed times before calling reset.
     */
    protected static ConnectionTimer
            metricsSession;

    /**
     * Rebuilt in every onCreateView with the current activity, so its cached device type, app name
     * and icons last only as long as one view hierarchy.
     */
    protected InstallViewFactory
            viewFactory;
    /**
     * Last view that showStep placed in rootView. It keeps its old value when the factory returns
     * null.
     */
    protected View
            currentView;
    protected ViewGroup
            rootView;
    protected InstallEventHandler
            eventHandler;
    /**
     * Last event the handler accepted. Events at or below its step are dropped, so the flow only
     * moves forward. It starts at PROMPT_APP_INSTALL and is restored from the saved bundle in
     * onViewCreated.
     */
    protected InstallEvent
            currentEvent = InstallEvent.PROMPT_APP_INSTALL;


    /**
     * Flow stages ordered by step 0 to 5, each paired with the metrics event logged when that
     * stage is reached. The cancel and failure logs also pass it as the stage being left. Steps 0
     * to 4 equal the STEP_ constants that InstallViewFactory builds views for; ERROR has no view
     * of its own.
     */
    enum InstallEvent {
        PROMPT_APP_INSTALL(0, MetricsEvent.APP_INSTALL_CARD_SHOWN),
        LAUNCHING_APP_STORE(1, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        CONFIRMING_APP_INSTALL(2, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(3, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(4, MetricsEvent.APP_INSTALL_COMPLETED),
        ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);

        private int step;
        private MetricsEvent metricsEvent;

        /**
         * Linear scan over the six values. Any step outside 0 to 5, such as a stray message what
         * or an unexpected controller state, throws NoSuchElementException instead of returning
         * null.
         */
        public static InstallEvent fromStep(int step) {
            for (InstallEvent event : InstallEvent.values()) {
                if (event.getStep() == step) {
                    return event;
                }
            }
            throw new NoSuchElementException("Event does not exist with step: " + step);
        }

        InstallEvent(int step, MetricsEvent metricsEvent) {
            this.step = step;
            this.metricsEvent = metricsEvent;
        }

        public MetricsEvent getMetricsEvent() {
            return metricsEvent;
        }

        /**
         * True when this step is less than or equal to the argument's step, so it means "not later
         * than". For example, WAITING_FOR_APP_INSTALL.isAtLeast(CONFIRMING_APP_INSTALL) is 3 <= 2,
         * which is false, while CONFIRMING_APP_INSTALL.isAtLeast(WAITING_FOR_APP_INSTALL) is true.
         */
        public boolean isAtLeast(InstallEvent event) {
            return this.getStep() <= event.getStep();
        }

        public int getStep() {
            return step;
        }

        @Override
        public String toString() {
            // Used in log lines; ERROR prints as "InstallEvent: ERROR, step: 5".
            return String.format("InstallEvent: %s, step: %d", this.name(), step);
        }
    }

/*
 **************************************************************
 * Lifecycle
 **************************************************************
 */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, so with the retained instance the handler
        // and its pending delayed messages survive view recreation. The no-argument Handler binds
        // to the looper of the main thread that runs onCreate, so callbacks may post from any
        // thread and the events are still handled there.
        eventHandler = new InstallEventHandler(this);
        metricsSession = new ConnectionTimer();
        // A retained fragment skips onCreate and onDestroy on configuration changes, so the timer
        // is not replaced and no cancellation is logged during a rotation.
        setRetainInstance(true);
        metricsSession.start();
        metricsSession.reset();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Outer layout; only the inner rootView below receives step views.
        View view = inflater.inflate(R.layout.vzb_fragment_styleable_app_install, container, false);
        rootView = view.findViewById(R.id.vzb_appInstall_rootView);

        viewFactory = new InstallViewFactory(getActivity(), this);

        return view;
    }

    @Override
    public void onDestroy() {
        // isAtLeast is true here for steps 0 through 3. Leaving the screen before the install
        // finishes or fails therefore logs a cancellation with DISMISS_BUTTON as the reason.
        // INSTALL_SUCCESSFUL and ERROR log nothing.
        if (currentEvent.isAtLeast(InstallEvent.WAITING_FOR_APP_INSTALL)) {
            Logger.v(TAG, "Clearing selected device, current state = " + currentEvent.toString());
            MetricsLogger.logStageTransition(MetricsEvent.APP_INSTALL_CANCELLED, currentEvent.getMetricsEvent(), metricsSession.getLapElapsedTime(), metricsSession.getTotalElapsedTime(),
                    "DISMISS_BUTTON");
            metricsSession.reset();
        }

        // Queued messages are removed before super.onDestroy, so the 2 s CONFIRMING and 30 s
        // WAITING delayed events cannot fire after destruction.
        clearPendingMessages();
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView: unregistering receiver, context = " + getContext());
        // Pairs with registerInsetsReceiver in onViewCreated, so each view hierarchy registers and
        // unregisters the receiver once.
        unregisterInsetsReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // currentEvent.step is always between 0 and 5, so fromStep can rebuild it later without
        // throwing.
        savedInstanceState.putInt(STEP_KEY, currentEvent.step);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stays 0, that is PROMPT_APP_INSTALL, when there is no saved state.
        int step = 0;
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt(STEP_KEY, 0);
        }
        // currentEvent comes from the saved step, but the view shown below follows the
        // controller's state whenever a controller exists. For example, with no saved bundle and
        // controller state 3, currentEvent stays PROMPT_APP_INSTALL while the waiting view is
        // shown, and later events with any step above 0 are still accepted.
        currentEvent = InstallEvent.fromStep(step);
        step = getController() != null ? getController().getState() : step;
        InstallEvent event = InstallEvent.fromStep(step);
        switch (event) {
            case PROMPT_APP_INSTALL:
                showPromptStep();
                // Logs the first showing of the card with zero lap and total times.
                MetricsLogger.logStageEvent(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0L, 0L);
                break;
            case LAUNCHING_APP_STORE:
                // Posted rather than shown directly so that the handler also sends the launch
                // command. The handler accepts it only while currentEvent is PROMPT_APP_INSTALL,
                // because step 1 must exceed the current step.
                sendInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
                break;
            case CONFIRMING_APP_INSTALL:
                showConfirmingStep();
                break;
            case WAITING_FOR_APP_INSTALL:
                showWaitingStep();
                break;
            case INSTALL_SUCCESSFUL:
                showSuccessStep();
                break;
            case ERROR:
                // ERROR has no step view; registerCard is called instead.
                registerCard();
        }

        // Cached insets are applied first, and the receiver applies them again on later
        // broadcasts. Both need rootView, which onCreateView has already set.
        applyCachedInsets();
        registerInsetsReceiver();

    }

    private void clearPendingMessages() {
        // Message what values are the event steps, so removing every step clears each kind of
        // queued event, including delayed ones.
        for (InstallEvent event : InstallEvent.values()) {
            eventHandler.removeMessages(event.getStep());
        }
    }

    /**
     * With an active device session, stopSession is sent, and only its success callback moves the
     * flow to WAITING. Without one, the confirming view is shown, logged, and WAITING is scheduled
     * 30 s later. In both cases polling starts through startSession. If polling posts
     * INSTALL_SUCCESSFUL before the delay ends, the delayed WAITING event is dropped, since 3 <=
     * 4.
     */
    private void handleConfirmingStep() {
        ScreenDevice deviceInfo = getSelectedDevice();
        if (deviceInfo != null && deviceInfo.deviceController != null && deviceInfo.deviceController.isSessionActive()) {
            confirmInstallCommand();
        } else {
            showConfirmingStep();
            MetricsLogger.logStageEvent(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN, metricsSession.getLapElapsedTime(), metricsSession.getTotalElapsedTime());
            metricsSession.reset();
            sendInstallEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, INSTALL_TIMEOUT_MS);
        }
        pollAppInstall();
    }

/*
 **************************************************************
 * UI Event Handlers
 **************************************************************
 */

    private void onInstallClicked() {
        // Posting through the handler means its forward-only check rejects repeated clicks once
        // the flow has moved past the prompt.
        sendInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    private void onRetryClicked() {
        // The retry button exists only in the LG_WEBOS waiting view; its stopSession result is
        // only logged.
        reconfirmAppInstall();
    }

    private void onRefreshClicked() {
        // The refresh button belongs to the confirming view; a failure reaches the user through
        // RefreshAppPageCallback.
        refreshAppPage();
    }

/*
 **************************************************************
 * UI Helpers
 **************************************************************
 */

    private void registerInsetsReceiver() {
        Logger.d(TAG, "onViewCreated: Unregistering receiver first");
        // Unregistering first keeps a single registration when onViewCreated runs again on the
        // retained instance.
        unregisterInsetsReceiver();

        Logger.d(TAG, "onViewCreated: Registering receiver for insets changed event");
        IntentFilter filter = new IntentFilter("tv.belsario.action.INSETS_CHANGED");
        // LocalBroadcastManager is a process-wide singleton, so registering with rootView's
        // context and unregistering with getContext() reach the same instance.
        LocalBroadcastManager.getInstance(rootView.getContext()).registerReceiver(insetsReceiver, filter);
    }

    private void unregisterInsetsReceiver() {
        // getContext() is null once the fragment is detached; nothing is unregistered then.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(insetsReceiver);
        }
    }

    private void sendInstallEvent(AppInstallFragment.InstallEvent event) {

        // When isDetached() reports true the event is dropped, not queued for later.
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }

        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString());
        // The message's what is the step; handleMessage turns it back into an InstallEvent with
        // fromStep.
        eventHandler.sendEmptyMessage(event.getStep());
    }

    private void sendInstallEventDelayed(AppInstallFragment.InstallEvent event, int delay) {

        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }

        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString() + " delay: " + delay);
        // delay is in milliseconds. The message stays queued until it fires or
        // clearPendingMessages removes it.
        eventHandler.sendEmptyMessageDelayed(event.getStep(), delay);
    }

    /**
     * step must be a STEP_ constant from 0 to 4, because createView throws for anything else.
     */
    private void showStep(int step) {
        // Remove any views already added to the root view
        rootView.removeAllViews();

        // Add the view for the given step to the root view
        View view = viewFactory.createView(step);
        // The view is null when the factory's fragment reference has been cleared. rootView is
        // then left empty and currentView keeps the previous view.
        if (view != null) {
            currentView = view;
            rootView.addView(view);
        }
    }

    private void showPromptStep() {
        showStep(STEP_PROMPT);
    }

    private void showSuccessStep() {
        showStep(STEP_SUCCESS);
    }

    private void showLaunchingStep() {
        showStep(STEP_LAUNCHING);
    }

    private void showConfirmingStep() {
        showStep(STEP_CONFIRMING);
    }

    private void showWaitingStep() {
        showStep(STEP_WAITING);
    }

/*
 **************************************************************
 * Controller actions
 **************************************************************
 */

    private void handleInstallError(String errorMsg) {
        Logger.w(TAG, "App install stopped due to error");
        // Only the reason code reaches the controller here; the user-facing text was already shown
        // by onError in the handler.
        VideoPlayerTypes.VideoPlayer controller = getController();
        if (controller != null) {
            controller.onAppInstallFailed(errorMsg);
        }
    }

    private void confirmInstallCommand() {
        // This and the other device commands below do nothing when no device or controller is
        // selected, and then no callback ever fires.
        ScreenDevice device = getSelectedDevice();
        if (device != null && device.deviceController != null) {
            device.deviceController.stopSession(new ConfirmInstallCallback(this));
        }
    }

    private void notifyInstallFlowDone() {
        VideoPlayerTypes.VideoPlayer controller = getController();
        if (controller != null) {
            // Hands the selected device back to the controller with attach(true, ...) once the
            // success view is up.
            controller.attach(true, getSelectedDevice());
        }
    }

    private void launchAppStoreCommand() {
        ScreenDevice device = getSelectedDevice();
        if (device != null && device.deviceController != null) {
            // The result goes to LaunchAppStoreCallback, whose success schedules
            // CONFIRMING_APP_INSTALL 2000 ms later.
            device.deviceController.fetchStatus(new LaunchAppStoreCallback(this));
        }
    }

    private void pollAppInstall() {
        ScreenDevice device = getSelectedDevice();
        if (device != null && device.deviceController != null) {
            // The polling outcome arrives through AppInstallPollingCallback as either
            // INSTALL_SUCCESSFUL or an EXCEEDED_TIMEOUT error.
            device.deviceController.startSession(new AppInstallPollingCallback(this));
        }
    }

    private void reconfirmAppInstall() {
        ScreenDevice device = getSelectedDevice();
        if (device != null && device.deviceController != null) {
            Logger.v(TAG, "Reconfirming screen app install ...");
            // Both outcomes only log; neither posts an event, so currentEvent is unchanged.
            device.deviceController.stopSession(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    Logger.v(TAG, "Reconfirm screen app install success");
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.v(TAG, "Reconfirm screen app install failure");
                }
            });
        }
    }

    private void refreshAppPage() {
        ScreenDevice device = getSelectedDevice();
        if (device != null && device.deviceController != null) {
            Logger.v(TAG, "Refreshing on screen app page...");
            device.deviceController.fetchStatus(new RefreshAppPageCallback(this));
        }
    }

    /**
     * ERROR events carry a reason string, so the Message is built by hand with a data bundle
     * instead of using sendEmptyMessage.
     */
    private void sendErrorMessage(String errorMsg) {
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(ERROR_MSG_KEY, errorMsg);

        Message msg = new Message();
        msg.what = InstallEvent.ERROR.getStep();
        msg.setData(bundle);

        eventHandler.sendMessage(msg);
    }

    /**
     * Result of startSession from pollAppInstall: true posts INSTALL_SUCCESSFUL; false or a
     * failure posts ERROR with EXCEEDED_TIMEOUT.
     */
    private static class AppInstallPollingCallback extends WeakCallback {

        private AppInstallPollingCallback(AppInstallFragment presenter) {
            super(presenter);
        }

        @Override
        public void onSuccess(Boolean success) {
            AppInstallFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (success) {
                    Logger.v(TAG, "App install polling success!");
                    fragment.sendInstallEvent(InstallEvent.INSTALL_SUCCESSFUL);
                } else {
                    Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                    fragment.sendErrorMessage("EXCEEDED_TIMEOUT");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment fragment = fragmentRef.get();
            if (fragment != null) {
                Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                fragment.sendErrorMessage("EXCEEDED_TIMEOUT");
            }
        }
    }

    /**
     * Result of stopSession from handleConfirmingStep: true posts WAITING_FOR_APP_INSTALL; false
     * or a failure posts ERROR with COMMAND_FAILED.
     */
    private static class ConfirmInstallCallback extends WeakCallback {

        private ConfirmInstallCallback(AppInstallFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean success) {
            AppInstallFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                if (success) {
                    fragment.sendInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
                } else {
                    Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                    fragment.sendErrorMessage("COMMAND_FAILED");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                fragment.sendErrorMessage("COMMAND_FAILED");
            }
        }
    }

    /**
     * Result of fetchStatus from launchAppStoreCommand: true schedules CONFIRMING_APP_INSTALL
     * after 2000 ms; false or a failure posts ERROR with COMMAND_FAILED.
     */
    private static class LaunchAppStoreCallback extends WeakCallback {

        private LaunchAppStoreCallback(AppInstallFragment fragment) {
            super(fragment);
        }

        @Override
        public final void onSuccess(Boolean success) {
            AppInstallFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (success) {
                    Logger.v(TAG, "Launch app store onSuccess");
                    fragment.sendInstallEventDelayed(InstallEvent.CONFIRMING_APP_INSTALL, 2000);
                } else {
                    Logger.w(TAG, "Launch app store onSuccess = false");
                    fragment.sendErrorMessage("COMMAND_FAILED");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment fragment = fragmentRef.get();
            if (fragment != null) {
                Logger.w(TAG, "Launch app store onFailure");
                fragment.sendErrorMessage("COMMAND_FAILED");
            }
        }
    }

    /**
     * Only a failure has an effect: onError shows a fixed message, and no event is posted, so the
     * flow stays at its current step.
     */
    private static class RefreshAppPageCallback extends WeakCallback {

        private RefreshAppPageCallback(AppInstallFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean success) {
            Logger.v(TAG, "Refreshed on screen app page!");
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment fragment = (AppInstallFragment) this.fragmentRef.get();
            if (fragment != null) {
                Logger.v(TAG, "Failed to refresh on screen app page!");
                fragment.onError("Failed to refresh app page. Please try again later");
            }
        }
    }

    /**
     * Holds the fragment weakly so that a pending device command does not keep a destroyed
     * fragment alive. Subclasses read fragmentRef and ignore results once it is cleared. The base
     * methods do nothing.
     */
    private static class WeakCallback implements ICommandCallback<Boolean> {

        final WeakReference<AppInstallFragment> fragmentRef;

        private WeakCallback(AppInstallFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(Boolean success) {

        }

        @Override
        public void onFailure(BelsarioError error) {

        }
    }

/*
 **************************************************************
 * Event handler
 **************************************************************
 */

    private static class InstallEventHandler extends Handler {
        WeakReference<AppInstallFragment> fragmentRef;

        public InstallEventHandler(AppInstallFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private AppInstallFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // A what value outside 0 to 5 makes fromStep throw here.
            InstallEvent event = InstallEvent.fromStep(msg.what);

            Logger.i(TAG, "Handling event: " + event.toString());

            // Semantic order of the events
            if (getFragment() == null ||
                    getFragment().getActivity() == null ||
                    getFragment().getSelectedDevice() == null) {
                // The event is dropped when the fragment is gone, has no activity or has no
                // selected device. currentEvent is left unchanged, so the same event can be
                // accepted if it is posted again.
                Logger.i(TAG, "Ignoring event because view detached:");
                return;
            } else if (event.isAtLeast(getFragment().currentEvent)) {
                Logger.i(TAG, "Ignoring unnecessary event message: " + event.toString() + " currentEvent = " + getFragment().currentEvent.toString());
                return;
            }
            // Kept so that the ERROR metrics name the stage that failed.
            InstallEvent previousEvent = getFragment().currentEvent;
            getFragment().currentEvent = event;


            switch (event) {

                case LAUNCHING_APP_STORE:
                    getFragment().showLaunchingStep();
                    getFragment().launchAppStoreCommand();
                    // Lap and total times are read before reset is called.
                    MetricsLogger.logStageEvent(MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN, metricsSession.getLapElapsedTime(), metricsSession.getTotalElapsedTime());
                    metricsSession.reset();
                    break;

                case CONFIRMING_APP_INSTALL:
                    getFragment().handleConfirmingStep();
                    break;

                case WAITING_FOR_APP_INSTALL:
                    getFragment().showWaitingStep();
                    // Unlike the other logged stages, the timer is not reset after this log.
                    MetricsLogger.logStageEvent(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN, metricsSession.getLapElapsedTime(), metricsSession.getTotalElapsedTime());
                    break;

                case INSTALL_SUCCESSFUL:
                    getFragment().showSuccessStep();
                    // The view switches to success before the controller is notified.
                    getFragment().notifyInstallFlowDone();
                    MetricsLogger.logStageEvent(MetricsEvent.APP_INSTALL_COMPLETED, metricsSession.getLapElapsedTime(), metricsSession.getTotalElapsedTime());
                    metricsSession.reset();
                    break;
                case ERROR:
                    // The device's display name replaces the <screen_device_type> token in the
                    // failure subtitle taken from config.
                    ScreenDevice defaultSession = getFragment().getSelectedDevice();
                    String deviceType = defaultSession != null ? defaultSession.getDeviceType().getDisplayName() : "";

                    ConfigFacade configFacade = ConfigFacade.getInstance();
                    UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
                    HashMap<String, String> placeholderMap = new HashMap<>();
                    placeholderMap.put("<screen_device_type>", deviceType);

                    String label = enricher.replaceTokens(configFacade.getAppInstallFailureSubtitle(), placeholderMap);


                    // The user sees the templated subtitle. errorMsg, which is EXCEEDED_TIMEOUT or
                    // COMMAND_FAILED from the callbacks, goes only to metrics and to the
                    // controller.
                    getFragment().onError(label);
                    String errorMsg = msg.getData().getString(ERROR_MSG_KEY);
                    MetricsLogger.logStageTransitionFailure(MetricsEvent.APP_INSTALL_FAILURE, previousEvent.getMetricsEvent(), metricsSession.getLapElapsedTime(), metricsSession.getTotalElapsedTime(), BelsarioError.newError(errorMsg, "Error installing app"));
                    getFragment().handleInstallError(errorMsg);
                    break;

                default:
                    super.handleMessage(msg);

            }
        }
    }

    /**
     * Builds the view for each step. Device type, app name and icons are looked up lazily and
     * cached for every later view. Holds the fragment weakly, and each builder returns null once
     * it is gone.
     */
    protected static class InstallViewFactory {

        private String deviceType = "";
        private Drawable appIcon = null;
        private String appName = "";
        private Drawable phoneIcon = null;

        private LayoutInflater inflater;
        private View currentView;
        private WeakReference<AppInstallFragment> fragmentRef;

        InstallViewFactory(Context context, AppInstallFragment fragment) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            fragmentRef = new WeakReference<>(fragment);
        }

        private View createConfirmingView() {
            AppInstallFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return null;
            }

            // Inflated with rootView as parent to get its layout params but not attached; showStep
            // adds it.
            View view = inflater.inflate(R.layout.vzb_layout_app_install_confirming, fragment.rootView, false);
            ConfigFacade configFacade = ConfigFacade.getInstance();

            TextView headerView = view.findViewById(R.id.vzb_appInstall_headerTextView);

            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> placeholders = new HashMap<>();
            placeholders.put("<screen_device_type>", getDeviceType(fragment));
            String headerText = textEnricher.replaceTokens(configFacade.getAppInstallConfirmationTitle(), placeholders);
            headerView.setText(headerText);

            // Each group keeps its layout visibility unless the device type matches. FIRETV shows
            // the first group, either Samsung type shows the second, and any other type shows
            // neither.
            View installConfirmingFireTv = view.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup);
            View installConfirmingSamsungTv = view.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup);

            ScreenDevice deviceInfo = fragment.getSelectedDevice();
            if (deviceInfo != null) {
                DeviceType deviceType = deviceInfo.getDeviceType();
                switch (deviceType) {

                    case FIRETV:
                        installConfirmingFireTv.setVisibility(View.VISIBLE);
                        break;

                    case SAMSUNGTV_SMART:
                    case SAMSUNGTV_TIZEN:
                        installConfirmingSamsungTv.setVisibility(View.VISIBLE);
                        break;
                }
            }
            Button refreshBtn = view.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the fragment strongly for the life of this view,
                    // unlike the factory's weak reference.
                    fragment.onRefreshClicked();
                }
            });

            return view;
        }

        private View createLaunchingStoreView() {
            AppInstallFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return null;
            }

            View view = inflater.inflate(R.layout.vzb_layout_app_install_launching_store_styleable, fragment.rootView, false);
            ConfigFacade configFacade = ConfigFacade.getInstance();

            TextView headerView = view.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> placeholders = new HashMap<>();
            placeholders.put("<screen_device_type>", getDeviceType(fragment));
            String headerText = textEnricher.replaceTokens(configFacade.getAppInstallLaunchAppStoreTitle(), placeholders);
            headerView.setText(headerText);

            StyleableBelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);
            // The launching and waiting views overlay the app icon, while the success view sets it
            // as the television icon.
            televisionView.showAppStoreOverlay(getAppIcon(fragment));

            return view;
        }

        private View createPromptView() {
            AppInstallFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return null;
            }

            View view = inflater.inflate(R.layout.vzb_layout_app_install_prompt_install_styleable, fragment.rootView, false);
            ConfigFacade configFacade = ConfigFacade.getInstance();

            TextView headerView = view.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> placeholders = new HashMap<>();
            placeholders.put("<screen_device_type>", getDeviceType(fragment));
            String headerText = textEnricher.replaceTokens(configFacade.getAppInstallPromptTitle(), placeholders);
            headerView.setText(headerText);

            // Same view id as in the other layouts, but here the view is a
            // StyleableBelsarioTVBundle that shows both a television icon and a phone icon.
            StyleableBelsarioTVBundle tvBundle = view.findViewById(R.id.vzb_appInstall_televisionView);
            tvBundle.setTelevisionIcon(getAppIcon(fragment));
            tvBundle.setPhoneIcon(getPhoneIcon(fragment));

            TextView footerTextView = view.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
            // The footer uses its own map with the same token and value as the header.
            HashMap<String, String> footerPlaceholders = new HashMap<>();
            footerPlaceholders.put("<screen_device_type>", getDeviceType(fragment));
            String footerText = textEnricher.replaceTokens(configFacade.getAppInstallPromptSubtitle(), footerPlaceholders);
            footerTextView.setText(footerText);

            Button installButton = view.findViewById(R.id.vzb_appInstallPrompt_installButton);
            // The button label comes straight from config with no token replacement.
            installButton.setText(configFacade.getAppInstallPromptConfirmLabel());
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onInstallClicked();
                }
            });

            return view;
        }

        /**
         * Caches the first non-empty display name. While no device is selected it returns "" and
         * looks the name up again on the next call.
         */
        private String getDeviceType(AppInstallFragment fragment) {
            ScreenDevice defaultSession = fragment.getSelectedDevice();
            if (TextUtils.isEmpty(deviceType) && defaultSession != null) {
                this.deviceType = defaultSession.getDeviceType().getDisplayName();
            }
            return deviceType;
        }

        private Drawable getAppIcon(AppInstallFragment fragment) {
            // Stays null, and is retried on the next call, while the fragment has no activity.
            if (appIcon == null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    String appName = getAppName(fragment);
                    // A device app named "Belsario", in any case, gets the bundled drawable. Every
                    // other name, including "", uses the theme's vzb_appIcon attribute.
                    if (!appName.isEmpty() && appName.equalsIgnoreCase("Belsario")) {
                        appIcon = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_vga);
                    } else {
                        appIcon = UiUtils.getThemeDrawable(activity, R.attr.vzb_appIcon);
                    }
                }
            }
            return appIcon;
        }

        private Drawable getPhoneIcon(AppInstallFragment fragment) {
            if (phoneIcon == null) {
                // Uses the same theme attribute as the fallback app icon in getAppIcon.
                phoneIcon = UiUtils.getThemeDrawable(fragment.getActivity(), R.attr.vzb_appIcon);
            }
            return phoneIcon;
        }

        private String getAppName(AppInstallFragment fragment) {
            ScreenDevice defaultSession = fragment.getSelectedDevice();
            if (TextUtils.isEmpty(appName) && defaultSession != null) {
                // Any exception is logged and leaves "", which TextUtils.isEmpty treats as not
                // cached, so the lookup runs again on the next call.
                try {
                    appName = ConfigManager.getInstance().getScreenDeviceConfig(defaultSession.getDeviceType().typeName).mAppName;
                } catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                    appName = "";
                }
            }
            return appName;
        }


        private View createSuccessView() {
            AppInstallFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return null;
            }

            View view = inflater.inflate(R.layout.vzb_layout_app_install_success_styleable, fragment.rootView, false);
            ConfigFacade configFacade = ConfigFacade.getInstance();

            TextView headerView = view.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> placeholders = new HashMap<>();
            placeholders.put("<screen_device_type>", getDeviceType(fragment));
            String headerText = textEnricher.replaceTokens(configFacade.getAppInstallSuccessTitle(), placeholders);
            headerView.setText(headerText);

            StyleableBelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.setTelevisionIcon(getAppIcon(fragment));

            return view;
        }

        private View createWaitingView() {
            AppInstallFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return null;
            }

            View view = inflater.inflate(R.layout.vzb_layout_app_install_waiting_styleable, fragment.rootView, false);
            ConfigFacade configFacade = ConfigFacade.getInstance();

            TextView headerView = view.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> placeholders = new HashMap<>();
            placeholders.put("<screen_device_type>", getDeviceType(fragment));
            String headerText = textEnricher.replaceTokens(configFacade.getAppInstallWaitingTitle(), placeholders);
            headerView.setText(headerText);

            StyleableBelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.showAppStoreOverlay(getAppIcon(fragment));

            View installWaitingFireTv = view.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup);
            View installWaitingSamsungTv = view.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup);

            ScreenDevice deviceInfo = fragment.getSelectedDevice();
            if (deviceInfo != null) {
                DeviceType deviceType = deviceInfo.getDeviceType();
                switch (deviceType) {
                    case FIRETV:
                        installWaitingFireTv.setVisibility(View.VISIBLE);
                        break;

                    case SAMSUNGTV_SMART:
                    case SAMSUNGTV_TIZEN:
                        installWaitingSamsungTv.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // Only LG_WEBOS gets the not-started text, the retry button and a visible footer, all
            // templated with the same placeholders as the header; other types keep the footer's
            // layout visibility.
            if (deviceInfo != null && deviceInfo.getDeviceType().equals(DeviceType.LG_WEBOS)) {
                TextView installNotStartedTextView = view.findViewById(R.id.vzb_appInstallWaiting_installNotStartedLabel);
                installNotStartedTextView.setText(textEnricher.replaceTokens(configFacade.getAppInstallNotStartedText(), placeholders));

                Button uninstallBtn = view.findViewById(R.id.vzb_appInstallWaiting_retryButton);
                uninstallBtn.setText(textEnricher.replaceTokens(configFacade.getAppInstallRetryLabel(), placeholders));
                uninstallBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.onRetryClicked();
                    }
                });
                View footer = view.findViewById(R.id.vzb_appInstallWaiting_footer);
                footer.setVisibility(View.VISIBLE);
            }

            return view;
        }

        /**
         * Dispatches on a STEP_ constant. Any other value, including ERROR's 5, throws
         * NoSuchElementException. The result, which may be null, is also stored in the factory's
         * own currentView.
         */
        View createView(@InstallStepDef int step) {
            View view;
            switch (step) {
                case STEP_PROMPT:
                    view = createPromptView();
                    break;

                case STEP_LAUNCHING:
                    view = createLaunchingStoreView();
                    break;

                case STEP_CONFIRMING:
                    view = createConfirmingView();
                    break;

                case STEP_WAITING:
                    view = createWaitingView();
                    break;

                case STEP_SUCCESS:
                    view = createSuccessView();
                    break;

                default:
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }

            currentView = view;
            return currentView;
        }
    }

/*
 **************************************************************
 * Utility classes, interfaces and enums
 **************************************************************
 */

    @Retention(RetentionPolicy.SOURCE)
    public @interface InstallStepDef {

    }

    /**
     * Values equal the InstallEvent steps 0 to 4; there is no constant for ERROR.
     */
    public static final int STEP_PROMPT = 0;
    public static final int STEP_LAUNCHING = 1;
    public static final int STEP_CONFIRMING = 2;
    public static final int STEP_WAITING = 3;
    public static final int STEP_SUCCESS = 4;

/*
 **************************************************************
 * Receivers
 **************************************************************
 */


    private BroadcastReceiver insetsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive: " + intent.getAction() + " - " + intent.getExtras() + " rootView: " + rootView);

            // rootView is null until onCreateView runs, so a broadcast that arrives earlier is
            // ignored.
            if (rootView == null) {
                Logger.w(TAG, "rootView is null");
                return;
            }

            applyCachedInsets();
        }
    };

    private void applyCachedInsets() {
        // Nothing is applied while the cache is empty; a later INSETS_CHANGED broadcast applies
        // the insets through the receiver.
        if (InsetsCache.getCachedInsets() != null) {
            Logger.d(TAG, "onViewCreated: Applying cached insets: " + InsetsCache.getCachedInsets());
            InsetsCache.applyInsets(rootView, 0, 0, 0, 0, false, true, false, true, true);
        }
    }
}
