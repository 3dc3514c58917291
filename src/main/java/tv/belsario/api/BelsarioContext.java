/*
 * Acts as the SDK's single shared entry point: init validates its arguments, builds the managers,
 * wires logging, metrics, discovery and networking, and then starts tracking connectivity. The
 * activity state is driven by network callbacks: joining a local network triggers an asynchronous
 * config fetch whose result moves the state to ACTIVE or INACTIVE and notifies registered
 * listeners plus a local broadcast, while leaving the network drops it to WAITING_FOR_WIFI or
 * INACTIVE. The smartPlay and smartHelp calls check that state, the reconnection lock and any
 * running flow before starting a UI flow. When a flow cannot start, they hand playback back to the
 * app, through the request's callback or the smart play adapter. init must run before the feature
 * calls, because they read the adapter, options and managers it stores.
 */
package tv.belsario.api;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import tv.belsario.api.analytics.BelsarioAnalyticsManager;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.api.uiConfig.UIConfiguration;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.environment.Environment;
import tv.belsario.environment.net.handler.factory.NetworkHandlerFactory;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.INetworkManager;
import tv.belsario.homeos.discovery.HomeDiscovery;
import tv.belsario.homeos.flows.HomeFlowsCommon;
import tv.belsario.metrics.BelsarioMetricsProvider;
import tv.belsario.repackaged.DiscoveryManager;
import tv.belsario.repackaged.UiConfigRegistry;
import tv.belsario.repackaged.CachedDeviceDiscovery;
import tv.belsario.repackaged.AndroidHomeFlows;
import tv.belsario.repackaged.SenderTestManager;
import tv.belsario.repackaged.ScreenDevice;
import tv.belsario.repackaged.LocalIpProvider;
import tv.belsario.repackaged.LifecycleState;
import tv.belsario.repackaged.MetricsLogger;
import tv.belsario.repackaged.ApiEntryPoints;
import tv.belsario.repackaged.TestDeviceSource;
import tv.belsario.repackaged.InstanceHolder;
import tv.belsario.repackaged.CurrentVideoModel;
import tv.belsario.repackaged.VideoInfo;
import tv.belsario.repackaged.UserAuthorizationAdapter;
import tv.belsario.repackaged.DiagnosticsTrigger;
import tv.belsario.repackaged.SmartPlayChecker;
import tv.belsario.repackaged.ConnectionSession;
import tv.belsario.repackaged.SdkBootstrap;
import tv.belsario.repackaged.ConfigFacade;
import tv.belsario.repackaged.BelsarioStorage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ads.AndroidCacheAdvertisingIdClient;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class BelsarioContext {

    /**
     * Tag for the SDK's own Logger calls; usage errors aimed at app developers go through
     * android.util.Log with a fixed tag instead.
     */
    private static final String LOG_TAG = BelsarioContext.class.getSimpleName();
    /**
     * Options from the last successful init; smartPlay reads getOptions() from it, so it must be
     * non-null before a request-based smartPlay gets past its adapter check.
     */
    private BelsarioOptions options;
    /**
     * Becomes true in setAuthenticationAndAuthorizationAdapters and no shown code sets it back to
     * false.
     */
    private boolean authConfigured = false;
    /**
     * Theme resource set by the app through setTheme and read back only through the
     * package-private getTheme.
     */
    private int theme;
    private Context context;
    private SenderTestManager testModeHelper;
    /**
     * Guard for init; it is also set through setInitialized and read by getUIConfiguration and
     * smartHelp.
     */
    private boolean initialized = false;
    private boolean sdkPaused = false;
    /**
     * Only stored and returned by isLocalDeviceOnly; nothing in this class branches on it.
     */
    private boolean localDeviceOnly = false;
    /**
     * Starts INACTIVE, so isActive is false until a config fetch succeeds after a local network
     * connection.
     */
    private State state = State.INACTIVE;
    private CastIconProxy castIconProxy;
    private BelsarioSessionManager sessionManager;
    private BelsarioAnalyticsManager analyticsManager;
    private HomeDiscovery homeDiscovery;
    private HomeFlowsCommon homeFlows;

    // interfaces
    private ISmartPlayAdapter smartPlayAdapter = null;

    public enum State {
        ACTIVE, INACTIVE, WAITING_FOR_WIFI
    }

    /**
     * Copy-on-write set: a listener can add or remove listeners while notifySdkStateListeners
     * iterates without disturbing that pass, and adding the same listener twice keeps one entry.
     */
    private CopyOnWriteArraySet<ICommandCallback<Boolean>> sdkStateListeners;
    private static BelsarioContext instance;

    // metrics
    public long fetchStartTime = -1;
    /**
     * Epoch milliseconds around the config fetch; -1 means no timing is in progress or the last
     * fetch failed.
     */
    public long fetchEndTime = -1;


    /**
     * Registered with Environment during init and splits every network change into the connected
     * path, which fetches config, or the disconnected path, which drops the SDK out of ACTIVE.
     */
    private INetworkManager.NetworkChangeCallback networkChangeCallback = new INetworkManager.NetworkChangeCallback() {
        @Override
        public void onNetworkInfoChange(NetworkInfo networkInfo) {
            Logger.d(LOG_TAG, "NetworkInfo Changed: " + networkInfo);
            if (networkInfo.isConnectedToLocalNetwork()) {
                onWifiConnected(networkInfo);
            } else {
                onWifiDisconnected();
            }
        }
    };

    private IAuthenticationAdapter authenticationAdapter = null;
    private IAuthorizationAdapter authorizationAdapter = null;

    /**
     * Private so the only way to get an instance is getInstance.
     */
    private BelsarioContext(){
        sdkStateListeners = new CopyOnWriteArraySet<ICommandCallback<Boolean>>();
    }

    /**
     * Holds its inputs through weak references so a pending metadata fetch does not keep the
     * Activity or adapter alive. Any of them except the options, which are also held strongly, may
     * be cleared by the time a result arrives. fetchStartTime is a primitive and always survives.
     */
    private static class SmartPlayCallback implements ICommandCallback<VideoMetadata> {
        /**
         * Passed through as the start time or position given to playOnLocalDevice when falling
         * back through the adapter.
         */
        long fetchStartTime;
        WeakReference<Context> contextRef;
        WeakReference<Object> objectRef;
        WeakReference<VideoInfo> metadataHolderRef;
        WeakReference<ISmartPlayAdapter> adapterRef;
        WeakReference<SmartPlayOptions> optionsRef;
        /**
         * The strong reference held alongside optionsRef, so the options object stays alive for as
         * long as this callback does.
         */
        SmartPlayOptions options;
        WeakReference<BelsarioRequest> requestRef;

        SmartPlayCallback(Context context, Object appVideo, VideoInfo metadataHolder, long fetchStartTime,
                          ISmartPlayAdapter smartPlayAdapter, SmartPlayOptions smartPlayOptions, BelsarioRequest request) {
            this.contextRef = new WeakReference<>(context);
            this.objectRef = new WeakReference<>(appVideo);
            this.metadataHolderRef = new WeakReference<>(metadataHolder);
            this.fetchStartTime = fetchStartTime;
            this.adapterRef = new WeakReference<>(smartPlayAdapter);
            this.optionsRef = new WeakReference<>(smartPlayOptions);
            this.options = smartPlayOptions;
            this.requestRef = new WeakReference<>(request);
        }

        /**
         * Prefers the request's own callback; only when there is no usable request does it use the
         * adapter path, and then context, video and adapter must all still be alive. The adapter
         * here is only a presence check: the call goes through the singleton's stored adapter,
         * with isRejoin set to true.
         */
        private void fallBackToPhone(Context context, Object appVideo, ISmartPlayAdapter smartPlayAdapter, BelsarioRequest request, BelsarioStatus status) {
            if (request != null && request.getCallback() != null) {
                getInstance().notifyRequestPlayOnPhone(request, status);
            } else if (context != null && appVideo != null && smartPlayAdapter != null) {
                getInstance().invokePlayOnPhoneCallback(context, appVideo, fetchStartTime, true, null);
            }
        }

        @Override
        public void onSuccess(VideoMetadata metadata) {
            // Every weak reference is read once up front, so each referent is either held for the
            // rest of this call or already null.
            Context context = contextRef.get();
            VideoInfo metadataHolder = metadataHolderRef.get();
            BelsarioRequest request = requestRef.get();
            SmartPlayOptions smartPlayOptions = optionsRef.get();
            ISmartPlayAdapter smartPlayAdapter = adapterRef.get();
            Object appVideo = objectRef.get();
            // A reconnection in progress wins over everything else: playback goes back to the
            // phone with status 6, and the metrics record a mobile view.
            if (InstanceHolder.getInstance().lock) {
                Logger.i(LOG_TAG,"SmartPlay invoked while reconnection is in progress");
                BelsarioStatus status = new BelsarioStatus(6);
                MetricsLogger.logNewMobileViewWithOptions(metadataHolder, smartPlayOptions, true);
                fallBackToPhone(context, appVideo, smartPlayAdapter, request, status);
            } else {
                // The flow that was last started, which the smart help check below inspects.
                ApiEntryPoints activeFlow = UiConfigRegistry.getLayoutHolder().getLastEntryPointManager();
                // Reads the static instance directly, so this callback relies on getInstance
                // having run, which is always true once smartPlay armed it.
                BelsarioSessionManager sessionManager = instance.sessionManager;
                // Smart help counts as in progress only while no session is connected and the last
                // flow is a SMART_HELP one in a started, paused or stopped state; SmartPlay then
                // yields and plays on the phone.
                if (sessionManager != null && !sessionManager.isConnected() &&
                        activeFlow != null && activeFlow.getEntryPoint() == ApiEntryPoints.EntryPoint.SMART_HELP
                        && activeFlow.isStateStartedOrPausedOrStopped()) {
                    Logger.i(LOG_TAG,"SmartPlay invoked while smart help entry point is in progress");
                    BelsarioStatus status = new BelsarioStatus(6);
                    MetricsLogger.logNewMobileViewWithOptions(metadataHolder, smartPlayOptions, true);
                    fallBackToPhone(context, appVideo, smartPlayAdapter, request, status);
                } else if (context != null && metadataHolder != null) {
                    metadataHolder.setMetadata(metadata);
                    // The requested video is recorded before the flow starts, so the started flow
                    // can read it from CurrentVideoModel.
                    CurrentVideoModel.getInstance().setRequestedVideo(metadataHolder, fetchStartTime);
                    // Flows need an Activity; any other live context only logs a warning, and
                    // playback is not handed back to the phone.
                    if (context instanceof Activity) {
                        final Activity activityContext = (Activity) context;
                        UiConfigRegistry.getLayoutHolder().createEntryPointManager().
                                startSmartPlay(activityContext, request, smartPlayOptions);
                    } else {
                        Logger.w(LOG_TAG, "SmartPlay not invoked as context is not an instance of Activity");
                    }
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            Context context = contextRef.get();
            Object appVideo = objectRef.get();
            VideoInfo metadataHolder = metadataHolderRef.get();
            ISmartPlayAdapter smartPlayAdapter = adapterRef.get();
            BelsarioRequest request = requestRef.get();
            Logger.d(LOG_TAG, String.format("Got error while trying to fetch metadata for %s. Failing over to playing on phone.", metadataHolder));
            BelsarioStatus status = new BelsarioStatus(3);
            fallBackToPhone(context, appVideo, smartPlayAdapter, request, status);
        }
    }

    /**
     * Strong reference to the most recently armed callback, whose inputs are held only weakly;
     * each new smartPlay call replaces it.
     */
    private SmartPlayCallback pendingSmartPlay;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static BelsarioContext getInstance() {
        if (instance == null) {
            instance = new BelsarioContext();
            Logger.d(LOG_TAG, "New instance of Remote Control created");
        }
        return instance;
    }

    private void registerNetworkCallback() {
        Environment.addNetworkChangeCallback(networkChangeCallback);
    }

    /**
     * Turns logging fully off unless the level is already VERBOSE. For example, calling
     * enableVerboseLogging before init keeps verbose logs, while INFO set beforehand is
     * overwritten with NONE.
     */
    private void configureLogging() {
        // IMP: Do not change this order. enabling logging and then disabling it
        // again is not foolproof.
        if (Logger.getLogLevel() != Logger.TYPE.VERBOSE) {
            disableLogging();
        }
    }

    /**
     * Checks run in order and the first failure logs a usage error and returns false. A null
     * Application, an empty or null app id, a null adapter or null options each stop init.
     */
    private boolean validateInitArgs(Application context, String appId, ISmartPlayAdapter smartPlayAdapter, BelsarioOptions options) {
        if (context == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null Application reference.");
            return false;
        }
        if (TextUtils.isEmpty(appId)) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with an empty app Id.");
            return false;
        }
        if (smartPlayAdapter == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null ISmartPlayAdapter reference.");
            return false;
        }
        if (options == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null BelsarioOptions reference.");
            return false;
        }
        return true;
    }

    /**
     * Only a television UI mode is rejected. A null context, or a missing UiModeManager, counts as
     * supported and is left for the argument checks.
     */
    private boolean isPlatformSupported(Context context) {
        if (context != null) {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null &&
                    uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                Log.e("VZBSDK", "API USAGE ERROR - SDK is not supported on this platform.");
                return false;
            }
        }
        return true;
    }

    /**
     * Timing starts here, and the matching end time is taken in the config callback.
     */
    private void onWifiConnected(NetworkInfo networkInfo) {
        fetchStartTime = System.currentTimeMillis();
        Logger.i(LOG_TAG, "onWifiConnected network=" + networkInfo);
        Logger.i(LOG_TAG, "onWifiConnected to DiscoveryManager");
        // Discovery hears about the connection before the config fetch is started and before its
        // result arrives.
        DiscoveryManager.getInstance().onWifiConnected();

        Logger.d(LOG_TAG, "Fetching config ...");
        // The fetch is asynchronous, so state stays as it was until one of these callbacks runs.
        ConfigManager.getInstance().fetchConfigInfo(new ICommandCallback<SDKMode>() {
            @Override
            public void onSuccess(SDKMode sdkMode) {
                // metrics
                fetchEndTime = System.currentTimeMillis();
                // For example, a start of 1000 and an end of 1250 logs 250 ms. If a disconnect
                // reset the start to -1 in between, the value logged is not a real duration.
                long elapsedTime = fetchEndTime - fetchStartTime;
                Logger.d(LOG_TAG, "Successfully fetched config in time (ms) = "  + elapsedTime);
                // ACTIVE is set before listeners are notified, so any listener that calls isActive
                // sees true.
                state = State.ACTIVE;

                // Persisted so a later disconnect can choose WAITING_FOR_WIFI rather than
                // INACTIVE.
                BelsarioStorage.setPrevConfigStatus(true);

                // load config specific stuff into metrics
                Logger.i(LOG_TAG, "STARTING MetricsAdapter ...");
                // Metrics need the fetched config, which is why this setup waits for success and
                // why metrics logging is enabled only after it.
                BelsarioMetricsProvider.INSTANCE.getBelsarioMetrics().initPostConfig(ConfigManager.getInstance());
                MetricsLogger.enable();
                Logger.i(LOG_TAG, "Config fetched to DiscoveryManager");
                DiscoveryManager.getInstance().onConfigFetchSuccess();

                // test
                // this should always be before setting the testModeHelper to null
                if (testModeHelper != null) {
                    testModeHelper.stop();
                    testModeHelper = null;
                }

                // Test mode is re-read on every successful fetch, so the helper starts or stays
                // off according to the latest config.
                if (ConfigManager.getInstance().isInTestMode()) {
                    testModeHelper = new SenderTestManager();
                    testModeHelper.start();
                }

                notifySdkStateListeners(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "FAILED FETCHING config!");
                // Any failure makes the SDK inactive and records the failure for the next
                // disconnect decision.
                state = State.INACTIVE;

                // metrics
                fetchEndTime = -1;

                BelsarioStorage.setPrevConfigStatus(false);

                Logger.d(LOG_TAG, "Clearing device manager ...");
                DiscoveryManager.getInstance().onConfigFetchFailure();

                notifySdkStateListeners(false);
            }
        });

        // Runs right after the config fetch is started, without waiting for that fetch's result.
        ConfigManager.getInstance().fetchIPv6Address();
    }

    private void onWifiDisconnected() {
        // metrics
        fetchStartTime = -1;

        // Unlike a failed fetch, losing the network stops metrics and clears the fetch timing.
        Logger.d(LOG_TAG, "Uninit on wifi disconnected");
        // Keep waiting for WiFi if a config was fetched successfully before
        state = BelsarioStorage.getPrevConfigStatus() ? State.WAITING_FOR_WIFI : State.INACTIVE;

        Logger.d(LOG_TAG, "Clearing device manager ...");
        DiscoveryManager.getInstance().onWifiDisconnected();

        Logger.d(LOG_TAG, "Disabling metrics ...");
        // Stays disabled until the next successful config fetch calls MetricsLogger.enable again.
        MetricsLogger.disable();

        notifySdkStateListeners(false);
    }


    /**
     * Starts fetching and caching the advertising id, then keeps it up to date as the app changes
     * state.
     */
    private void initAdvertisingId(){
        AndroidCacheAdvertisingIdClient mIdWrapper  = AndroidCacheAdvertisingIdClient.getInstance();
        mIdWrapper.fetchAndCacheAdId();
        mIdWrapper.listenForAppStateChanges();
    }

    public void enableVerboseLogging() {
        Logger.setLogLevel(Logger.TYPE.VERBOSE);
    }

    public void disableLogging() {
        Logger.setLogLevel(Logger.TYPE.NONE);
    }

    public void enableInfoLogging() {
        Logger.setLogLevel(Logger.TYPE.INFO);
    }

    /**
     * Set's the Application Context in App Classes
     * @param context
     */
    public void setApplication(Application context) {
        this.context = context;
    }

    /**
     * Non-Activity contexts are ignored; for an Activity, the resume is forwarded to the entry
     * point manager.
     */
    public void onActivityResumed(Context context) {
        if (context instanceof Activity) {
            UiConfigRegistry.getLayoutHolder().createEntryPointManager().onActivityResumed((Activity) context);
        }
    }

    /**
     * Success calls onSuccess(true) and failure calls onFailure with a generic error. In both
     * cases an SDK_MODE_CHANGED local broadcast follows through the stored context, which init
     * sets before it registers the network callback.
     */
    private void notifySdkStateListeners(boolean success) {
        if (success) {
            Logger.i(LOG_TAG, "BELSARIO SDK ENABLED. Notifying all listeners.");
            for (ICommandCallback<Boolean> l : sdkStateListeners) {
                l.onSuccess(true);
            }
        } else {
            Logger.w(LOG_TAG, "BELSARIO SDK DISABLED. Notifying all listeners.");
            for (ICommandCallback<Boolean> l : sdkStateListeners) {
                l.onFailure(BelsarioError.newError("GENERIC_ERROR", "SDK Mode disabled"));
            }
        }
        //Notifies listeners in the same application bound to same class loader
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("tv.belsario.action.SDK_MODE_CHANGED"));
    }

    /**
     * Playback goes through the request's callback when the current connection session carries a
     * request that has one. Only otherwise is the adapter called with the given video, time and
     * rejoin flag.
     */
    public void playOnPhone(Context appContext,
                     Object appVideo,
                     long fetchStartTime,
                     boolean isRejoin,
                     BelsarioStatus status, VideoStatus remoteVideoStatus) {
        ConnectionSession flow = UiConfigRegistry.getLayoutHolder().getCurrentState();
        if (flow != null && flow.getRequest() != null && flow.getRequest().getCallback() != null) {
            // Use the request object if available
            notifyRequestPlayOnPhoneWithVideo(flow.getRequest(), status, remoteVideoStatus);
        } else {
            invokePlayOnPhoneCallback(appContext, appVideo, fetchStartTime, isRejoin, remoteVideoStatus);
        }
    }

    /**
     * With no adapter or no context, this only logs and playback is never handed back.
     */
    private void invokePlayOnPhoneCallback(Context context, Object appVideo, long fetchStartTime, boolean isRejoin,
                                           VideoStatus remoteVideoStatus) {
        if (smartPlayAdapter != null && context != null) {
            Logger.d(LOG_TAG, "Invoking playOnPhone callback in smartPlayAdapter");
            smartPlayAdapter.playOnLocalDevice(context, appVideo, fetchStartTime, isRejoin, remoteVideoStatus);
        } else {
            Logger.d(LOG_TAG, "Not Invoking playOnPhone callback in smartPlayAdapter as mSmartPlayAdapter or context is null");
        }
    }

    /**
     * State of the SDK.
     *
     * @return If SDK is Inactive / Active
     */
    public boolean isActive() {
        return state == State.ACTIVE;
    }

    /**
     * Marks the SDK as paused.
     */
    public void pause() {
        // Only sets the flag that isPaused returns; nothing else in this class reads it.
        sdkPaused = true;
    }

    /**
     * Marks the SDK as no longer paused.
     */
    public void resume() {
        sdkPaused = false;
    }

    public Context getContext() {
        return context;
    }

    public IAuthenticationAdapter getAuthenticationAdapter() {
        return authenticationAdapter;
    }

    public BelsarioAnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    /**
     * @return the cast icon proxy
     */
    @Deprecated
    public CastIconProxy getCastIconProxy() {
        return castIconProxy;
    }

    public HomeDiscovery getHomeDiscovery() {
        return homeDiscovery;
    }

    public HomeFlowsCommon getHomeFlows() {
        return homeFlows;
    }

    /**
     * Get the session manager to control the current live session and cast.
     *
     * @return Session manager object of the Cast SDK
     */
    public BelsarioSessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Returns null, with a usage error log, until init has set the initialized flag.
     */
    public UIConfiguration getUIConfiguration() {
        if (initialized) {
            return UiConfigRegistry.getUiConfiguration();
        } else {
            Log.e("VZBSDK", "API USAGE ERROR - getUIConfiguration API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly");
            return null;
        }
    }

    public IAuthorizationAdapter getAuthorizationAdapter() {
        return authorizationAdapter;
    }

    /**
     * Fetch the smartplay adapter object
     *
     * @return the smartplay adapter
     */
    public ISmartPlayAdapter getSmartPlayAdapter() {
        return smartPlayAdapter;
    }

    /**
     * Init belsario with application context, appId and smartplay adapter
     *
     * @param context Application Context
     * @param appId   Belsario provided unique identifier of the app
     * @param smartPlayAdapter   Smartplay adapter object
     */
    public void init(Application context, String appId, ISmartPlayAdapter smartPlayAdapter) {
        init(context, appId, smartPlayAdapter, true);
    }

    /**
     * Init belsario with application context, appId, smartplay adapter and isProduction flag
     *
     * @param context      Application Context
     * @param appId        Belsario provided unique identifier of the app
     * @param smartPlayAdapter        Belsario provided smartplay adapter object
     * @param isProduction false => staging, true => production
     */
    public void init(Application context, String appId, ISmartPlayAdapter smartPlayAdapter, boolean isProduction) {
        // The options carry only the production flag, so the layouts, adapters, proxy host and
        // custom attributes are all left unset.
        BelsarioOptions options = new BelsarioOptions.Builder()
                .enableProduction(isProduction)
                .build();
        init(context, appId, smartPlayAdapter, options);
    }

    /**
     * Initialise the belsario SDK with mandatory parameters and BelsarioOptions
     *
     * @param context        Application Context
     * @param appId          Belsario provided unique identifier of the app
     * @param smartPlayAdapter          Belsario provided smartPlayAdapter object
     * @param options        Belsario options
     */
    public void init(Application context, String appId, ISmartPlayAdapter smartPlayAdapter, BelsarioOptions options) {

        // Runs on every call, including duplicate ones, before the guard is checked.
        IDUtils.setMyDeviceType("android");

        // Init SDK only if not initialized already
        if(!initialized) {
            // Set before the platform and argument checks, so a call that returns early from them
            // still leaves the SDK marked initialized, and later init calls log a duplicate error
            // unless setInitialized(false) is called first.
            initialized = true;

            //Check < App UI > mode to decide if SDK can run or not
            if (!isPlatformSupported(context)) {
                return;
            }

            if (!validateInitArgs(context, appId, smartPlayAdapter, options)) {
                return;
            }

            configureLogging();

            // From here on, the stored context is the application context, whatever was passed in.
            this.context = context.getApplicationContext();

            // init with client's smartplay adapter object
            this.smartPlayAdapter = smartPlayAdapter;

            // save options
            this.options = options;

            // initialize instances
            castIconProxy = new CastIconProxy(context);
            sessionManager = new BelsarioSessionManager(context);
            analyticsManager = new BelsarioAnalyticsManager(context);
            homeFlows = new AndroidHomeFlows();
            homeDiscovery = new CachedDeviceDiscovery(context);

            boolean isProductionEnabled = options.isProduction();

            // pick config mode
            URLMode urlMode = isProductionEnabled ? URLMode.PRODUCTION : URLMode.STAGING;
            String configServiceProxyHost = options.getConfigServiceProxyHost();
            if (configServiceProxyHost != null && !configServiceProxyHost.isEmpty()) {
                urlMode = URLMode.PROXY_HOST;
            }
            Logger.i(LOG_TAG, "Initializing ConfigManager (appId = " + appId + ", isProduction = " + isProductionEnabled + ", configServiceProxyHost = " + configServiceProxyHost + ")");
            // The config is not fetched here; the first fetch happens in onWifiConnected once a
            // local network is available.
            ConfigManager.getInstance().initWithoutFetch(this.context, appId, false, false, urlMode, configServiceProxyHost);

            if (options.getLayoutsConfig() != null) {
                UiConfigRegistry.applyLayouts(options.getLayoutsConfig());
            }
            // Adapters are set only when an authentication adapter is given, and a missing
            // authorization adapter then defaults to UserAuthorizationAdapter. With no
            // authentication adapter, both stay as they were and authConfigured is unchanged.
            if (options.getAuthenticationAdapter() != null) {
                IAuthorizationAdapter adapter = (options.getAuthorizationAdapter() != null) ?
                        options.getAuthorizationAdapter() : new UserAuthorizationAdapter();
                setAuthenticationAndAuthorizationAdapters(options.getAuthenticationAdapter(), adapter);
            }
            BelsarioMetricsProvider.INSTANCE.getBelsarioMetrics().init(true, this.context);

            // Attributes are added after the metrics init call just above.
            JSONObject customMetricsAttributes = options.getCustomMetricsAttributes();
            if (customMetricsAttributes != null) {
                BelsarioMetricsProvider.INSTANCE.getBelsarioMetrics().addCustomAttributes(customMetricsAttributes);
            }

            Logger.i(LOG_TAG, "Initializing AppStateMonitor");
            AppStateMonitor.getInstance().init(context);

            Logger.i(LOG_TAG, "Initializing DiscoveryManager");
            DiscoveryManager.getInstance().init(context);

            Logger.i(LOG_TAG, "Initializing Environment");
            // The network handler factory gets its IP provider and context before
            // Environment.init.
            NetworkHandlerFactory.setLocalReachabilityIPProvider(new LocalIpProvider());
            NetworkHandlerFactory.setApplicationContext(context.getApplicationContext());
            Environment.init(context);

            InstanceHolder.getInstance();

            SdkBootstrap.start();

            initAdvertisingId();

            // The callback is registered before the current network is read below.
            registerNetworkCallback();

            new DiagnosticsTrigger();

            // The current network is handled directly because registering a callback need not
            // report the existing state. This either starts the first config fetch or sets the
            // disconnected state and notifies listeners.
            if(Environment.isConnectedToLocalNetwork()) {
                onWifiConnected(Environment.getNetworkInfo());
            } else {
                onWifiDisconnected();
            }

        } else {
            Log.e("VZBSDK", "Duplicate init: Belsario SDK is already initialized!");
        }
    }

    /**
     * Package-private accessor for the value set by setTheme.
     */
    int getTheme() {
        return theme;
    }

    public BelsarioOptions getOptions() {
        return options;
    }

    public boolean isAuthConfigured() {
        return this.authConfigured;
    }

    public boolean isPaused() {
        return sdkPaused;
    }

    /**
     * Only a successful auth with an Activity context is forwarded to the entry point manager;
     * anything else is just logged.
     */
    public void onUserAuthCompleted(Context context, boolean success) {
        Logger.d(LOG_TAG, "OnUserAuthCompleted");
        if (success && context instanceof Activity) {
            final Activity activityContext = (Activity) context;
            UiConfigRegistry.getLayoutHolder().createEntryPointManager().onUserAuthCompleted(activityContext);
        }
    }

    public boolean isLocalDeviceOnly() {
        return localDeviceOnly;
    }

    /**
     * Always pairs the given authentication adapter with a new default authorization adapter,
     * replacing any authorization adapter set earlier.
     */
    public void setAuthenticationAdapter(IAuthenticationAdapter authenticationAdapter) {
        setAuthenticationAndAuthorizationAdapters(authenticationAdapter, new UserAuthorizationAdapter());
    }

    public void setAuthenticationAndAuthorizationAdapters(IAuthenticationAdapter authenticationAdapter,
                                                     IAuthorizationAdapter authorizationAdapter) {
        // Marks auth as configured even when null adapters are passed.
        authConfigured = true;
        this.authenticationAdapter = authenticationAdapter;
        this.authorizationAdapter = authorizationAdapter;
    }

    /**
     * Set custom event metrics key to be added to each call of reportEvent
     *
     * @param customMetricsAttributes
     * @deprecated Use {@link BelsarioContext#addCustomEventAttributes(JSONObject)} instead
     */
    @Deprecated
    public void setCustomMetricsAttributes(JSONObject customMetricsAttributes) {
        addCustomEventAttributes(customMetricsAttributes);
    }

    /**
     * Set custom event metrics key to be added to each call of reportEvent
     *
     * @param customMetricsAttributes
     */
    public void addCustomEventAttributes(JSONObject customMetricsAttributes) {
        // A null argument is ignored, and the given attributes are passed to the metrics instance.
        if (customMetricsAttributes != null) {
            BelsarioMetricsProvider.INSTANCE.getBelsarioMetrics().addCustomAttributes(customMetricsAttributes);
        }
    }


    /**
     * Allows to add custom theme from client
     *
     * @param theme
     */
    public void setTheme(int theme) {
        this.theme = theme;
    }

    /**
     * Allows clients to add their custom config via java code
     *
     * @param layoutsConfig
     */
    public void setUiConfig(LayoutsConfig layoutsConfig) {
        // A null config leaves the current layouts in place.
        if (layoutsConfig != null) {
            UiConfigRegistry.applyLayouts(layoutsConfig);
        }
    }

    public boolean smartHelp(final Context context) {
        SmartHelpOptions smartHelpOptions = new SmartHelpOptions();
        // The value is passed through unchanged to the options-based smartHelp.
        smartHelpOptions.enabledSubflows = 12;
        return smartHelp(smartHelpOptions, context);
    }

    /**
     * Returns true only when the context is an Activity, init has run, the state is ACTIVE, no
     * flow is started, paused or stopped, and no reconnection lock is held. Each failed check logs
     * why and the method returns false.
     */
    public boolean smartHelp(SmartHelpOptions smartHelpOptions, final Context context) {
        if (context != null && context instanceof Activity) {
            if(initialized) {
                if (isActive()) {
                    LifecycleState activeFlow = UiConfigRegistry.getLayoutHolder().getLastEntryPointManager();
                    if (activeFlow == null || !activeFlow.isStateStartedOrPausedOrStopped()) {
                        if(!InstanceHolder.getInstance().lock) {
                            if (context instanceof Activity) {
                                UiConfigRegistry.getLayoutHolder().createEntryPointManager().startSmartHelp(smartHelpOptions, (Activity) context);
                            }
                            return true;
                        } else {
                            Logger.i(LOG_TAG,"SmartHelp invoked while reconnection is in progress");
                        }
                    } else {
                        Logger.i(LOG_TAG,"SmartHelp invoked while another entry point is in progress");
                    }
                } else {
                    Logger.w(LOG_TAG, "SmartHelp invoked while SDK is inactive");
                }
            } else {
                Log.e("VZBSDK", "API USAGE ERROR - smartHelp API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly");
            }
        } else {
            Log.e("VZBSDK", "API USAGE ERROR - smartHelp API cannot be called without an activity context reference.");
        }
        return false;
    }

    public void smartPlay(Context appContext, BelsarioRequest request) {
        Logger.v(LOG_TAG, "New SmartPlay API called with nil smartPlayOptions, creating default options");
        // Fresh options have isFromSmartNotification read on the next call, so this overload never
        // hits a null options object.
        smartPlay(appContext, request, new SmartPlayOptions());
    }

    /**
     * Checks run in a fixed order, and each failure hands playback back through the request
     * callback: a non-Activity context gives status 6, a missing adapter gives status 0, and an
     * inactive SDK or a local-device pre-check gives status 1. The options must not be null, since
     * their notification flag is read first.
     */
    public void smartPlay(Context appContext, BelsarioRequest request, SmartPlayOptions smartPlayOptions) {
        Logger.i(LOG_TAG, "New SmartPlay API called isFromSmartNotification = " + smartPlayOptions.isFromSmartNotification);
        if (appContext == null || !(appContext instanceof Activity)) {
            Log.e("VZBSDK", "API USAGE ERROR - smartPlay API cannot be called without an activity context reference.");
            // No context, so cannot SmartPlay. Just play on phone.
            MetricsLogger.logNewMobileViewWithMetadata(request.getAppVideo(), smartPlayOptions, true);
            notifyRequestPlayOnPhone(request, new BelsarioStatus(6));
            return;
        }

        if (smartPlayAdapter == null) {
            Log.e("VZBSDK", "API USAGE ERROR - smartPlay API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly with SmartPlayAdapter");
            notifyRequestPlayOnPhone(request, new BelsarioStatus(0));
            return;
        }

        // getOptions is set by init, which is also the only place that stores the adapter checked
        // just above, so by this point options are expected to be present.
        boolean shouldFetchConfig = getInstance().getOptions().isUIWorkflowConfigFetchWaiterEnabled();
        // An inactive SDK still proceeds only when the call comes from a smart notification and
        // the config fetch waiter is enabled. For example, inactive with notification true and
        // waiter false plays on the phone with status 1.
        if (!isActive() && (!smartPlayOptions.isFromSmartNotification || !shouldFetchConfig)) {
            Logger.d(LOG_TAG, "VZBSDK: SMARTPLAY - invoked while SDK is inactive");
            notifyRequestPlayOnPhone(request, new BelsarioStatus(1));
            return;
        }

        // The pre-check returning the local device means no remote screen will be used.
        SmartPlayChecker smartPlayChecker = new SmartPlayChecker();
        smartPlayChecker.setOptions(smartPlayOptions);
        ScreenDevice preCheckOutput = smartPlayChecker.preCheck();

        if (preCheckOutput == ScreenDevice.getLocalDevice()) {
            MetricsLogger.logNewMobileViewWithMetadata(request.getAppVideo(), smartPlayOptions, true);
            Logger.i(LOG_TAG, "Cannot SmartPlay so short-cutting to play on phone");
            notifyRequestPlayOnPhone(request, new BelsarioStatus(1));
            return;
        }

        // Nothing starts yet: the flow begins in SmartPlayCallback.onSuccess once the holder
        // delivers metadata for the video, or the phone fallback runs in onFailure.
        VideoInfo metadataHolder = new VideoInfo();
        Object appVideo = request.getAppVideo();
        metadataHolder.setVideo(appVideo);
        // The request's start position is what fills the callback's time argument.
        pendingSmartPlay = new SmartPlayCallback(appContext, appVideo, metadataHolder, request.getStartPosition(), smartPlayAdapter, smartPlayOptions, request);
        metadataHolder.setMetadataCallback(pendingSmartPlay);
    }

    private void notifyRequestPlayOnPhone(BelsarioRequest request, BelsarioStatus status) {
        notifyRequestPlayOnPhoneWithVideo(request, status, null);
    }

    /**
     * Without a request or its callback, this only logs and playback is not handed back.
     */
    private void notifyRequestPlayOnPhoneWithVideo(BelsarioRequest request, BelsarioStatus status, VideoStatus remoteVideoStatus) {
        if (request != null && request.getCallback() != null) {
            Logger.d(LOG_TAG, "Invoking playOnPhone callback in request");
            request.getCallback().doPlayOnPhone(status);
        } else {
            Logger.d(LOG_TAG, "Not Invoking playOnPhone as request callback is null");
        }
    }

    /**
     * Returns false when there is no adapter, or when smart play is enabled and the pre-check
     * picks the local device. Otherwise it arms a metadata callback and returns true. The SDK
     * state is not checked, and the pre-check is skipped entirely when smart play is disabled in
     * the config.
     */
    public boolean smartPlay(Context appContext, Object appVideo, long fetchStartTime) {
        Logger.i(LOG_TAG, "Legacy SmartPlay API called");
        if (smartPlayAdapter == null) {
            Logger.e(LOG_TAG, "VZBSDK: SMARTPLAY - Belsario SDK is not initialized properly. Please ensure Belsario's init method was called correctly with smartPlayAdapter.");
            return false;
        }

        SmartPlayOptions smartPlayOptions = new SmartPlayOptions();
        if (ConfigFacade.getInstance().isSmartPlayEnabled()) {
            SmartPlayChecker smartPlayChecker = new SmartPlayChecker();
            smartPlayChecker.setOptions(smartPlayOptions);
            ScreenDevice preCheckOutput = smartPlayChecker.preCheck();

            if (preCheckOutput == ScreenDevice.getLocalDevice()) {
                MetricsLogger.logNewMobileViewWithMetadata(appVideo, null, true);
                Logger.i(LOG_TAG, "Cannot SmartPlay so short-cutting to play on phone");
                return false;
            }
        }

        VideoInfo metadataHolder = new VideoInfo();
        metadataHolder.setVideo(appVideo);
        // With no request, any fallback in the callback goes through the adapter path.
        pendingSmartPlay = new SmartPlayCallback(appContext, appVideo, metadataHolder, fetchStartTime, smartPlayAdapter, smartPlayOptions, null);
        metadataHolder.setMetadataCallback(pendingSmartPlay);
        return true;
    }

    public void addSdkStateListener(ICommandCallback<Boolean> l) {
        sdkStateListeners.add(l);
    }

    public void setLocalDeviceOnly(boolean localDeviceOnly) {
        this.localDeviceOnly = localDeviceOnly;
    }

    /**
     * Overrides the state directly; the next network change or config result replaces it again.
     */
    public void setState(State state) {
        this.state = state;
    }

    public void removeSdkStateListener(ICommandCallback<Boolean> l) {
        sdkStateListeners.remove(l);
    }

    /**
     * Allows development log capture for the given identifiers
     *
     * @param allowedIdentifiers any number of customer specific identifiers
     *                           to allow development log capture for the specified TV
     */
    public void addLogFilterTags(String... allowedIdentifiers) {
        // The identifiers are passed on as given to the test device source.
        TestDeviceSource.getInstance().allowDevices(allowedIdentifiers);
    }

    /**
     * Clearing it lets a later init call run the full setup again.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void disableFirstTimeHelpCard() {
        // Stores the walkthrough flag as false in the SDK storage.
        BelsarioStorage.setShowWalkThrough(false);
    }

    /**
     * Overwrites the same field that init and setApplication set, storing the context exactly as
     * given rather than its application context.
     */
    public void setApplicationContext(Context context) {
        this.context = context;
    }
}
