/*
 * Sets up the core services of the playback framework as one lazily created singleton. The
 * constructor initializes the Profiler, Watchdog and SystemMonitor. preInitializeWithValidContext
 * hands the Application to the config, session, network and activity-tracking singletons, and
 * initializeCoreTasks returns four tasks for the base class to run. InitParams carries the context
 * and device IDs into device identity setup. The last task waits until the service client, device
 * identity and session manager report initialized before it starts the startup-config
 * synchronizer. Most steps are wrapped in Profiler begin and end traces under fixed names.
 */
package com.amazon.avod.playback.core;

import amazon.android.config.ConfigRegistry;

import android.app.Application;
import android.content.Context;

import com.amazon.avod.config.ServiceDebugConfig;
import com.amazon.avod.config.internal.PlayerAppStartupConfigSynchronizer;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.ApplicationComponentsBase;
import com.amazon.avod.core.Framework;
import com.amazon.avod.core.InitializationException;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.qahooks.PlaybackQASettings;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.session.ServiceSessionManager;
import com.amazon.avod.threading.SystemMonitor;
import com.amazon.avod.threading.Watchdog;
import com.amazon.avod.util.CurrentActivityTracker;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * <p> Will handle initialization of core components required for the Playback Framework. </p>
 */
@SuppressWarnings("synthetic-access")
public class PlayerApplicationComponents extends ApplicationComponentsBase {

    /**
     * The initialization parameters required by {@link PlayerApplicationComponents}. This class is
     * Immutable and thread-safe
     */
    public static class InitParams implements ApplicationComponentsBase.InitParams {
        /**
         * The fields are final and checked non-null in the constructor, so the getters never
         * return null.
         */
        private final Context mContext;
        private final String mDeviceId;
        private final String mDeviceTypeId;

        /**
         * Constructs a set of init params with the given context and device ID information.
         *
         * @param context
         *            The Context containing the ApplicationComponents.
         * @param deviceId
         *            The ID identifying the device to the service.
         * @param deviceTypeId
         *            The ID identifying the type of device.
         */
        public InitParams(@Nonnull final Context context, @Nonnull final String deviceId, @Nonnull final String deviceTypeId) {
            mContext = Preconditions.checkNotNull(context, "context");
            mDeviceId = Preconditions.checkNotNull(deviceId, "deviceId");
            mDeviceTypeId = Preconditions.checkNotNull(deviceTypeId, "deviceTypeId");
        }

        @Override
        @Nonnull
        public Context getContext() {
            return mContext;
        }

        /**
         * Gets the ID identifying the device to the service.
         */
        @Nonnull
        public String getDeviceId() {
            return mDeviceId;
        }

        /**
         * Gets the ID identifying the type of device.
         */
        @Nonnull
        public String getDeviceTypeId() {
            return mDeviceTypeId;
        }
    }

    public static PlayerApplicationComponents getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PlayerApplicationComponents() {
        // Runs when getInstance first loads the holder class. The Profiler is initialized first,
        // with the QA perf settings, so the two later traces run after it is set up.
        final TraceKey profilerTraceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "Profiler:Initialize");
        Profiler.initialize(PlaybackQASettings.getInstance().getPerfSettings());
        Profiler.endTrace(profilerTraceKey);

