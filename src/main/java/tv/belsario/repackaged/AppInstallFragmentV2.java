/*
 * Guides the user through installing the app on the selected screen device as a forward-only flow
 * of six InstallStep values. Each step change is posted to InstallEventHandler as a Message whose
 * what is the step number. The handler drops any step not above currentStep, then shows that
 * step's view from AppInstallViewFactory, sends commands through the device's deviceController and
 * logs stage metrics from the shared connectionTimer. Command results come back through weakly
 * held callbacks that post the next step, or ERROR with a reason string. onCreate must run before
 * any step is posted, and onCreateView before any view is shown.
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
import tv.belsario.ui.presentations.views.digitalRemotes.KeypadRemoteView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Fragment that guides the user through installing the app on the selected screen device.
 */
public class AppInstallFragmentV2
        extends BaseFragment<VideoPlayerTypes.VideoPlayer>
        implements VideoPlayerTypes.PlayerHolder {

    /****************************************************
     * Constants
     ****************************************************/

    private static final String VIEW_REQUEST_PERMISSION = "RequestPermission";
    /**
     * These six names are the only strings createView accepts. VIEW_REQUEST_PERMISSION builds the
     * install prompt view shown at PROMPT_APP_INSTALL.
     */
    private static final String VIEW_LAUNCH_APP_STORE = "LaunchAppStore";
    private static final String VIEW_CONFIRM_INSTALL = "ConfirmInstall";
    private static final String VIEW_WAITING_FOR_INSTALL = "WaitForInstall";
    private static final String VIEW_INSTALL_SUCCESSFUL = "InstallSuccessful";
    /**
     * Used only for the keypad confirm view that confirmAppInstall shows after a DeviceType.ROKU
     * select command succeeds.
     */
    private static final String VIEW_CONFIRM_INSTALL_DIGITAL_REMOTE = "ConfirmInstallWithDigitalRemote";

    /**
     * 30000 ms, that is 30 s. It is the delay before confirmAppInstall's automatic
     * WAITING_FOR_APP_INSTALL post, not a limit on polling.
     */
    private static final int INSTALL_TIMEOUT_MS = 30000;

    /****************************************************
     * Data members
     ****************************************************/
    private static final String TAG = "mc";

    /**
     * Holds the step number written in onSaveInstanceState and read back in onViewCreated.
     */
    private static final String KEY_CURRENT_STEP = "current_step";
    /**
     * Key of the reason string inside ERROR messages. sendError writes it and the handler's ERROR
     * branch reads it.
     */
    private static final String KEY_ERROR_MSG = "ERROR_MSG";

    /**
     * Null until onCreateView. showView empties and refills it, and the factory inflates against
     * it to get layout params.
     */
    protected ViewGroup rootView;
    /**
     * The last view that showView actually attached; it is kept when the factory returns null.
     */
    protected View currentView;
    /**
     * A new factory is made in each onCreateView, so its cached device type, app name and icons
     * last only as long as one view hierarchy.
     */
    protected AppInstallViewFactory viewFactory;

    /**
     * Made in onCreate through Handler's no-argument constructor, so it is bound to the looper of
     * the thread that ran onCreate and handles every step on that thread.
     */
    protected InstallEventHandler eventHandler;
    /**
     * Built once in onCreate from the device selected at that moment. Both keypad views send
     * through it.
     */
    protected CommandDispatcher keycodeSender;
    /**
     * Starts at PROMPT_APP_INSTALL and is replaced from saved state in onViewCreated. Apart from
     * that, only the handler changes it.
     */
    protected InstallStep currentStep = InstallStep.PROMPT_APP_INSTALL;
    /**
     * Static, so all instances share one timer and each onCreate replaces it. Stage events read
     * its times. It is reset after the launching, confirm and success stages but not after
     * waiting.
     */
    protected static ConnectionTimer connectionTimer;

    // Marks the names of the install views.
    @Retention(RetentionPolicy.SOURCE)
    public @interface InstallViewDef {
    }

    /**
     * Broadcasts that arrive before onCreateView has set rootView are ignored.
     */
    private BroadcastReceiver insetsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive: " + intent.getAction() + " - " + intent.getExtras()
                    + " rootView: " + rootView);
            if (rootView == null) {
                Logger.w(TAG, "rootView is null");
                return;
            }
            // The intent's action and extras are only logged. The insets applied come from
            // InsetsCache.
            applyCachedInsets();
        }
    };

    /**
     * Receives the result of the session that startInstallPolling starts. It can arrive at any
     * step, and the handler decides whether its step still applies.
     */
    private static class InstallPollingCallback extends WeakFragmentCallback {

        private InstallPollingCallback(AppInstallFragmentV2 fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean value) {
            AppInstallFragmentV2 fragment = fragmentRef.get();
            if (fragment != null) {
                // Polling decides the outcome: true moves to INSTALL_SUCCESSFUL, false goes to
                // ERROR with "EXCEEDED_TIMEOUT", the same as onFailure.
                if (value) {
                    // Example: a polling success at step 2 posts step 4, which the handler accepts
                    // because 4 is above 2. The flow skips WAITING, and the delayed WAITING
                    // message that is still pending is dropped when it arrives.
                    Logger.v(TAG, "App install polling success!");
                    fragment.handleInstallEvent(InstallStep.INSTALL_SUCCESSFUL);
                } else {
                    Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                    fragment.sendError("EXCEEDED_TIMEOUT");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragmentV2 fragment = fragmentRef.get();
            if (fragment != null) {
                Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                fragment.sendError("EXCEEDED_TIMEOUT");
            }
        }
    }

    /**
     * Receives the result of the select command that sendConfirmCommand sends to a connected
     * controller of a type other than DeviceType.ROKU.
     */
    private static class ConfirmInstallCallback extends WeakFragmentCallback {

        private ConfirmInstallCallback(AppInstallFragmentV2 fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean value) {
            AppInstallFragmentV2 fragment = fragmentRef.get();
            if (fragment != null) {
                if (value) {
                    // Posted at once with no delay, so the waiting view follows the command result
                    // directly. This path never shows the confirm view and never logs the confirm
                    // stage.
                    fragment.handleInstallEvent(InstallStep.WAITING_FOR_APP_INSTALL);
                } else {
                    Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                    // A false result counts as a failure and ends the flow in ERROR, the same as
                    // onFailure.
                    fragment.sendError("COMMAND_FAILED");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragmentV2 fragment = fragmentRef.get();
            if (fragment != null) {
                Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                fragment.sendError("COMMAND_FAILED");
            }
        }
    }

    /**
     * Receives the result of the status fetch that fetchLaunchStatus starts when
     * LAUNCHING_APP_STORE is handled.
     */
    private static class LaunchAppStoreCallback extends WeakFragmentCallback {

        private LaunchAppStoreCallback(AppInstallFragmentV2 fragment) {
            super(fragment);
        }

        @Override
        public final void onSuccess(Boolean value) {
            AppInstallFragmentV2 fragment = fragmentRef.get();
            if (fragment != null) {
                // Example: a true result at step 1 posts step 2 for 2000 ms later. If polling or
                // an error moves the flow past step 2 first, that message is dropped when it
                // arrives.
                if (value) {
                    Logger.v(TAG, "Launch app store onSuccess");
                    // The 2000 ms delay keeps the launching-store view up before confirmation
                    // starts. A false result or a failure goes to ERROR instead.
                    fragment.handleInstallEvent(InstallStep.CONFIRMING_APP_INSTALL, 2000);
                } else {
                    Logger.w(TAG, "Launch app store onSuccess = false");
                    fragment.sendError("COMMAND_FAILED");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragmentV2 fragment = fragmentRef.get();
            if (fragment != null) {
                Logger.w(TAG, "Launch app store onFailure");
                fragment.sendError("COMMAND_FAILED");
            }
        }
    }

    /**
     * Success only logs. Failure shows an error text but leaves the flow in its current step.
     */
    private static class RefreshPageCallback extends WeakFragmentCallback {

        /**
         * Used only by refreshScreenAppPage, which the confirm view's refresh button triggers.
         */
        private RefreshPageCallback(AppInstallFragmentV2 fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean value) {
            Logger.v(TAG, "Refreshed on screen app page!");
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragmentV2 fragment = fragmentRef.get();
            if (fragment != null) {
                Logger.v(TAG, "Failed to refresh on screen app page!");
                // Show error text view
                fragment.onError("Failed to refresh app page. Please try again later");
            }
        }
    }

    /**
     * Holds the fragment weakly so a pending device command does not keep a destroyed fragment in
     * memory. Subclasses do nothing once the reference is cleared, and these base methods do
     * nothing at all.
     */
    private static class WeakFragmentCallback implements ICommandCallback<Boolean> {
        /**
         * Read again in every callback, so a result that arrives after the fragment is collected
         * finds null and does nothing.
         */
        final WeakReference<AppInstallFragmentV2> fragmentRef;

        private WeakFragmentCallback(AppInstallFragmentV2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(Boolean value) {
        }

        @Override
        public void onFailure(BelsarioError error) {
        }
    }

    /**
     * Builds the six step views. Each builder returns null if the fragment is gone and inflates
     * without attaching. It fills the header with config text in which <screen_device_type> is
     * replaced.
     */
    protected static class AppInstallViewFactory {

        /**
         * Empty means not resolved yet, and the getters below treat empty as the signal to try
         * again. appName works the same way.
         */
        private String screenDeviceType = "";
        private String appName = "";

        /**
         * Null until resolved. A null result is not cached, so it is looked up again on the next
         * call.
         */
        private Drawable televisionIcon = null;
        private Drawable phoneIcon = null;

        /**
         * Taken from the context given at construction, which onCreateView passes as the activity.
         */
        private LayoutInflater inflater;
        // Last view created by this factory
        private View currentView;
        /**
         * Weak, so a factory that is still referenced cannot keep the fragment alive.
         */
        private WeakReference<AppInstallFragmentV2> fragmentRef;

        AppInstallViewFactory(Context context, AppInstallFragmentV2 fragment) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Every call inflates a fresh view and remembers it as the factory's currentView.
         * InstallViewDef is only a source-level marker and enforces nothing, so any name outside
         * the VIEW_ constants throws NoSuchElementException.
         */
        View createView(@InstallViewDef String view) {
            // A switch on a String compares with equals, and a null name throws
            // NullPointerException before it reaches default.
            switch (view) {
                case VIEW_REQUEST_PERMISSION:
                    currentView = createPromptInstallView();
                    break;
                case VIEW_LAUNCH_APP_STORE:
                    currentView = createLaunchingStoreView();
                    break;
                case VIEW_CONFIRM_INSTALL:
                    currentView = createConfirmInstallView();
                    break;
                case VIEW_WAITING_FOR_INSTALL:
                    currentView = createWaitingView();
                    break;
                case VIEW_CONFIRM_INSTALL_DIGITAL_REMOTE:
                    currentView = createConfirmDigitalRemoteView();
                    break;
                case VIEW_INSTALL_SUCCESSFUL:
                    currentView = createInstallSuccessView();
                    break;
                default:
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }
            return currentView;
        }

        private View createPromptInstallView() {
            final AppInstallFragmentV2 fragment = fragmentRef.get();
            if (fragment == null) {
                // Returning null instead of throwing lets showView skip attaching once the
                // fragment has been collected.
                return null;
            }

            // Inflated against rootView to get its layout params but not attached; showView
            // attaches it.
            View view = inflater
                    .inflate(R.layout.vzb_layout_app_install_prompt_install_styleable,
                            fragment.rootView, false);
            // The title, subtitle and button label all come from the config, not from resources.
            ConfigFacade config = ConfigFacade.getInstance();

            TextView label = view.findViewById(R.id.vzb_appInstall_headerTextView);
            // A new enricher is made for each view, built from the SDK context rather than the
            // activity.
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> map = new HashMap<>();
            // The map's key is the literal text <screen_device_type>. With no selected device its
            // value is the empty string.
            map.put("<screen_device_type>", getScreenDeviceType(fragment));
            label.setText(enricher.replaceTokens(config.getAppInstallPromptTitle(), map));

            StyleableBelsarioTVBundle televisionView =
                    view.findViewById(R.id.vzb_appInstall_televisionView);
            // Both icons go through the factory's caches, so a second prompt view reuses the same
            // drawables.
            televisionView.setTelevisionIcon(resolveTelevisionIcon(fragment));
            televisionView.setPhoneIcon(resolvePhoneIcon(fragment));

            TextView footer = view.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
            // The footer gets its own map holding the same single token.
            HashMap<String, String> footerTokens = new HashMap<>();
            footerTokens.put("<screen_device_type>", getScreenDeviceType(fragment));
            footer.setText(enricher.replaceTokens(config.getAppInstallPromptSubtitle(), footerTokens));

            Button prompt = view.findViewById(R.id.vzb_appInstallPrompt_installButton);
            prompt.setText(config.getAppInstallPromptConfirmLabel());
            prompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap posts LAUNCHING_APP_STORE. Once the first tap is handled, later
                    // taps are dropped because step 1 is no longer above currentStep.
                    fragment.launchAppStore();
                }
            });

            return view;
        }

        /**
         * Resolved from the theme on first use and reused after that.
         */
        private Drawable resolvePhoneIcon(AppInstallFragmentV2 fragment) {
            if (phoneIcon == null) {
                phoneIcon = UiUtils
                        .getThemeDrawable(fragment.getActivity(), R.attr.vzb_appIcon);
            }
            return phoneIcon;
        }

        /**
         * The view for LAUNCHING_APP_STORE, shown while the status fetch is running.
         */
        private View createLaunchingStoreView() {
            final AppInstallFragmentV2 fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            View view = inflater
                    .inflate(R.layout.vzb_layout_app_install_launching_store_styleable,
                            fragment.rootView, false);
            ConfigFacade config = ConfigFacade.getInstance();
            TextView label = view.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> map = new HashMap<>();
            map.put("<screen_device_type>", getScreenDeviceType(fragment));
            label.setText(enricher.replaceTokens(config.getAppInstallLaunchAppStoreTitle(), map));

            StyleableBelsarioTelevisionView televisionView =
                    view.findViewById(R.id.vzb_appInstall_televisionView);
            // The overlay gets the cached television icon, which is null if no activity was
            // available when it was first looked up.
            televisionView.showAppStoreOverlay(resolveTelevisionIcon(fragment));
            return view;
        }

        /**
         * The confirm view. It is shown on the path for a controller that is not connected, and
         * when onViewCreated restores CONFIRMING_APP_INSTALL.
         */
        private View createConfirmInstallView() {
            final AppInstallFragmentV2 fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            View view = inflater
                    .inflate(R.layout.vzb_layout_app_install_confirming,
                            fragment.rootView, false);
            ConfigFacade config = ConfigFacade.getInstance();
            TextView label = view.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> map = new HashMap<>();
            map.put("<screen_device_type>", getScreenDeviceType(fragment));
            label.setText(enricher.replaceTokens(config.getAppInstallConfirmationTitle(), map));

            // Read when the view is built, so the guide matches the device selected at that
            // moment.
            ScreenDevice device = fragment.getSelectedDevice();
            // With no selected device, neither device-specific guide is made visible.
            if (device != null) {
                // At most one of the two guide groups is made visible. Any other type leaves both
                // as the layout defines them.
                switch (device.getDeviceType()) {
                    case FIRETV:
                        // Show the custom guide for fire tv
                        View fireTVGroup = view.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup);
                        fireTVGroup.setVisibility(View.VISIBLE);
                        break;
                    case SAMSUNGTV_TIZEN:
                    case SAMSUNGTV_SMART:
                        // Show the custom guide for samsung tv
                        View samsungGroup = view.findViewById(
                                R.id.vzb_appInstallConfirming_samsungTVGroup);
                        samsungGroup.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            // The refresh button asks the device for its status through RefreshPageCallback and
            // never changes the step.
            Button button = view.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.refreshPage();
                }
            });

            return view;
        }

        /**
         * The keypad confirm view, shown only from the DeviceType.ROKU select success in
         * confirmAppInstall.
         */
        private View createConfirmDigitalRemoteView() {
            final AppInstallFragmentV2 fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            View view = inflater
                    .inflate(R.layout.vzb_layout_app_install_confirming_digital_remote_styleable,
                            fragment.rootView, false);
            ConfigFacade config = ConfigFacade.getInstance();
            TextView label = view.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> map = new HashMap<>();
            map.put("<screen_device_type>", getScreenDeviceType(fragment));
            // Uses the keypad-specific confirmation title from the config.
            label.setText(enricher.replaceTokens(config.getAppInstallKeypadConfirmationTitle(), map));

            KeypadRemoteView keypad = view
                    .findViewById(R.id.vzb_appInstallConfirming_keypadRemoteView);
            // The keypad sends keys through the keycodeSender that onCreate built for the selected
            // device.
            keypad.setKeycodeSender(fragment.keycodeSender);
            return view;
        }

        /**
         * Cached once non-empty. With no selected device it returns "" and retries on the next
         * call, so the <screen_device_type> token becomes empty text.
         */
        private String getScreenDeviceType(final AppInstallFragmentV2 fragment) {
            ScreenDevice device = fragment.getSelectedDevice();
            // Example: a first call with no device returns "" and caches nothing. A later call
            // with a device caches that device's display name, and every call after that returns
            // it even if the selection changes.
            if (TextUtils.isEmpty(screenDeviceType) && device != null) {
                screenDeviceType = device.getDeviceType().getDisplayName();
            }
            return screenDeviceType;
        }

        /**
         * Same caching as the device type. A config lookup that throws leaves "" so the next call
         * tries again.
         */
        private String getAppName(final AppInstallFragmentV2 fragment) {
            ScreenDevice device = fragment.getSelectedDevice();
            if (TextUtils.isEmpty(appName) && device != null) {
                try {
                    // The app name is the mAppName of the config entry for the device type's
                    // typeName.
                    appName = ConfigManager.getInstance()
                            .getScreenDeviceConfig(device.getDeviceType().typeName).mAppName;
                } catch (Exception e) {
                    Logger.e(TAG, "Exception while fetching app name from config", e);
                    appName = "";
                }
            }
            return appName;
        }

        /**
         * Cached once resolved. With no activity it stays null and is retried later. An app name
         * equal to "Belsario" in any letter case uses the built-in drawable; every other name uses
         * the theme's vzb_appIcon.
         */
        private Drawable resolveTelevisionIcon(AppInstallFragmentV2 fragment) {
            if (televisionIcon == null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    // Empty when no device or config entry was found, in which case the theme icon
                    // is used.
                    String currentAppName = getAppName(fragment);
                    if (!currentAppName.isEmpty() && currentAppName.equalsIgnoreCase("Belsario")) {
                        televisionIcon = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_vga);
                    } else {
                        // Try to fetch the customized app icon
                        televisionIcon = UiUtils
                                .getThemeDrawable(activity, R.attr.vzb_appIcon);
                    }
                }
            }
            return televisionIcon;
        }

        /**
         * The view for INSTALL_SUCCESSFUL: only the header text and the television icon.
         */
        private View createInstallSuccessView() {
            final AppInstallFragmentV2 fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            View view = inflater
                    .inflate(R.layout.vzb_layout_app_install_success_styleable,
                            fragment.rootView, false);
            ConfigFacade config = ConfigFacade.getInstance();
            TextView label = view.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> map = new HashMap<>();
            map.put("<screen_device_type>", getScreenDeviceType(fragment));
            label.setText(enricher.replaceTokens(config.getAppInstallSuccessTitle(), map));

            StyleableBelsarioTelevisionView televisionView =
                    view.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.setTelevisionIcon(resolveTelevisionIcon(fragment));
            return view;
        }

        /**
         * The layout contains every device variant and this picks one. Roku shows only the keypad.
         * LG WebOS shows the icon and the footer, whose retry button resends select. Any other
         * type shows the icon, plus the Fire TV or Samsung guide when the type matches.
         */
        private View createWaitingView() {
            final AppInstallFragmentV2 fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            View view = inflater
                    .inflate(R.layout.vzb_layout_app_install_waiting_styleable,
                            fragment.rootView, false);

            // Every variant view is looked up first, because each branch below sets the visibility
            // of several of them.
            KeypadRemoteView keypad =
                    view.findViewById(R.id.vzb_appInstallWaiting_keypadRemoteView);
            View keypadContainer = view
                    .findViewById(R.id.vzb_appInstallWaiting_keypadRemoteView_container);
            StyleableBelsarioTelevisionView televisionView =
                    view.findViewById(R.id.vzb_appInstall_televisionView);
            View fireTVGroup = view.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup);
            View samsungTVGroup = view.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup);
            View footerView = view.findViewById(R.id.vzb_appInstallWaiting_footer);


            ConfigFacade config = ConfigFacade.getInstance();
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> map = new HashMap<>();
            // The same map serves the header, the not-started label and the retry label.
            map.put("<screen_device_type>", getScreenDeviceType(fragment));
            String warningText = enricher.replaceTokens(config.getAppInstallWaitingTitle(), map);
            TextView label = view.findViewById(R.id.vzb_appInstall_headerTextView);
            label.setText(warningText);

            ScreenDevice device = fragment.getSelectedDevice();

            // With no device, neither of the first two branches applies, and the last branch shows
            // the icon without any guide.
            if (device != null && DeviceType.ROKU == device.getDeviceType()) {
                // Keypad
                televisionView.setVisibility(View.GONE);
                fireTVGroup.setVisibility(View.GONE);
                samsungTVGroup.setVisibility(View.GONE);

                // The keypad sends through the same keycodeSender as the keypad confirm view.
                keypad.setKeycodeSender(fragment.keycodeSender);
                keypadContainer.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.GONE);

            } else if (device != null && DeviceType.LG_WEBOS == device.getDeviceType()) {
                // LG
                televisionView.setVisibility(View.VISIBLE);
                // The same overlay as the launching-store view, reusing the cached television
                // icon.
                televisionView.showAppStoreOverlay(resolveTelevisionIcon(fragment));

                fireTVGroup.setVisibility(View.GONE);
                samsungTVGroup.setVisibility(View.GONE);

                // Show retry button and text
                TextView notStartedLabel = view.findViewById(R.id.vzb_appInstallWaiting_installNotStartedLabel);
                // This label is filled only in this branch.
                notStartedLabel.setText(enricher.replaceTokens(config.getAppInstallNotStartedText(), map));

                Button retry = view.findViewById(R.id.vzb_appInstallWaiting_retryButton);
                retry.setText(enricher.replaceTokens(config.getAppInstallRetryLabel(), map));
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry resends select through reconfirmScreenApp, and the step stays
                        // WAITING_FOR_APP_INSTALL.
                        fragment.retryReconfirm();
                    }
                });
                footerView.setVisibility(View.VISIBLE);

            } else {
                // Show the television icon and the device specific guide
                televisionView.setVisibility(View.VISIBLE);
                televisionView.showAppStoreOverlay(resolveTelevisionIcon(fragment));

                if (device != null) {
                    switch (device.getDeviceType()) {
                        case FIRETV:
                            fireTVGroup.setVisibility(View.VISIBLE);
                            break;
                        case SAMSUNGTV_TIZEN:
                        case SAMSUNGTV_SMART:
                            samsungTVGroup.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
                // The footer with its retry button is hidden for every type except
                // DeviceType.LG_WEBOS.
                footerView.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * The step numbers set the order the handler enforces. They also serve as Message.what values
     * and as the saved-state value, so they must stay unique and ascending in flow order.
     */
    enum InstallStep {

        /**
         * PROMPT_APP_INSTALL is 0, the lowest number, so the handler never accepts it once
         * currentStep is set; onViewCreated shows its view directly instead.
         */
        PROMPT_APP_INSTALL(0, MetricsEvent.APP_INSTALL_CARD_SHOWN),
        LAUNCHING_APP_STORE(1, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        CONFIRMING_APP_INSTALL(2, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(3, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(4, MetricsEvent.APP_INSTALL_COMPLETED),
        ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);

        /**
         * Both fields are set only by the constructor.
         */
        private int step;
        private MetricsEvent metricsEvent;

        InstallStep(int step, MetricsEvent event) {
            this.step = step;
            metricsEvent = event;
        }

        /**
         * A linear search over the six values. An unknown number, for example 6, throws
         * NoSuchElementException.
         */
        public static InstallStep fromStep(int step) {
            // values() returns a new array on each call. Only six entries are scanned.
            for (InstallStep installStep : values()) {
                if (installStep.getStep() == step) {
                    return installStep;
                }
            }
            throw new NoSuchElementException("Event does not exist with step: " + step);
        }

        /**
         * Used as the previous stage in the failure metric and as the stage being left in the
         * cancel metric in onDestroy.
         */
        public MetricsEvent getMetricsEvent() {
            return metricsEvent;
        }

        /**
         * A step is at or before itself. For example,
         * WAITING_FOR_APP_INSTALL.isAtOrBefore(INSTALL_SUCCESSFUL) is true because 3 <= 4.
         */
        public boolean isAtOrBefore(InstallStep installEvent) {
            return getStep() <= installEvent.getStep();
        }

        public int getStep() {
            return step;
        }

        @Override
        public String toString() {
            // For example, "InstallEvent: ERROR, step: 5".
            return String.format("InstallEvent: %s, step: %d", name(), step);
        }
    }

    /**
     * Holds the fragment weakly, so queued or delayed step messages do not keep it alive, and
     * reads it through getFragment for each check.
     */
    private static class InstallEventHandler extends Handler {

        WeakReference<AppInstallFragmentV2> fragmentRef;

        public InstallEventHandler(AppInstallFragmentV2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private AppInstallFragmentV2 getFragment() {
            return fragmentRef.get();
        }

        /**
         * Steps only move forward. A message whose step is at or below currentStep is dropped, so
         * a late WAITING_FOR_APP_INSTALL does nothing once step 3 or more is reached, and nothing
         * is acted on after ERROR (5). msg.what must be one of the InstallStep numbers 0 to 5,
         * otherwise fromStep throws NoSuchElementException.
         */
        @Override
        public void handleMessage(Message msg) {
            // fromStep runs before the fragment checks, so an unknown what throws even when the
            // fragment is gone.
            InstallStep event = InstallStep.fromStep(msg.what);
            Logger.i(TAG, "Handling event: " + event.toString());
            // A message arriving with no fragment, activity or selected device is dropped without
            // touching currentStep, so the same step can still be posted and handled later.
            if (getFragment() == null || getFragment().getActivity() == null
                    || getFragment().getSelectedDevice() == null) {
                Logger.i(TAG, "Ignoring event because view detached:");
                return;
            } else if (event.isAtOrBefore(getFragment().currentStep)) {
                // ignore event
                Logger.i(TAG,
                        "Ignoring unnecessary event message: " + event.toString()
                                + " currentEvent = " + getFragment().currentStep.toString());
                return;
            }
            // previousState is kept only so the ERROR branch can report which step the failure
            // came from.
            InstallStep previousState = getFragment().currentStep;
            // currentStep is updated before the branch runs, so the same step posted again by the
            // branch's own calls is already dropped.
            getFragment().currentStep = event;

            switch (event) {
                case LAUNCHING_APP_STORE:
                    getFragment().showLaunchAppStore();
                    // The view is shown first, then the status fetch starts; its callback posts
                    // CONFIRMING_APP_INSTALL 2000 ms later.
                    getFragment().fetchLaunchStatus();
                    // Log stage event
                    MetricsLogger.logStageEvent(
                            MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN,
                            connectionTimer.getLapElapsedTime(),
                            connectionTimer.getTotalElapsedTime());
                    // Reset timer
                    connectionTimer.reset();
                    break;
                case CONFIRMING_APP_INSTALL:
                    // confirmAppInstall chooses the view, the stage metric and the next post by
                    // device type and connection state, so this branch logs nothing itself.
                    getFragment().confirmAppInstall();
                    break;
                // The waiting stage is logged but the timer keeps running for the next stage.
                case WAITING_FOR_APP_INSTALL:
                    // The lap and total times are read before anything resets the timer, so the
                    // lap runs from the most recent reset.
                    getFragment().showWaitForInstall();
                    // Log stage event
                    MetricsLogger.logStageEvent(
                            MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN,
                            connectionTimer.getLapElapsedTime(),
                            connectionTimer.getTotalElapsedTime());
                    break;
                // On success the view is shown, then the player is attached to the selected
                // device.
                case INSTALL_SUCCESSFUL:
                    getFragment().showInstallSuccessful();
                    getFragment().notifyInstallComplete();
                    // Log stage event
                    MetricsLogger.logStageEvent(
                            MetricsEvent.APP_INSTALL_COMPLETED,
                            connectionTimer.getLapElapsedTime(),
                            connectionTimer.getTotalElapsedTime());
                    // Reset timer
                    connectionTimer.reset();
                    break;
                case ERROR:
                    // Error text view
                    ScreenDevice device = getFragment().getSelectedDevice();
                    // The device type is read fresh here rather than through the factory cache,
                    // and falls back to "" when there is no device.
                    String screenDeviceType =  device != null ?
                            device.getDeviceType().getDisplayName() :
                            "";
                    // The failure subtitle goes through the same token replacement as the step
                    // views.
                    ConfigFacade config = ConfigFacade.getInstance();
                    UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
                    HashMap<String, String> map = new HashMap<>();
                    map.put("<screen_device_type>", screenDeviceType);
                    String message = enricher.replaceTokens(config.getAppInstallFailureSubtitle(), map);
                    // onError comes from the base fragment. This branch does not swap the current
                    // view through showView.
                    getFragment().onError(message);
                    // sendError always puts this string in the bundle. It is passed unchanged to
                    // the failure metric and to stopWithError.
                    String errorMsg = msg.getData().getString(KEY_ERROR_MSG);
                    // Log stage event
                    MetricsLogger.logStageTransitionFailure(
                            MetricsEvent.APP_INSTALL_FAILURE,
                            previousState.getMetricsEvent(),
                            connectionTimer.getLapElapsedTime(),
                            connectionTimer.getTotalElapsedTime(),
                            BelsarioError.newError(errorMsg, "Error installing app"));
                    // The player is stopped only after the error text is shown and the failure is
                    // logged.
                    getFragment().stopWithError(errorMsg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /****************************************************
     * Methods
     ****************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As a retained instance, this object keeps its handler, currentStep and keycodeSender
        // across activity recreation, and onCreate is not run again for it.
        setRetainInstance(true);

        eventHandler = new InstallEventHandler(this);

        // Uses the device selected now; the keypads do not pick up a device selected later.
        keycodeSender = DeviceFactory.create(getSelectedDevice());

        // Start process of recording connectionTimer
        connectionTimer = new ConnectionTimer();
        connectionTimer.start();
        connectionTimer.reset();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The fragment's outer layout. Step views go into rootView inside it, not into this view
        // directly.
        View view = inflater.inflate(
                R.layout.vzb_fragment_styleable_app_install, container, false);

        rootView = view.findViewById(R.id.vzb_appInstall_rootView);
        // The factory gets the activity as its context and a weak reference to this fragment.
        viewFactory = new AppInstallViewFactory(getActivity(), this);

        return view;
    }

    @Override
    public void onDestroy() {
        // Only a flow that stopped at steps 0 to 3 counts as cancelled. Reaching
        // INSTALL_SUCCESSFUL or ERROR logs nothing here.
        if (currentStep
                .isAtOrBefore(InstallStep.WAITING_FOR_APP_INSTALL)) {
            Logger.v(TAG, "Clearing selected device, current state = " +
                    currentStep.toString());
            // Log stage event
            MetricsLogger.logStageTransition(
                    MetricsEvent.APP_INSTALL_CANCELLED,
                    currentStep.getMetricsEvent(),
                    connectionTimer.getLapElapsedTime(),
                    connectionTimer.getTotalElapsedTime(),
                    "DISMISS_BUTTON");
            // Reset timer
            connectionTimer.reset();
        }

        // Removes every pending step message, including the delayed CONFIRMING and WAITING ones,
        // so none of them reaches the handler after destroy.
        clearAllMessages();
        // super.onDestroy runs last, after the cancel metric and the removal of pending messages.
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView: unregistering receiver" +
                ", context = " + getContext());
        // The receiver was registered in onViewCreated for this view hierarchy, so it is removed
        // along with it.
        unregisterInsetsReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as the step number, which onViewCreated turns back into an InstallStep through
        // fromStep.
        outState.putInt(KEY_CURRENT_STEP, currentStep.getStep());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // currentStep comes from saved state (default 0, PROMPT_APP_INSTALL), but the view shown
        // comes from the controller's state when a controller exists. Both must be valid step
        // numbers or fromStep throws.
        int step = savedInstanceState != null ?
                savedInstanceState.getInt(KEY_CURRENT_STEP, 0) :
                0;
        // Restoring currentStep lets the handler keep rejecting steps that were passed before
        // recreation.
        currentStep = InstallStep.fromStep(step);

        // getController comes from the base fragment, and its getState must return a step number
        // for the switch below.
        int startingStep = getController() != null ?
                getController().getState() :
                step;
        // Example: saved step 3 with no controller shows the waiting view and leaves currentStep
        // at 3, so a late CONFIRMING post is dropped.
        switch (InstallStep.fromStep(startingStep)) {
            case PROMPT_APP_INSTALL:
                // The card-shown stage is logged with 0 for both start and end time.
                showRequestPermission();
                // Log stage event
                MetricsLogger.logStageEvent(
                        MetricsEvent.APP_INSTALL_CARD_SHOWN,
                        0L,
                        0L);
                break;
            case LAUNCHING_APP_STORE:
                // This goes through the handler rather than showing a view directly, so it only
                // takes effect while currentStep is still below LAUNCHING_APP_STORE.
                handleInstallEvent(InstallStep.LAUNCHING_APP_STORE);
                break;
            case CONFIRMING_APP_INSTALL:
                // These cases show a view only. They change neither currentStep nor polling nor
                // timers.
                showConfirmInstall();
                break;
            case WAITING_FOR_APP_INSTALL:
                showWaitForInstall();
                break;
            case INSTALL_SUCCESSFUL:
                showInstallSuccessful();
                break;
            case ERROR:
                // No step view is shown here; only registerCard is called.
                registerCard();
                break;
            default:
                break;
        }

        // Apply cached insets after views are set up
        applyCachedInsets();

        // Registered after the views and cached insets are in place. Later insets broadcasts
        // reapply the insets to rootView.
        registerInsetsReceiver();
    }

    /**
     * Both the device and its controller must exist, or the refresh button does nothing.
     */
    private void refreshScreenAppPage() {
        ScreenDevice device = getSelectedDevice();
        if (device != null && device.deviceController != null) {
            Logger.v(TAG, "Refreshing on screen app page...");
            // RefreshPageCallback reports failures to the user; a success changes nothing.
            device.deviceController.fetchStatus(new RefreshPageCallback(this));
        }
    }

    /**
     * Unregistering first means a repeated onViewCreated leaves a single registration instead of
     * delivering each broadcast twice. LocalBroadcastManager.getInstance works from the
     * application context, so registering through rootView's context and unregistering through
     * getContext reach the same manager.
     */
    private void registerInsetsReceiver() {
        Logger.d(TAG, "onViewCreated: Unregistering receiver first");
        unregisterInsetsReceiver();
        Logger.d(TAG, "onViewCreated: Registering receiver for insets changed event");
        // Only broadcasts with exactly this action reach insetsReceiver.
        IntentFilter intentFilter = new IntentFilter("tv.belsario.action.INSETS_CHANGED");
        // Needs rootView, so it must run after onCreateView.
        LocalBroadcastManager.getInstance(rootView.getContext())
                .registerReceiver(insetsReceiver, intentFilter);
    }

    private void clearAllMessages() {
        // Messages are told apart only by what, so removing all six step numbers clears every
        // message this fragment posts, delayed ones included.
        for (InstallStep event : InstallStep.values()) {
            eventHandler.removeMessages(event.getStep());
        }
    }

    private void confirmAppInstall() {
        ScreenDevice device = getSelectedDevice();
        if (device != null && device.deviceController != null) {
            Logger.v(TAG,
                    "Confirming app install for the device with type = " + device.getDeviceType());
            DeviceType deviceType = device.getDeviceType();
            DeviceController controller = device.deviceController;
            // DeviceType.ROKU takes its own path: the result of its select command decides the
            // view and schedules everything that follows.
            if (deviceType == DeviceType.ROKU) {
                controller.sendSelectCommand(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        if (value) {
                            Logger.v(TAG,
                                    "Confirming app install - sending 'select' command to Roku is successful" +
                                            " - showing keypad for easy input");
                            // For Roku, the confirm stage is logged and the timer reset here, not
                            // in the handler.
                            showConfirmInstallWithDigitalRemote();
                            // Log stage event
                            MetricsLogger.logStageEvent(
                                    MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
                                    connectionTimer.getLapElapsedTime(),
                                    connectionTimer.getTotalElapsedTime());
                            // Reset timer
                            connectionTimer.reset();
                            // WAITING_FOR_APP_INSTALL is scheduled 30000 ms ahead as an automatic
                            // advance. If polling or another callback moves the step to 3 or
                            // beyond first, the handler drops this delayed message.
                            handleInstallEvent(InstallStep.WAITING_FOR_APP_INSTALL, INSTALL_TIMEOUT_MS);
                            // Polling starts after the delayed WAITING post, so either one can
                            // move the flow on first.
                            startInstallPolling();
                        } else {
                            Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                            // A false result from the select command is treated as a failure and
                            // posts ERROR with COMMAND_FAILED.
                            sendError("COMMAND_FAILED");
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.w(TAG,
                                "Confirming app install - failed sending 'select' command to Roku");
                        sendError("COMMAND_FAILED");
                    }
                });
                // Roku returns here, so polling starts only after its select command succeeds.
                // Every other type starts polling below straight away.
                return;
            }
            // A connected controller gets the select command now, and ConfirmInstallCallback
            // advances to WAITING as soon as it reports true. Otherwise the confirm view is shown
            // and the step advances on the 30 s timer.
            if (controller.isConnected()) {
                // No stage metric or timer reset happens on this path, so the lap keeps running
                // from the launching stage's reset.
                sendConfirmCommand();
            } else {
                // This method shows the confirm view itself; the handler branch does not.
                showConfirmInstall();
                // Log stage event
                MetricsLogger.logStageEvent(
                        MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
                        connectionTimer.getLapElapsedTime(),
                        connectionTimer.getTotalElapsedTime());
                // Reset timer
                connectionTimer.reset();
                // Automatically advance to the next state after 30s
                handleInstallEvent(InstallStep.WAITING_FOR_APP_INSTALL, INSTALL_TIMEOUT_MS);
            }
            // Reached on both paths for types other than DeviceType.ROKU, so polling runs
            // alongside either the command or the 30 s timer.
            startInstallPolling();
        } else {
            // With no device or session control, the step is already CONFIRMING but nothing is
            // sent, scheduled or polled, so the flow stays here.
            Logger.w(TAG,
                    "Confirming app install sanity failed with selectedDevice = " + device);
        }
    }

    private void launchAppStore() {
        // Posts without delay. The handler ignores it once step 1 or a later step is current.
        handleInstallEvent(InstallStep.LAUNCHING_APP_STORE);
    }

    private void retryReconfirm() {
        reconfirmScreenApp();
    }

    private void refreshPage() {
        refreshScreenAppPage();
    }

    /**
     * Old content is removed before the new view is created. If the factory returns null because
     * the fragment was collected, rootView is left empty and currentView keeps the previous view.
     */
    private void showView(String view) {
        // Show view
        rootView.removeAllViews();
        // createView throws NoSuchElementException for a name outside the VIEW_ constants, after
        // rootView has already been emptied.
        View viewToShow = viewFactory.createView(view);
        if (viewToShow != null) {
            currentView = viewToShow;
            rootView.addView(viewToShow);
        }
    }

    /**
     * Each of these wrappers names one view for showView; the handler, onViewCreated and
     * confirmAppInstall call them.
     */
    private void showRequestPermission() {
        showView(VIEW_REQUEST_PERMISSION);
    }

    private void showInstallSuccessful() {
        showView(VIEW_INSTALL_SUCCESSFUL);
    }

    private void showLaunchAppStore() {
        showView(VIEW_LAUNCH_APP_STORE);
    }

    private void showConfirmInstall() {
        showView(VIEW_CONFIRM_INSTALL);
    }

    private void showConfirmInstallWithDigitalRemote() {
        showView(VIEW_CONFIRM_INSTALL_DIGITAL_REMOTE);
    }

    private void showWaitForInstall() {
        showView(VIEW_WAITING_FOR_INSTALL);
    }

    /**
     * Without a context nothing is unregistered.
     */
    private void unregisterInsetsReceiver() {
        // getContext returns null once the fragment is no longer attached to its host.
        if (getContext() != null) {
            LocalBroadcastManager
                    .getInstance(getContext())
                    .unregisterReceiver(insetsReceiver);
        }
    }

    /**
     * Posts at once. Nothing is queued while the fragment is detached.
     */
    private void handleInstallEvent(InstallStep event) {
        // isDetached is true only after an explicit detach transaction. A fragment that is only
        // removed still posts, and the handler's own checks drop the message.
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString());
        eventHandler.sendEmptyMessage(event.getStep());
    }

    /**
     * timeout is a delay in milliseconds before the step reaches the handler.
     */
    private void handleInstallEvent(InstallStep event, int timeout) {
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString() + " delay: " + timeout);
        // Example: (WAITING_FOR_APP_INSTALL, 30000) delivers what = 3 thirty seconds later, unless
        // clearAllMessages removes it first.
        eventHandler.sendEmptyMessageDelayed(event.getStep(), timeout);
    }

    private void stopWithError(String msg) {
        Logger.w(TAG, "App install stopped due to error");
        // With no controller, the failure reason reaches only the metric logged before this call.
        VideoPlayerTypes.VideoPlayer player = getController();
        if (player != null) {
            player.onAppInstallFailed(msg);
        }
    }

    /**
     * ERROR has the highest step number, so it is accepted from any earlier step, and a second
     * error after the first is dropped. The reason string travels in the message bundle under
     * KEY_ERROR_MSG.
     */
    private void sendError(String errorMsg) {
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + InstallStep.ERROR.name());
            return;
        }
        Bundle data = new Bundle();
        data.putString(KEY_ERROR_MSG, errorMsg);
        // what is 5, the ERROR step, and the bundle carries the reason string.
        Message message = new Message();
        message.what = InstallStep.ERROR.getStep();
        message.setData(data);
        // Sent without delay, so it is handled before any delayed step that is still queued; those
        // steps are dropped when they arrive.
        eventHandler.sendMessage(message);
    }

    private void applyCachedInsets() {
        // Does nothing until InsetsCache holds insets. The receiver calls this again each time
        // they change.
        if (InsetsCache.getCachedInsets() != null) {
            Logger.d(TAG, "onViewCreated: Applying cached insets: " +
                    InsetsCache.getCachedInsets());
            InsetsCache.applyInsets(rootView,
                    0, 0, 0, 0,
                    false,
                    true, false, true, true);
        }
    }

    private void sendConfirmCommand() {
        ScreenDevice device = getSelectedDevice();
        // Without a device or controller no command is sent, and nothing posts the next step from
        // this path.
        if (device == null || device.deviceController == null) {
            return;
        }

        device.deviceController
                .sendSelectCommand(new ConfirmInstallCallback(this));
    }

    /**
     * With no controller, nothing is attached.
     */
    private void notifyInstallComplete() {
        VideoPlayerTypes.VideoPlayer player = getController();
        if (player != null) {
            // The device is read again here, so the player is attached to the device selected at
            // the moment of success.
            player.attach(true, getSelectedDevice());
        }
    }

    private void fetchLaunchStatus() {
        ScreenDevice device = getSelectedDevice();
        if (device == null || device.deviceController == null) {
            return;
        }
        // Without a device or controller no callback arrives, so the flow stays at
        // LAUNCHING_APP_STORE.
        device.deviceController.fetchStatus(new LaunchAppStoreCallback(this));
    }

    /**
     * Without a device or session control nothing polls, so only a delayed WAITING message can
     * move the flow on.
     */
    private void startInstallPolling() {
        ScreenDevice device = getSelectedDevice();
        if (device == null || device.deviceController == null) {
            return;
        }
        // The result of startSession is the polling outcome, which InstallPollingCallback turns
        // into success or ERROR.
        device.deviceController.startSession(new InstallPollingCallback(this));
    }


    /**
     * Resends select and only logs the outcome; the step does not change.
     */
    private void reconfirmScreenApp() {
        // Called from the waiting view's retry button.
        ScreenDevice device = getSelectedDevice();
        if (device != null && device.deviceController != null) {
            Logger.v(TAG,
                    "Reconfirming screen app install ...");
            DeviceController controller = device.deviceController;
            controller.sendSelectCommand(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean value) {
                    Logger.v(TAG,
                            "Reconfirm screen app install success");
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.v(TAG,
                            "Reconfirm screen app install failure");
                }
            });
        }
    }
}
