/*
 * Decides when the event-reporting stack is bootstrapped, based on network access and a config
 * switch. When there is no full network access, initialize() registers a connectivity listener and
 * returns; that listener calls initialize() again on a wifi or WAN connect until the latch reports
 * initialized. When bootstrap at app start is configured, initialize() starts a 30-second latch,
 * bootstraps the loader and the four reporters if Aloysius is enabled, completes the latch and
 * drops the listener. The getters hand out reporters only once the latch is initialized, while
 * updateMediaEventContext pushes a context to all four reporters at any time.
 */
package com.amazon.avod.media.aloysius;

import com.amazon.avod.connectivity.ConnectionEventListener;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.events.AloysiusBootstrapLoader;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventDispatcher;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDownloadReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInterfaceReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInterfaceReporterImpl;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusRemoteReporter;
import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Initializes Aloysius if the status of the Aloysius config switch is enabled.
 */
public class AloysiusInitializer {
    // Maximum amount of time to wait for the bootstrap operation to complete before aborting.
    private static final int MAX_ALOYSIUS_INITIALIZATION_TIME_ALLOWED_IN_SECONDS = 30;

    /**
     * The four reporters are created once per initializer and are shared by initialize(), the
     * context update and the getters.
     */
    private final AloysiusBootstrapLoader mAloysiusBootstrapLoader;
    private final AloysiusConfig mAloysiusConfig;
    private final AloysiusInterfaceReporter mAloysiusInterfaceReporter;
    private final AloysiusInteractionReporter mAloysiusInteractionReporter;
    private final AloysiusRemoteReporter mAloysiusRemoteReporter;
    private final AloysiusDownloadReporter mAloysiusDownloadReporter;
    /**
     * Built by the field initializer of the six-argument constructor; the nine-argument
     * constructor replaces it afterwards.
     */
    private InitializationLatch mInitializationLatch = new InitializationLatch(this);
    /**
     * Non-null only while initialize() is waiting for network access; it is cleared after a
     * bootstrap that completes the latch.
     */
    private AloysiusConnectionEventListener mConnectionEventListener;

    /**
     * Injection entry point: builds the four reporters on the given queue and takes the config
     * singleton.
     */
    @Inject
    public AloysiusInitializer(@Nonnull final AloysiusBootstrapLoader aloysiusBootstrapLoader,
                               @Nonnull final MediaEventQueue eventQueue) {
        // The reporter factories are static because they run in the argument list of this(...),
        // before an instance exists.
        this(aloysiusBootstrapLoader,
             AloysiusConfig.getInstance(),
             createAloysiusInterfaceReporter(eventQueue),
             createAloysiusInteractionReporter(eventQueue),
             createAloysiusRemoteReporter(eventQueue),
             createAloysiusDownloadReporter(eventQueue));
    }

    /**
     * Lets callers supply their own latch and reporters, for example a latch whose state they
     * control.
     */
    public AloysiusInitializer(@Nonnull final AloysiusBootstrapLoader aloysiusBootstrapLoader,
                        @Nonnull final MediaEventDispatcher eventDispatcher,
                        @Nonnull final MediaEventQueue eventQueue,
                        @Nonnull final AloysiusConfig aloysiusConfig,
                        @Nonnull final AloysiusInterfaceReporter aloysiusInterfaceReporter,
                        @Nonnull final AloysiusInteractionReporter aloysiusInteractionReporter,
                        @Nonnull final AloysiusRemoteReporter aloysiusRemoteReporter,
                        @Nonnull final AloysiusDownloadReporter aloysiusDownloadReporter,
                        @Nonnull final InitializationLatch initializationLatch) {
        this(aloysiusBootstrapLoader,
             aloysiusConfig,
             aloysiusInterfaceReporter,
             aloysiusInteractionReporter,
             aloysiusRemoteReporter,
             aloysiusDownloadReporter);

        // Assigned after delegation because a Java constructor must call this(...) first; this
        // overwrites the latch made by the field initializer.
        mInitializationLatch = Preconditions.checkNotNull(initializationLatch, "initializationLatch");
    }

