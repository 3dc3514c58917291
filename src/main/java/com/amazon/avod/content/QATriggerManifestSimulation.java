/*
 * QA test hook that turns a stale-manifest simulation on and off in response to Android intents
 * and to playback events. handleIntent reads an action ("enable" or "disable", any case) and an
 * asset name, and setIntentAction maps them onto three flags. The bus stored by setEventBus is
 * registered on enable and unregistered on disable; while registered, the two @Subscribe handlers
 * recompute the manifest-store flag after a CDN switch or a live-streaming restart.
 * shouldEnableManifestStore is true only when the config allows the simulation and that flag is
 * set, and the flags are read and written under mMutex.
 */
package com.amazon.avod.content;

import android.content.Intent;

import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.event.CdnSwitchedEvent;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.LiveStreamingRestartEvent;
import com.amazon.avod.qahooks.QATestFeature;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * QA hook that toggles the stale manifest simulation for CDN and origin failover.
 */
public class QATriggerManifestSimulation implements QATestFeature{

    private static final String ASSET_KEY = "asset";
    private static final String ACTION_KEY = "action";

    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";

    private static final String SINGLE_CDN = "singleCDN";
    private static final String MULTIPLE_CDN = "multipleCDN";
    private static final String SINGLE_ORIGIN = "singleOrigin";
    private static final String MULTIPLE_ORIGIN = "multipleOrigin";

    /**
     * Read once from SmoothStreamingPlaybackConfig when the instance is created; when false,
     * shouldEnableManifestStore returns false whatever the intents or events set.
     */
    private final boolean mIsStaleManifestSimulationEnabled;
    private final Object mMutex = new Object();
    private boolean mShouldEnableManifestStore = false;
    private boolean mShouldStopSimulationCdnFailOver;
    private boolean mShouldStopSimulationOriginFailOver;
    private ContentManagementEventBus mEventBus;

    private QATriggerManifestSimulation(final boolean isStaleManifestSimulationEnabled) {
        mIsStaleManifestSimulationEnabled = isStaleManifestSimulationEnabled;
    }