        final TraceKey watchdogTraceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "Watchdog:Initialize");
        // Watchdog and SystemMonitor each get their own trace, so their start-up times show
        // separately in the profile.
        Watchdog.getInstance().initialize();
        Profiler.endTrace(watchdogTraceKey);

        final TraceKey monitorTraceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "SystemMonitor:Initialize");
        SystemMonitor.getInstance().initialize();
        Profiler.endTrace(monitorTraceKey);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void preInitializeWithValidContext(@Nonnull final Application context) {
        // Needs the Application itself, because CurrentActivityTracker attaches an activity
        // lifecycle tracker to it.
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "ApplicationComponents:preInitializeWithValidContext");

        ConfigRegistry.getInstance().initialize(context);
        ServiceSessionManager.getInstance().initialize(context);
        NetworkConnectionManager.getInstance().initialize(context);
        ServiceTypesProxy.getInstance().initialize(new ServiceTypesFrameworkProxy());
        CurrentActivityTracker.getInstance().attachActivityLifecycleTracker(context);
        Profiler.endTrace(traceKey);
    }

    @Override
    protected void preInitialize(@Nonnull final ApplicationComponentsBase.InitParams initParams) {
            // no-op
    }

    @Override
    protected ImmutableList<InitializationTask> initializeCoreTasks(
            @Nonnull final ApplicationComponentsBase.InitParams initParams) {
        // The cast requires the caller to pass this class's InitParams; any other
        // ApplicationComponentsBase.InitParams fails with a ClassCastException. InitializeIdentity
        // is listed last and itself waits on the services that the first three tasks set up.
        final Context context = initParams.getContext();
        return ImmutableList.of(
            new InitializeDeviceProperties((InitParams)initParams),
            new InitializeSession(),
            new InitializeServiceClient(context),
            new InitializeIdentity()
        );
    }

    @SuppressWarnings("synthetic-access")
    static class InitializeDeviceProperties implements InitializationTask {
        private final InitParams mInitParams;

        InitializeDeviceProperties(@Nonnull final InitParams initParams) {
            mInitParams = initParams;
        }

        @Override
        public void initialize() throws InitializationException {
            // An InitializationException from device identity setup, such as NULL_PACKAGE_NAME for
            // a null package name, propagates out of this task.
            AndroidDeviceIdentity.getInstance().initialize(mInitParams);
            PlayerDLog.devf("DeviceProperties initialized");
        }
    }

    static class InitializeSession implements InitializationTask {

        @Override
        public void initialize() {
            final TraceKey retrieveSessionIdTraceKey = Profiler
                    .beginTrace(Profiler.TraceLevel.CRITICAL, "ApplicationComponents:RetrieveSessionId");
            // InitializeIdentity later blocks on this session manager's waitOnInitialized, so it
            // depends on this call.
            ServiceSessionManager.getInstance().retrieveSessionId();
            PlayerDLog.logf("SessionId initialized");
            Profiler.endTrace(retrieveSessionIdTraceKey);
        }
    }

    static class InitializeServiceClient implements InitializationTask {

        /**
         * Specifies the service-side debug API that can be enabled.
         */
        private static final ImmutableSet<String> SUPPORTED_DEBUG_APIS = ImmutableSet.of(
            "/cdp/usage/v3/GetAppStartupConfig",
            "/cdp/catalog/GetPlaybackResources",
            "/playback/prs/GetLivePlaybackResources",
            "/playback/prs/GetLivePlaybackResourcesForCaching",
            "/playback/prs/GetVodPlaybackResources",
            "/playback/drm/GetWidevineLicense",
            "/playback/drm/GetPlayReadyLicense",
            "/cdp/playback/pes/StartSession",
            "/cdp/playback/pes/UpdateSession",
            "/cdp/playback/pes/StopSession"
        );

        private final Context mContext;

        InitializeServiceClient(@Nonnull final Context context) {
            mContext = context;
        }

        @Override
        public void initialize() {
            final TraceKey serviceInitTraceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL,
                    "ApplicationComponents:InitializeServiceClient");
            // ServiceClient is initialized from the task's context, and InitializeIdentity blocks
            // on its waitOnInitialized before going on.
            ServiceClient.getInstance().initialize(mContext);
            if (Framework.isDebugConfigurationEnabled()) {
                ServiceDebugConfig.getInstance().initialize(SUPPORTED_DEBUG_APIS);
            }
            PlayerDLog.logf("ServiceClient initialized");
            // The trace ends after logging, so its time includes the optional debug configuration
            // setup.
            Profiler.endTrace(serviceInitTraceKey);
        }
    }

    static class InitializeIdentity implements InitializationTask {

        @Override
        public void initialize() throws InitializationException {
            TraceKey initializationTraceKey = Profiler
                    .beginTrace(Profiler.TraceLevel.CRITICAL, "ApplicationComponents:InitializeIdentity");

            // Blocks until the service client, device identity and session manager each report
            // initialized, so the synchronizer below starts only once all three have finished.
            ServiceClient.getInstance().waitOnInitialized();

            AndroidDeviceIdentity.getInstance().waitOnInitialized();

            ServiceSessionManager.getInstance().waitOnInitialized();

            PlayerAppStartupConfigSynchronizer.getInstance().initialize();

            PlayerDLog.logf("Identity initialized");
            Profiler.endTrace(initializationTraceKey);
        }
    }

    /**
     * Holder class: the constructor, with its Profiler, Watchdog and SystemMonitor setup, runs
     * when getInstance first touches this class, and class initialization runs it once.
     */
    private static final class SingletonHolder {
        public static final PlayerApplicationComponents INSTANCE = new PlayerApplicationComponents();
    }
}