    /**
     * Every collaborator is required; a null fails fast with a NullPointerException carrying the
     * parameter name.
     */
    public AloysiusInitializer(@Nonnull final AloysiusBootstrapLoader aloysiusBootstrapLoader,
                               @Nonnull final AloysiusConfig aloysiusConfig,
                               @Nonnull final AloysiusInterfaceReporter aloysiusInterfaceReporter,
                               @Nonnull final AloysiusInteractionReporter aloysiusInteractionReporter,
                               @Nonnull final AloysiusRemoteReporter aloysiusRemoteReporter,
                               @Nonnull final AloysiusDownloadReporter aloysiusDownloadReporter) {
        mAloysiusBootstrapLoader = Preconditions.checkNotNull(aloysiusBootstrapLoader, "aloysiusBootstrapLoader");
        mAloysiusConfig = Preconditions.checkNotNull(aloysiusConfig, "aloysiusConfig");
        mAloysiusInterfaceReporter = Preconditions.checkNotNull(aloysiusInterfaceReporter, "aloysiusInterfaceReporter");
        mAloysiusInteractionReporter = Preconditions
                .checkNotNull(aloysiusInteractionReporter, "aloysiusInteractionReporter");
        mAloysiusRemoteReporter = Preconditions.checkNotNull(aloysiusRemoteReporter, "aloysiusRemoteReporter");
        mAloysiusDownloadReporter = Preconditions.checkNotNull(aloysiusDownloadReporter, "aloysiusDownloadReporter");
    }

    /**
     * Initialize Aloysius.
     */
    public void initialize() {
        // Without full access the latch is never started, so every getter returns absent until a
        // later call gets past this check.
        if (!NetworkConnectionManager.getInstance().getCachedNetworkInfo().hasFullNetworkAccess()) {
            // Wait for network availability (wan/wifi) before bootstrapping
            mConnectionEventListener = new AloysiusConnectionEventListener(this, mInitializationLatch);
            NetworkConnectionManager.getInstance().registerListener(mConnectionEventListener);
            return;
        }

        // When false, initialize() does nothing further: the latch never completes and the getters
        // stay absent.
        if (mAloysiusConfig.shouldBootstrapAtAppStart()) {
            // The latch is started and completed whether or not Aloysius is enabled, so with the
            // switch off the getters still return the reporters, whose initialize() was never
            // called.
            mInitializationLatch.start(MAX_ALOYSIUS_INITIALIZATION_TIME_ALLOWED_IN_SECONDS, TimeUnit.SECONDS);
            if (mAloysiusConfig.isAloysiusEnabled()) {
                // The loader is bootstrapped before any reporter, and the reporters follow in a
                // fixed order: interface, interaction, remote, download.
                mAloysiusBootstrapLoader.initialize();

                // Collected under the common MediaEventReporter type so that one loop can
                // initialize all four.
                final List<MediaEventReporter> allReporters = Lists.newArrayList();
                allReporters.add(mAloysiusInterfaceReporter);
                allReporters.add(mAloysiusInteractionReporter);
                allReporters.add(mAloysiusRemoteReporter);
                allReporters.add(mAloysiusDownloadReporter);

                for (final MediaEventReporter reporter : allReporters) {
                    reporter.initialize();
                }
            }
            mInitializationLatch.complete();

            // No longer need to listen for connection changes
            if (mConnectionEventListener != null) {
                // Unregistering stops later connectivity events from reaching the listener;
                // clearing the field keeps a later initialize() from unregistering it twice.
                NetworkConnectionManager.getInstance().unregisterListener(mConnectionEventListener);
                mConnectionEventListener = null;
            }
        }
    }

    /**
     * Update Aloysius context information.
     */
    public void updateMediaEventContext(@Nonnull final MediaEventContext mediaEventContext) {
        // There is no latch check, so the context also reaches reporters that are not yet
        // initialized.
        mAloysiusInterfaceReporter.setMediaEventContext(mediaEventContext);
        mAloysiusInteractionReporter.setMediaEventContext(mediaEventContext);
        mAloysiusRemoteReporter.setMediaEventContext(mediaEventContext);
        mAloysiusDownloadReporter.setMediaEventContext(mediaEventContext);
    }

