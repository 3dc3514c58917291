package com.amazon.avod.playback.event.playback;

import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event signaling that the heuristic treatment of the session has changed.
 */
public class HeuristicTreatmentUpdateEvent {
    /**
     * These keys look up values in the raw settings map. A missing key makes the matching getter
     * return null.
     */
    private static final String HEURISTIC_POLICY_ID_KEY = "metadata_heuristicProfileId";
    private static final String CLASSIFIER_NAME_KEY = "metadata_classifierName";
    private static final String RAW_CLUSTER_LEVEL_KEY = "metadata_clusterLabel";
    private static final String API_CALL_TYPE_KEY = "metadata_apiCallType";
    private static final String DELAY_BEHIND_LIVE_KEY = "buffer_delayBehindLiveHeadSeconds";
    private static final String CLUSTER_MODEL_VERSION_KEY = "metadata_clusterModelVersion";
    private static final String MEGA_CLUSTER_LABEL_KEY = "metadata_megaClusterLabel";
    private static final String TREATMENT_NAME_KEY = "metadata_treatmentName";

    /** Raw settings info. */
    @Nonnull
    private final Map<String, String> mPlaybackSettings;

    /** See {@link Heuristics#getSettingsId()}. */
    private final String mSettingsId;

    /** See {@link Heuristics#getAlgorithm()}. */
    private final String mAlgorithm;

    /** See {@link Heuristics#getProfileId()}. */
    private final String mProfileId;

    /** See {@link Heuristics#getOrchestratorTreatmentName()}. */
    private final String mOrchestratorTreatmentName;

    /**
     * Both heuristics and its getAlgorithm() result are dereferenced here, so neither may be null.
     * No null check runs first, so a null fails with a bare NullPointerException.
     */
    public HeuristicTreatmentUpdateEvent(@Nonnull final Map<String, String> playbackSettings,
                                         @Nonnull final Heuristics heuristics)
    {
        this(playbackSettings,
             heuristics.getSettingsId(),
             heuristics.getAlgorithm().toString(),
             heuristics.getProfileId(),
             heuristics.getOrchestratorTreatmentName());
    }

    /**
     * Creates the event.
     *
     * @param playbackSettings Raw settings info.
     * @param settingsId See {@link Heuristics#getSettingsId()}.
     * @param algorithm See {@link Heuristics#getAlgorithm()}.
     * @param profileId See {@link Heuristics#getProfileId()}.
     * @param orchestratorTreatmentName See {@link Heuristics#getOrchestratorTreatmentName()}.
     */
    public HeuristicTreatmentUpdateEvent(
        @Nonnull final Map<String, String> playbackSettings,
        @Nullable final String settingsId,
        @Nullable final String algorithm,
        @Nonnull final String profileId,
        @Nullable final String orchestratorTreatmentName)
    {
        // The map is kept by reference rather than copied, so getters read it at call time.
        mPlaybackSettings = Preconditions.checkNotNull(playbackSettings, "playbackSettings");
        mSettingsId = settingsId;
        mAlgorithm = algorithm;
        // The profile ID is the only required scalar; settings ID, algorithm and treatment name
        // may be null.
        mProfileId = Preconditions.checkNotNull(profileId, "profileId");
        mOrchestratorTreatmentName = orchestratorTreatmentName;

    }

    /**
     * @return Returns the heuristic settings ID; or {@code null} if none was set.
     */
    @Nullable
    public String getHeuristicsSettingsId() {
        return mSettingsId;
    }

    /**
     * This value comes from the settings map, not from the separate orchestrator treatment name.
     */
    @Nullable
    public String getTreatmentName() {
        return mPlaybackSettings.get(TREATMENT_NAME_KEY);
    }

    /**
     * @return Returns the heuristic algorithm used; or {@code null} if none was set.
     */
    @Nullable
    public String getHeuristicAlgorithm() {
        return mAlgorithm;
    }

    /**
     * @return Raw representation of the cluster level from the playback settings.
     */
    @Nullable
    public String getRawClusterLevel() {
        return mPlaybackSettings.get(RAW_CLUSTER_LEVEL_KEY);
    }

    /**
     * @return API call type identifier
     */
    @Nullable
    public String getApiCallType() {
        return mPlaybackSettings.get(API_CALL_TYPE_KEY);
    }

    /**
     * @return Classifier name
     */
    @Nullable
    public String getClassifierName() {
        return mPlaybackSettings.get(CLASSIFIER_NAME_KEY);
    }

    /**
     * @return Returns the heuristic profile ID from the playback settings; or {@code null} if
     *         absent.
     */
    @Nullable
    public String getHeuristicPolicyId() {
        // The value comes from the settings map, not from getHeuristicProfileId(), so the two can
        // differ.
        return mPlaybackSettings.get(HEURISTIC_POLICY_ID_KEY);
    }

    /**
     * @return Number of seconds behind the live head; or {@code null} if absent or not a number.
     */
    @Nullable
    public Integer getDelayBehindLive() {
        // Integer.valueOf throws NumberFormatException for a missing key (null) as well as for bad
        // text. So "30" gives 30, while "12.5", "" or an absent key give null.
        try {
            return Integer.valueOf(mPlaybackSettings.get(DELAY_BEHIND_LIVE_KEY));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return Version of the cluster model used in generating the cluster level.
     */
    @Nullable
    public String getClusterModelVersion() {
        return mPlaybackSettings.get(CLUSTER_MODEL_VERSION_KEY);
    }

    /**
     * @return Mega cluster label.
     */
    @Nullable
    public String getMegaClusterLabel() {
        return mPlaybackSettings.get(MEGA_CLUSTER_LABEL_KEY);
    }

    /**
     * Returns the profile ID used for this event.
     */
    @Nonnull
    public String getHeuristicProfileId() {
        return mProfileId;
    }

    /**
     * See {@link Heuristics#getOrchestratorTreatmentName()}.
     *
     * @return Returns the orchestrator's representation of the treatment name; or {@code null}.
     */
    @Nullable
    public String getOrchestratorTreatmentName() {
        return mOrchestratorTreatmentName;
    }
}
