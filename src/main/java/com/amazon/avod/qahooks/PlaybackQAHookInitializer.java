/*
 * Turns on playback QA hooks in two steps. First, initializeOverrides initializes the shared
 * playback QA settings with the context and the app-mode flag. Then initializeQAHooks checks the
 * app mode and the playback-hooks setting; if both allow it, it enables the automation receiver,
 * registers a map from action strings to feature classes, enables the test hooks and activates the
 * shared instance of each feature. The profiler is in the map but is activated only on request,
 * using a new instance built from the context.
 */
package com.amazon.avod.qahooks;

import android.content.Context;

import com.amazon.avod.content.QATriggerManifestSimulation;
import com.amazon.avod.content.qahook.QAHdcpOverride;
import com.amazon.avod.drm.QATriggerDrmLicensingFailure;
import com.amazon.avod.media.downloadservice.internal.QATriggerDrmLicenseRequestDelay;
import com.amazon.avod.media.downloadservice.internal.QATriggerPlaybackBuffer;
import com.amazon.avod.media.events.AloysiusEventHolder;
import com.amazon.avod.media.service.QATriggerManifestAcquisitionFailure;
import com.amazon.avod.media.service.QATriggerPRSError;
import com.amazon.avod.playback.player.QATriggerPlaybackFatal;
import com.amazon.avod.playback.sye.QATriggerSyePlayer;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Helper to initialize all QA Hooks settings.
 */
public class PlaybackQAHookInitializer {

    /**
     * Keys are action strings, and each maps to the feature class that handles it; the receiver
     * gets the whole map in one registration. Of the thirteen entries, twelve match the features
     * activated below, and the last is the profiler.
     */
    private static final ImmutableMap<String, Class<? extends QATestFeature>> PLAYBACK_FEATURE_ACTION_MAP =
        ImmutableMap.<String, Class<? extends QATestFeature>>builder()
            .put("com.amazon.avod.ALOYSIUS_EVENTS", AloysiusEventHolder.class)
            .put("com.amazon.avod.player.TRIGGER_BUFFER", QATriggerPlaybackBuffer.class)
            .put("com.amazon.avod.player.TRIGGER_FATAL", QATriggerPlaybackFatal.class)
            .put("com.amazon.avod.player.TRIGGER_PRS_ERROR", QATriggerPRSError.class)
            .put("com.amazon.avod.drm.TRIGGER_DRM_LICENSING_FAILURE",
                    QATriggerDrmLicensingFailure.class)
            .put("com.amazon.avod.drm.TRIGGER_DRM_LICENSE_REQUEST_DELAY",
                    QATriggerDrmLicenseRequestDelay.class)
            .put("com.amazon.avod.player.TRIGGER_MANIFEST_ACQUISITION_FAILURE",
                    QATriggerManifestAcquisitionFailure.class)
            .put("com.amazon.avod.FAIL_OVER", QAFailoverFeature.class)
            .put("com.amazon.avod.PROFILER", QAProfilerFeature.class)
            .put("com.amazon.avod.SYE_PLAYER", QATriggerSyePlayer.class)
            .put("com.amazon.avod.TRIGGER_MANIFEST_SIMULATION", QATriggerManifestSimulation.class)
            .put("com.amazon.avod.HDCP_OVERRIDE", QAHdcpOverride.class)
            .put("com.amazon.avod.TRIGGER_LIVE_EVENT_END", QATriggerLiveEventEndFeature.class)
            .build();

    // We only support QA overrides in application modes that explicitly support it.
    private final boolean mIsConfigurationAllowed =
        QaSettings.getInstance().getAppMode().supportsQa();

    /**
     * The settings instance shared by both entry points: initializeOverrides initializes it, and
     * initializeQAHooks reads its playback-hooks flag.
     */
    private final PlaybackQASettings mPlaybackQASettings = PlaybackQASettings.getInstance();

    private static class SingletonHolder {
        private static final PlaybackQAHookInitializer INSTANCE = new PlaybackQAHookInitializer();
    }

    /**
     * The singleton instance.
     */
    public static PlaybackQAHookInitializer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PlaybackQAHookInitializer() {
    }

    /**
     * Initialize preferences for QA Hooks settings once so they can be used by any components that
     * are set up.
     * @param context Used to load the QA Hooks override settings.
     */
    public void initializeOverrides(@Nonnull final Context context) {
        // Passes the app-mode flag along with the context, so the settings know whether QA
        // configuration is allowed.
        mPlaybackQASettings.initialize(mIsConfigurationAllowed, context);
    }

    /**
     * Sets up QA Hooks if allowed by settings.
     *
     * @param context Android context
     */
    public void initializeQAHooks(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        // Delegates with the profiler turned off.
        initializeQAHooks(context, false);
    }

    /**
     * Sets up QA Hooks if allowed by settings.
     *
     * @param context Android context
     * @param enableProfiler whether to also activate the profiler feature
     */
    public void initializeQAHooks(@Nonnull final Context context,
                                  final boolean enableProfiler) {
        Preconditions.checkNotNull(context, "context");
        // Both the app-mode gate and the playback-hooks setting must hold; otherwise nothing is
        // enabled or registered. The gate was fixed when the singleton was built.
        if (!(mIsConfigurationAllowed && mPlaybackQASettings.isPlaybackQAHooksEnabled())) {
            return;
        }

        // The receiver is enabled and given the action map before any feature is activated.
        final QAAutomationReceiver qaReceiver = QAAutomationReceiver.getInstance();
        qaReceiver.setEnabled(true);
        qaReceiver.registerFeatureActions(PLAYBACK_FEATURE_ACTION_MAP);

        // Turns on the static switch on the hooks class before fetching its instance and
        // activating features.
        QAAutomationTestHooks.setEnabled(true);

        final QAAutomationTestHooks automationTestHooks = QAAutomationTestHooks.getInstance();
        // Features come from their INSTANCE fields or getInstance, so repeated calls pass the same
        // objects again.
        automationTestHooks.activateFeature(AloysiusEventHolder.INSTANCE);
        automationTestHooks.activateFeature(QATriggerPlaybackBuffer.getInstance());
        automationTestHooks.activateFeature(QATriggerPlaybackFatal.getInstance());
        automationTestHooks.activateFeature(QATriggerPRSError.getInstance());
        automationTestHooks.activateFeature(QATriggerDrmLicensingFailure.getInstance());
        automationTestHooks.activateFeature(QATriggerDrmLicenseRequestDelay.INSTANCE);
        automationTestHooks.activateFeature(QATriggerManifestAcquisitionFailure.getInstance());
        automationTestHooks.activateFeature(QAFailoverFeature.getInstance());
        automationTestHooks.activateFeature(QATriggerSyePlayer.getInstance());
        automationTestHooks.activateFeature(QATriggerManifestSimulation.getInstance());
        automationTestHooks.activateFeature(QAHdcpOverride.INSTANCE);
        automationTestHooks.activateFeature(QATriggerLiveEventEndFeature.INSTANCE);

        // The profiler is the only feature created per call; each call with the flag set builds a
        // new one from the given context.
        if (enableProfiler) {
            automationTestHooks.activateFeature(new QAProfilerFeature(context));
        }
    }
}