    /**
     * @return The {@link AloysiusInterfaceReporter}, absent if not initialized.
     */
    @Nonnull
    public Optional<AloysiusInterfaceReporter> getAloysiusInterfaceReporter() {
        // Both conditions are needed: a completed latch alone is not enough if the config no
        // longer asks for bootstrap at app start.
        if (mAloysiusConfig.shouldBootstrapAtAppStart() && mInitializationLatch.isInitialized()) {
            return Optional.of(mAloysiusInterfaceReporter);
        }
        return Optional.absent();
    }

    /**
     * @return The {@link AloysiusInteractionReporter}, absent if not initialized.
     */
    @Nonnull
    public Optional<AloysiusInteractionReporter> getAloysiusInteractionReporter() {
        if (mAloysiusConfig.shouldBootstrapAtAppStart() && mInitializationLatch.isInitialized()) {
            return Optional.of(mAloysiusInteractionReporter);
        }
        return Optional.absent();
    }

    /**
     * @return The {@link AloysiusRemoteReporter}, absent if not initialized.
     */
    @Nonnull
    public Optional<AloysiusRemoteReporter> getAloysiusRemoteReporter() {
        if (mAloysiusConfig.shouldBootstrapAtAppStart() && mInitializationLatch.isInitialized()) {
            return Optional.of(mAloysiusRemoteReporter);
        }
        return Optional.absent();
    }

    @Nonnull
    public Optional<AloysiusDownloadReporter> getAloysiusDownloadReporter() {
        if (mAloysiusConfig.shouldBootstrapAtAppStart() && mInitializationLatch.isInitialized()) {
            return Optional.of(mAloysiusDownloadReporter);
        }
        return Optional.absent();
    }

    @Nonnull
    private static AloysiusInterfaceReporter createAloysiusInterfaceReporter(@Nonnull final MediaEventQueue eventQueue) {
        // The reporter gets the shared event queue and a true flag.
        return new AloysiusInterfaceReporterImpl(eventQueue, true);
    }

    @Nonnull
    private static AloysiusInteractionReporter createAloysiusInteractionReporter(@Nonnull final MediaEventQueue eventQueue) {
        // The second constructor argument is passed as null.
        return new AloysiusInteractionReporter(eventQueue, null);
    }

    @Nonnull
    private static AloysiusRemoteReporter createAloysiusRemoteReporter(@Nonnull final MediaEventQueue eventQueue) {
        return new AloysiusRemoteReporter(eventQueue);
    }

    @Nonnull
    private static AloysiusDownloadReporter createAloysiusDownloadReporter(@Nonnull final MediaEventQueue eventQueue) {
        return new AloysiusDownloadReporter(eventQueue);
    }

    /**
     * This class listens for connectivity events and then initializes Aloysius if it has not been initialized.
     */
    private static class AloysiusConnectionEventListener extends ConnectionEventListener {
        /**
         * Holds the initializer to re-run and the latch that initializer uses, so the listener can
         * tell whether a bootstrap has already completed.
         */
        private AloysiusInitializer mInitializer;
        private InitializationLatch mInitializationLatch;

        AloysiusConnectionEventListener(@Nonnull final AloysiusInitializer initializer,
                                        @Nonnull final InitializationLatch initializationLatch) {
            mInitializer = Preconditions.checkNotNull(initializer, "initializer");
            mInitializationLatch = Preconditions.checkNotNull(initializationLatch, "initializationLatch");
        }

        @Override
        protected void onWifiConnected() {
            initializeIfNecessary();
        }

        @Override
        protected void onWanConnected() {
            initializeIfNecessary();
        }

        private void initializeIfNecessary() {
            // Guards against repeated connect events: once the latch is initialized, further wifi
            // or WAN connects are ignored.
            if (!mInitializationLatch.isInitialized()) {
                mInitializer.initialize();
            }
        }

        /**
         * The listener stays registered across disconnects, so a later reconnect can still trigger
         * initialize().
         */
        @Override
        protected void onDisconnected() {
            // don't need to do anything special when disconnected
        }
    }
}
