/*
 * Builds the QoS event reporters used by the player. All of them share one QoSConfig, one executor
 * and one QosCommonMetricsContext, which the constructor builds once. newQosEventReporter builds a
 * fresh ReporterContext from the client context and creates one QoSMetricEventSender. It
 * initializes the content management and license acquisition reporters with both, and adds a
 * playback reporter only for playback sessions. It then wraps them all in a composite. The
 * authentication token key comes from the account and profile ids in the client's session context
 * map. Standalone reporters skip the ReporterContext and get only the common metrics context and
 * an application session id.
 */
package com.amazon.avod.qos.reporter;

import com.amazon.avod.battery.BatteryInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.http.internal.TokenKey;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.playback.capability.BatteryInfoProvider;
import com.amazon.avod.playback.capability.DeviceResources;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.model.QosClientContext;
import com.amazon.avod.qos.model.internal.QosCommonMetricsContext;
import com.amazon.avod.qos.model.internal.ReporterContext;
import com.amazon.avod.qos.reporter.internal.PlatformMetricsEventSender;
import com.amazon.avod.qos.reporter.internal.QoSMetricEventSender;
import com.amazon.avod.qos.reporter.internal.StandaloneEventReporter;
import com.amazon.avod.session.ServiceSessionManager;
import com.amazon.avod.util.PlayerDLog;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

/** Factory for creating various Event Reporter objects. */
public class QosEventReporterFactory implements EventReporterFactory {

    /** Key used to retrieve the account directed id from the QosClientContext sessionContext map. */
    public static final String ACCOUNT_ID_KEY = "accountDirectedId";
    /** Key used to retrieve the profile directed id from the QosClientContext sessionContext map. */
    public static final String PROFILE_ID_KEY = "profileDirectedId";

    /**
     * Always QoSConfig.INSTANCE; the same config object is passed to every sender and reporter
     * this factory creates.
     */
    private final QoSConfig mConfig;
    private final EventManager mEventManager;
    private final Provider<BatteryInfo> mBatteryInfoProvider;
    private final ExecutorService mExecutor;
    /**
     * Built once per factory, so every reporter from this factory reports the same device, network
     * and session-manager data.
     */
    private final QosCommonMetricsContext mCommonMetricsContext;
    private final DeviceResources mDeviceResources;
    private final MediaSystemSharedContext mContext;

    /**
     * mContext must be assigned before mCommonMetricsContext, because that initializer reads the
     * app context, device configuration and identity from it.
     */
    @Inject
    public QosEventReporterFactory(final MediaSystemSharedContext context,
                                   final BatteryInfoProvider provider) {
        mConfig = QoSConfig.INSTANCE;

        mContext = context;
        mExecutor = context.getExecutorService();
        mBatteryInfoProvider = provider;
        mEventManager = EventManager.getInstance();
        mDeviceResources = DeviceResources.getInstance();
        mCommonMetricsContext = new QosCommonMetricsContext(mContext.getAppContext(),
                                                            mContext.getDeviceConfiguration(),
                                                            mContext.getDeviceIdentity(),
                                                            NetworkConnectionManager.getInstance(),
                                                            ServiceSessionManager.getInstance());
    }

    @Override
    public StandaloneEventReporter newStandaloneEventReporter(final String applicationSessionId) {
        // A standalone reporter gets its own sender and no ReporterContext, so it carries no token
        // key or per-session playback state.
        final QoSMetricEventSender sender = new QoSMetricEventSender(mEventManager, mConfig);
        return new StandaloneEventReporter(mCommonMetricsContext, applicationSessionId, sender);

    }

    /**
     * Each call builds a new ReporterContext and sender, so reporters from separate calls share
     * nothing but the factory-wide objects.
     */
    @Nonnull
    public PlaybackEventReporter newSimpleQosEventReporter(@Nonnull final QosClientContext clientContext) {
        return newSimpleQosEventReporter(new ReporterContext(mConfig,
                                                             mExecutor,
                                                             mCommonMetricsContext,
                                                             clientContext,
                                                             getTokenKey(clientContext.getSessionContext())
                                                             ),
                                         new QoSMetricEventSender(mEventManager, mConfig));
    }

    /**
     * A new PlatformMetricsEventSender is made per playback reporter. Each one reads the throttle
     * period when it is built and throttles on its own.
     */
    private PlaybackEventReporter newSimpleQosEventReporter(final ReporterContext reporterContext,
                                                            final QoSMetricEventSender sender) {

        final PlatformMetricsEventSender platformSender
                = new PlatformMetricsEventSender(mContext.getAppContext());
        final PlaybackEventReporter simpleReporter
                = new PlaybackEventReporter(mConfig,
                                            sender,
                                            platformSender,
                                            mBatteryInfoProvider,
                                            mDeviceResources,
                                            mContext);
        // initialize runs before the reporter is returned, so callers always receive a reporter
        // that already holds its reporter context.
        simpleReporter.initialize(reporterContext);
        return simpleReporter;
    }

    /**
     * Creates and initializes a pluginBased QoS reporter by multi-plexing
     * events to all individual reporters. The following individual reporters
     * are created:
     * ContentManagementEventReporter
     * LicenseAcquisitionEventReporter
     * PlaybackEventReporter
     *
     * @param clientContext The client context
     * @return a reporter implementation
     */
    @Nonnull
    public CompositeSmoothStreamingEventReporter newQosEventReporter(final QosClientContext clientContext) {
        // This single ReporterContext instance is handed to every child reporter below, so state
        // set on it through one reporter is seen by the others.
        final ReporterContext reporterContext = new ReporterContext(mConfig,
                                                                    mExecutor,
                                                                    mCommonMetricsContext,
                                                                    clientContext,
                                                                    getTokenKey(clientContext.getSessionContext()));
        // One sender is shared by all child reporters of this composite.
        final QoSMetricEventSender commonSender = new QoSMetricEventSender(mEventManager, mConfig);

        final ContentManagementEventReporter contentManagementEventReporter =
                new ContentManagementEventReporter(mConfig, commonSender);
        contentManagementEventReporter.initialize(reporterContext);

        final LicenseAcquisitionEventReporter licenseAcquisitionEventReporter =
                new LicenseAcquisitionEventReporter(commonSender);
        licenseAcquisitionEventReporter.initialize(reporterContext);
        
        // Stays null for non-playback sessions, and the composite is then built with null in the
        // playback slot.
        PlaybackEventReporter simpleQoSEventReporter = null;
        if (clientContext.isPlayback()) {
            simpleQoSEventReporter = newSimpleQosEventReporter(reporterContext, commonSender);
        }
        // Logs the primitive session id next to the user watch session id so log lines can be
        // matched to reported events.
        PlayerDLog.logf("Primitive Session ID: %s, User Watch Session ID: %s",
                        reporterContext.getPrimitiveSessionId(),
                        clientContext.getUserWatchSessionId());

        return new CompositeSmoothStreamingEventReporter(simpleQoSEventReporter, contentManagementEventReporter, licenseAcquisitionEventReporter);
    }

    /**
     * Returns null when no account id is present, whatever the profile id is. For example,
     * {"accountDirectedId":"A1"} gives a TokenKey of ("A1", null). A null map fails at the first
     * get.
     */
    @Nullable
    private TokenKey getTokenKey(Map<String, String> sessionContext) {
        final String accountId = sessionContext.get(ACCOUNT_ID_KEY);
        final String profileId = sessionContext.get(PROFILE_ID_KEY);

        if (accountId == null) {
            return null;
        }

        return new TokenKey(accountId, profileId);
    }
}