    /**
     * Singleton instance of {@code QATriggerManifestSimulation}.
     */
    public static synchronized QATriggerManifestSimulation getInstance() {
        // Creates the instance lazily; the synchronized method keeps two concurrent first callers
        // from building two instances.
        if (SingletonHolder.INSTANCE == null) {
            SingletonHolder.INSTANCE = new QATriggerManifestSimulation(SmoothStreamingPlaybackConfig.INSTANCE.isStaleManifestSimulationEnabled());
        }
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void handleIntent(final Intent intent) {
        synchronized (mMutex) {
            final String action = intent.getStringExtra(ACTION_KEY);
            final String assetName = intent.getStringExtra(ASSET_KEY);
            PlayerDLog.logf("QA hook received %s intent", action);
            if (action != null) {
                // Only the action is lower-cased (Locale.US), so "ENABLE" and "enable" both match;
                // the asset name is matched case-sensitively in setIntentAction. A null action is
                // logged and otherwise ignored.
                switch (action.toLowerCase(Locale.US)) {
                    case DISABLE:
                        setIntentAction(assetName, false);
                        break;
                    case ENABLE:
                        setIntentAction(assetName, true);
                        break;
                    default:
                        PlayerDLog.errorf("Unsupported intent action: %s", action);
                }
            }
        }
    }

    public void setIntentAction(final String assetName, final boolean shouldEnableManifestStore) {
        synchronized (mMutex) {
            mShouldEnableManifestStore = shouldEnableManifestStore;
            if (mShouldEnableManifestStore) {
                // Registers whatever bus setEventBus last stored; if none has been set yet,
                // registerEventBus skips the null and no events reach the handlers.
                registerEventBus(mEventBus);
                if (assetName != null) {
                    // Asset name to (stopCdn, stopOrigin): singleCDN gives (true, true),
                    // multipleCDN (false, true), singleOrigin (false, true), multipleOrigin
                    // (false, false). A null or unknown name leaves both flags unchanged while the
                    // store stays enabled.
                    switch (assetName) {
                        case SINGLE_CDN:
                            PlayerDLog.logf("Single CDN switched. QATriggerManifestSimulation %s stale manifest", ENABLE);
                            mShouldStopSimulationCdnFailOver = true;
                            mShouldStopSimulationOriginFailOver = true;

                            break;
                        case MULTIPLE_CDN:
                            PlayerDLog.logf("Multiple CDN switched. QATriggerManifestSimulation %s stale manifest", ENABLE);
                            mShouldStopSimulationCdnFailOver = false;
                            mShouldStopSimulationOriginFailOver = true;
                            break;
                        case SINGLE_ORIGIN:
                            PlayerDLog.logf("Single origin switched. QATriggerManifestSimulation %s stale manifest", ENABLE);
                            mShouldStopSimulationCdnFailOver = false;
                            mShouldStopSimulationOriginFailOver = true;
                            break;
                        case MULTIPLE_ORIGIN:
                            PlayerDLog.logf("Multiple origin switched. QATriggerManifestSimulation %s stale manifest", ENABLE);
                            mShouldStopSimulationCdnFailOver = false;
                            mShouldStopSimulationOriginFailOver = false;
                            break;
                        default:
                            PlayerDLog.errorf("Unsupported intent action: %s", assetName);
                            break;
                    }
                } else {
                    PlayerDLog.logf("QA Hook mShouldEnableManifestStore set to %s", mShouldEnableManifestStore);
                }
            } else {
                unregisterEventBus();
                // since it is disabled, stop simulating CDN and origin failover
                mShouldStopSimulationCdnFailOver = true;
                mShouldStopSimulationOriginFailOver = true;
            }
        }
    }

    public boolean shouldEnableManifestStore() {
        synchronized (mMutex) {
            return mIsStaleManifestSimulationEnabled && mShouldEnableManifestStore;
        }
    }

    public void registerEventBus(final ContentManagementEventBus eventBus) {
        if (eventBus != null) {
            eventBus.registerEventBusHandler(this);
        }
    }

    public void setEventBus(@Nonnull final ContentManagementEventBus eventBus) {
        Preconditions.checkNotNull(eventBus, "eventBus");
        synchronized (mMutex) {
            mEventBus = eventBus;
            // If origin failover simulation is still running (stopOrigin false, e.g. after
            // multipleOrigin), a newly set bus starts with the manifest store enabled; otherwise
            // it starts disabled. CDN failover simulation is marked stopped in both cases.
            if (!mShouldStopSimulationOriginFailOver) {
                // if multiple origin manifest switching
                mShouldStopSimulationCdnFailOver = true;
                mShouldEnableManifestStore = true;
            } else {
                // otherwise the manifest store starts disabled
                mShouldStopSimulationCdnFailOver = true;
                mShouldEnableManifestStore = false;
            }
        }
    }

    public void unregisterEventBus() {
        // Reads the field once so the null check and the call use the same reference; unlike the
        // other methods this one does not take mMutex itself.
        final ContentManagementEventBus eventBus = mEventBus;
        if (eventBus != null) {
            eventBus.unregisterEventBusHandler(this);
        }
    }

    @Subscribe
    public void handleCdnSwitchedEvent(@Nonnull final CdnSwitchedEvent event) {
        Preconditions.checkNotNull(event, "event");
        synchronized (mMutex) {
            // Example: after multipleCDN, stopCdn is false, so a CDN switch keeps the store
            // enabled; after singleCDN both flags are true, so the first CDN switch disables it.
            mShouldEnableManifestStore = !mShouldStopSimulationCdnFailOver || !mShouldStopSimulationOriginFailOver;
        }
    }

    @Subscribe
    public void handleLiveStreamingRestartEvent(@Nonnull final LiveStreamingRestartEvent event) {
        Preconditions.checkNotNull(event, "event");
        synchronized (mMutex) {
            // Only the origin flag matters here: after multipleOrigin a restart leaves the store
            // enabled, after any other asset it disables it.
            mShouldEnableManifestStore = !mShouldStopSimulationOriginFailOver;
        }
    }

    /**
     * Holds the lazily created instance; the field is not final because getInstance assigns it on
     * first use.
     */
    private static class SingletonHolder {
        private static QATriggerManifestSimulation INSTANCE;
    }
}
