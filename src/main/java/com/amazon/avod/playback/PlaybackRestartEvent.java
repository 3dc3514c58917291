package com.amazon.avod.playback;

import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.support.PlayerStackFailover;
import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Playback-related event that carries information about the restart that occurred.
 */
public class PlaybackRestartEvent extends PlaybackEvent {
    /**
     * Reasons a playback restart can be requested. Each constant carries a retry limit. The ones
     * declared with (2) are capped at two attempts, and all others default to Integer.MAX_VALUE,
     * which leaves them effectively uncapped.
     */
    public enum PlaybackRestartType {
        /** Player restart event due to audio track change (during chapter transition between content or while video is playing). */
        AUDIO_TRACK_CHANGE,

        /** Player restart event due to Live streaming stream's origin failover. */
        LIVE_ORIGIN_FAILOVER,

        /** Restart due to rotating a HLS key for live streams that need fragments to be decrypted with different key each time. */
        LIVE_KEY_ROTATION,

        /** Restart due to the need to switch to a different audio adaptation set that is not buffered. */
        AUDIO_ADAPTATION_RESTART_BUFFER,

        /** Restart to seek the workflow due to the need to switch to a different audio adaptation set that is not buffered. */
        AUDIO_ADAPTATION_RESTART_SEEK,

        /** Restart due to renderer's stalledness. */
        RENDERER_DECODER_STALLED(2),

        /** Restart due to playback encounter corrupted fragment(s). */
        PLAYER_CORRUPT_FRAGMENT,

        /** Restart due to audio format change */
        AUDIO_FORMAT_CHANGE,

        /** Restart due to audio track died in the MediaPlayer */
        AUDIOTRACK_DIED_RESTART_PLAYER(2),

        /** Restart due to failure to pull down the manifest after media expiry or stream expiry. */
        MANIFEST_DOWNLOAD_FAILED,

        /** Restart due to audio track change where the newly chosen adaptation set is also in some different audio format. */
        AUDIO_TRACK_AND_AUDIO_FORMAT_CHANGE,

        /** Restart due to falling back from HFR to SFR */
        SFR_FALLBACK,

        /** Restart due to falling back from a non-default HFR level to a lower one */
        HFR_DYNAMIC_CAPPING,

        /** Playback restart triggered because playback is at risk due to a low level player performance issue */
        AUTO_EVAL_CANARY_FAILED,

        /** Playback restart triggered because playback is at risk due to a legacy player performance issue */
        AUTO_EVAL_POOR_PLAYER_PERFORMANCE,

        /** Triggered to do a playback failover where we switch between player stack */
        PLAYER_STACK_FAILOVER,

        /** Playback restart triggered by down grading from UHD to HD*/
        PLAYER_UHD_DOWNGRADE,

        /** Playback restart triggered by the lease mismatching during instant playback handoff */
        PLAYER_SESSION_HANDOFF_MISMATCHING,

        /** Restart due to dolby or tunneled audiotrack initialization failure */
        AUDIOTRACK_DOLBY_OR_TUNNELED_INITIALIZE_FAILED_RESTART_PLAYER(2),

        /** Restart due to renderer's surface being destroyed. */
        RENDERER_SURFACE_DESTROYED_MIDSTREAM,

        /** Playback restart triggered by EdgeDeliveryTokenExchange if the refresh token is expired */
        EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED,
        ;
        /**
         * Fixed per constant and shared by every event of that type; read through getRetryLimit.
         */
        private final int mRetryLimit;

        PlaybackRestartType() {
            // Integer.MAX_VALUE is the no-cap default. Callers counting attempts should compare
            // against it rather than add to it, since MAX_VALUE + 1 overflows to a negative
            // number.
            this(Integer.MAX_VALUE);
        }

        PlaybackRestartType(final int retryLimit) {
            mRetryLimit = retryLimit;
        }

        /**
         * @return the maximum number of times this restart type should be
         *         performed.
         */
        public int getRetryLimit() {
            return mRetryLimit;
        }
    }
    
    /**
     * Sentinel for "no time applies". The getters document -1 for this case, so callers must check
     * for it before treating a value as a position.
     */
    private static final long INVALID_RESTART_TIME_MILLIS = -1;
    /**
     * Lower bound accepted for key rotation times, and also the fixed zero time handed to the
     * PlaybackEvent base.
     */
    private static final long MIN_RESTART_TIME_MILLIS = 0;
    
    /**
     * Names passed to ReportableString together with the "Unknown" fallback. When a name in
     * getTypeString changes, keep the spelling here in step with it.
     */
    private static final ImmutableSet<String> RESTART_TYPES_SAFELIST = ImmutableSet.of(
            "AudioTrackChange",
            "LiveRestartOnOriginFailover",
            "LiveKeyRotation",
            "AudioAdaptationSetChange-Seek",
            "AudioAdaptationSetChange-Buffer",
            "RendererDecoderStalledRestart",
            "PlayerCorruptFragmentRestart",
            "AudioFormatChange",
            "PlaybackAudioTrackDiedRestart",
            "PlaybackAudioTrackDolbyOrTunneledInitializeFailureRestart",
            "PlaybackRendererSurfaceDestroyedMidstreamRestart",
            "LiveManifestDownloadFailedRestart",
            "PlayerPerfEvaluatorSFRFallback",
            "PlayerPerfEvaluatorHFRDynamicCapping",
            "AudioTrackAndFormatChange",
            "PlayerAutoEvalCanaryFailed",
            "PlayerAutoEvalPoorPlayerPerformance",
            "PlayerUhdDowngrade",
            "PlayerSessionHandoffMismatching",
            "PlayerStackFailover", 
            "EdgeDeliveryTokenExchangeRefreshTokenExpired"
    );

    private final PlaybackRestartType mType;
    /**
     * -1 when the factory has no pre-restart position. Several factories store the same value here
     * and in mRestartTimeMillis.
     */
    private final long mTimeBeforeRestartMillis;
    private final long mRestartTimeMillis;
    private final String mLanguageCode;
    private final String mContentUrlSetId;
    private final AudioVideoUrls mAudioVideoUrls;
    /**
     * Always true for stack failover, poor performance and handoff mismatch events; for origin
     * failover it is whatever the caller passes.
     */
    private final boolean mOverridePreviousRestart;
    private final String mContentSessionUUID;
    private final String mMessage;
    private final PlayerStackFailover mPlayerStackFailover;
    private final MediaException mPlayerStackFailoverCause;
    /**
     * True only for origin failover, key rotation, SFR fallback, UHD downgrade, canary, stack
     * failover, poor performance and handoff mismatch events.
     */
    private final boolean mShouldIgnoreOfflineKeyId;

    /**
     * Instances come only from the static factories below, which fix which optional fields are set
     * for each type. The type is the only argument checked here.
     */
    private PlaybackRestartEvent(@Nonnull final PlaybackRestartType restartType,
                                 final long timeBeforeRestartMillis,
                                 final long restartTimeMillis,
                                 @Nullable final String languageCode,
                                 @Nullable final String contentUrlSetId,
                                 @Nullable final AudioVideoUrls audioVideoUrls,
                                 final boolean overridePreviousRestart,
                                 @Nullable final String contentSessionUUID,
                                 @Nullable final String message,
                                 @Nullable final PlayerStackFailover playerStackFailover,
                                 @Nullable final MediaException playerStackfailoverCause,
                                 final boolean shouldIgnoreOfflineKeyId) {
        // The base event time is always zero. The restart-related times live in the fields below,
        // not in the PlaybackEvent time.
        super(TimeSpan.fromMilliseconds(MIN_RESTART_TIME_MILLIS));
        mType = Preconditions.checkNotNull(restartType, "type");
        mTimeBeforeRestartMillis = timeBeforeRestartMillis;
        mRestartTimeMillis = restartTimeMillis;
        mLanguageCode = languageCode;
        mContentUrlSetId = contentUrlSetId;
        mAudioVideoUrls = audioVideoUrls;
        mOverridePreviousRestart = overridePreviousRestart;
        mContentSessionUUID = contentSessionUUID;
        mMessage = message;
        mPlayerStackFailover = playerStackFailover;
        mPlayerStackFailoverCause = playerStackfailoverCause;
        mShouldIgnoreOfflineKeyId = shouldIgnoreOfflineKeyId;
    }

    /**
     * Creates an instance of {@link PlaybackRestartEvent} originating from live
     * streaming Origin Failover event.
     */
    public static PlaybackRestartEvent newLiveOriginFailoverEvent() {
        // Shorthand with no url set, urls, session id or message, restart time -1 and no override.
        return newLiveOriginFailoverEvent(null, null, INVALID_RESTART_TIME_MILLIS, false, null, null);
    }

    /**
     * Creates an instance of {@link PlaybackRestartEvent} originating from live
     * streaming Origin Failover event.
     */
    public static PlaybackRestartEvent newLiveOriginFailoverEvent(
            @Nullable final String contentUrlSetId,
            @Nullable final AudioVideoUrls audioVideoUrls,
            final long restartTimeMillis,
            final boolean overridePreviousRestart,
            @Nullable final String contentSessionUUID,
            @Nullable final String message
    ) {
        // Origin failover never sets a language or a time before restart, and always sets
        // shouldIgnoreOfflineKeyId.
        return new PlaybackRestartEvent(PlaybackRestartType.LIVE_ORIGIN_FAILOVER,
                INVALID_RESTART_TIME_MILLIS, restartTimeMillis, null, contentUrlSetId, audioVideoUrls, overridePreviousRestart, contentSessionUUID, message, null, null, true);
    }

    /**
     * Creates an instance of {@link PlaybackRestartEvent} originating from live
     * streaming key rotation event.
     *
     * @param restartTimeMillis
     *            The time of the key change that is causing the restart.
     */
    public static PlaybackRestartEvent newLiveKeyRotationEvent(final long restartTimeMillis) {
        // 0 is accepted, while the -1 sentinel or any other negative value throws
        // IllegalArgumentException.
        Preconditions.checkArgument(restartTimeMillis >= MIN_RESTART_TIME_MILLIS,
                "restartTimeMillis must be non-negative.");
        return new PlaybackRestartEvent(PlaybackRestartType.LIVE_KEY_ROTATION,
                INVALID_RESTART_TIME_MILLIS, restartTimeMillis, null, null, null, false, null, null, null, null, true);
    }

    /**
     * Creates an instance of {@link PlaybackRestartEvent} originating from change
     * in audio track.
     *
     * @param languageCode The language code of the audio track that is being changed to.
     */
    public static PlaybackRestartEvent newAudioTrackChangeEvent(@Nonnull final String languageCode) {
        // A null language code fails here with NullPointerException rather than being stored.
        Preconditions.checkNotNull(languageCode, "languageCode");
        return new PlaybackRestartEvent(PlaybackRestartType.AUDIO_TRACK_CHANGE,
                INVALID_RESTART_TIME_MILLIS, INVALID_RESTART_TIME_MILLIS, languageCode, null, null, false, null, null, null, null, false);
    }

    /**
     * Creates an instance of {@link PlaybackRestartEvent} originating from change in audio track.
     * Either a language code or {@link AudioVideoUrls} must be given.
     */
    public static PlaybackRestartEvent newAudioChangeEvent(@Nonnull final PlaybackRestartType type, final String languageCode,
                                                           @Nullable final AudioVideoUrls audioVideoUrls) {
        // Throws IllegalStateException, not IllegalArgumentException, when both are null. Either
        // one alone is enough, and both may be set.
        Preconditions.checkState(languageCode != null || audioVideoUrls != null,
                "Must pass either a language code or audioVideoUrls");
        // Any PlaybackRestartType is accepted here, not only audio ones; a null type is rejected
        // by the constructor.
        return new PlaybackRestartEvent(type, INVALID_RESTART_TIME_MILLIS,
                INVALID_RESTART_TIME_MILLIS, languageCode, null, audioVideoUrls, false, null, null, null, null, false);
    }

    /**
     * Creates an instance of {@link PlaybackRestartEvent} warning of a restart due to the renderer decoder being stalled.
     * @param timeBeforeRestartMillis The last evaluated time by playback renderer before it gets stuck.
     * @param message The information about the stuckiness
     */
    public static PlaybackRestartEvent newRendererDecoderStalledRestartEvent(final long timeBeforeRestartMillis, @Nullable final String message) {
        // Only the pre-restart time is recorded and the restart time stays -1. This type is capped
        // at two retries.
        return new PlaybackRestartEvent(PlaybackRestartType.RENDERER_DECODER_STALLED,
                timeBeforeRestartMillis, INVALID_RESTART_TIME_MILLIS, null, null, null, false, null, message, null, null, false);
    }
    /**
     * Creates an instance of {@link PlaybackRestartEvent} warning of a restart due to a corrupt fragment.
     * @param timeMillis The time when playback encounters corrupt frame and start playing again.
     * @param message The information about the corrupt fragment
     */
    public static PlaybackRestartEvent newPlayerCorruptedFragmentRestartEvent(final long timeMillis, final String message) {
        // The same time fills both time fields, so getRestartTimeMillis and
        // getTimeBeforeRestartMillis return equal values.
        return new PlaybackRestartEvent(PlaybackRestartType.PLAYER_CORRUPT_FRAGMENT,
                timeMillis, timeMillis, null, null, null, false, null, message, null, null, false);
    }

    /**
     * Creates an instance of {@link PlaybackRestartEvent} warning of a restart due to audio adaptation set change needed requiring
     * a re-buffer. This is for cases when customers are seeking
     */
    public static PlaybackRestartEvent newAudioAdaptationSetSeekRestartEvent(final long timeBeforeRestartMillis) {
        // Only the pre-restart position is set; the restart time is -1.
        return new PlaybackRestartEvent(PlaybackRestartType.AUDIO_ADAPTATION_RESTART_SEEK,
                timeBeforeRestartMillis, INVALID_RESTART_TIME_MILLIS, null, null, null, false, null, null, null, null, false);
    }

    /**
     * Creates an instance of {@link PlaybackRestartEvent} warning of a restart due to audio adaptation set change needed requiring
     * a re-buffer. This is for cases when the player is buffered
     */
    public static PlaybackRestartEvent newAudioAdaptationSetBufferRestartEvent() {
        // Carries no times, language or urls; the type alone identifies it.
        return new PlaybackRestartEvent(PlaybackRestartType.AUDIO_ADAPTATION_RESTART_BUFFER,
                INVALID_RESTART_TIME_MILLIS, INVALID_RESTART_TIME_MILLIS, null, null, null, false, null, null, null, null, false);
    }
    
	/**
	 * Creates an instance of {@link PlaybackRestartEvent} warning that the audiotrack died and required a playback restart.
	 */
    public static PlaybackRestartEvent newAudioTrackDiedRestartPlayerEvent(final long timeMillis, final String message) {
        // As with corrupt fragments, one time fills both fields. This type is capped at two
        // retries.
        return new PlaybackRestartEvent(PlaybackRestartType.AUDIOTRACK_DIED_RESTART_PLAYER,
                timeMillis, timeMillis, null, null, null, false, null, message, null, null, false);
    }

    /**
     * Creates an instance of {@link PlaybackRestartEvent} warning that the audiotrack hit a Dolby or Tunneled
     * initialize failure and required a playback restart.
     */
    public static PlaybackRestartEvent newAudioTrackDolbyOrTunneledInitializeFailedRestartPlayerEvent(
            final long timeMillis, @Nullable final AudioVideoUrls audioVideoUrls, @Nullable final String message) {
        // One time fills both fields, and the urls are kept when given. This type is capped at two
        // retries.
        return new PlaybackRestartEvent(PlaybackRestartType.AUDIOTRACK_DOLBY_OR_TUNNELED_INITIALIZE_FAILED_RESTART_PLAYER,
                timeMillis, timeMillis, null, null, audioVideoUrls, false, null, message, null, null, false);
    }


    /**
     * Creates an instance of {@link PlaybackRestartEvent} warning that the playback render's surface is destroyed midstream.
     */
    public static PlaybackRestartEvent newRendererSurfaceDestroyedMidstreamPlayerEvent(final long timeMillis, @Nullable final AudioVideoUrls audioVideoUrls, @Nullable final String message) {
        return new PlaybackRestartEvent(PlaybackRestartType.RENDERER_SURFACE_DESTROYED_MIDSTREAM,
                timeMillis, timeMillis, null, null, audioVideoUrls, false, null, message, null, null, false);
    }

    public static PlaybackRestartEvent newEdgeDeliveryTokenExchangeRefreshTokenExpiredPlayerEvent(final long timeMillis, @Nullable final String message) {
        // One time fills both time fields, with no urls or language.
        return new PlaybackRestartEvent(PlaybackRestartType.EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED,
                timeMillis, timeMillis, null, null, null, false, null, message, null, null, false);
    }

    /**
     * Creates an instance of {@link PlaybackRestartEvent} warning that the playback manifest download
     * failed and required a playback restart.
     */
    public static PlaybackRestartEvent newManifestDownloadFailedRestartPlayerEvent(final String message) {
        // No times are recorded, only the message.
        return new PlaybackRestartEvent(PlaybackRestartType.MANIFEST_DOWNLOAD_FAILED,
                INVALID_RESTART_TIME_MILLIS, INVALID_RESTART_TIME_MILLIS, null, null, null, false, null, message, null, null, false);
    }
    
    /**
     * Creates an instance of {@link PlaybackRestartEvent} for a Standard Frame Rate fallback.
     */
    public static PlaybackRestartEvent newStandardFrameRateFallbackRestartEvent(final String message) {
        // Same fields as the HFR capping event below, except that shouldIgnoreOfflineKeyId is true
        // here.
        return new PlaybackRestartEvent(PlaybackRestartType.SFR_FALLBACK,
                INVALID_RESTART_TIME_MILLIS, INVALID_RESTART_TIME_MILLIS, null, null, null, false, null, message, null, null, true);
    }

    /**
     * Creates an instance of {@link PlaybackRestartEvent} for High Frame Rate Dynamic Capping.
     */
    public static PlaybackRestartEvent newHighFrameRateDynamicCappingRestartEvent(final String message) {
        return new PlaybackRestartEvent(PlaybackRestartType.HFR_DYNAMIC_CAPPING,
                INVALID_RESTART_TIME_MILLIS, INVALID_RESTART_TIME_MILLIS, null, null, null, false, null, message, null, null, false);
    }


    /**
     * @return <b>A restart due to downgrading from UHD.</b>
     *
     * @param playbackPosition The current playback position **before** we do the restart
     * @param message The information why we do the restart
     */
    @Nonnull
    public static PlaybackRestartEvent newUHDDowngradeRestartEvent(final long playbackPosition, final String message) {
        // Both time fields take the position before the restart. Override is false and
        // shouldIgnoreOfflineKeyId is true.
        return new PlaybackRestartEvent(PlaybackRestartType.PLAYER_UHD_DOWNGRADE, playbackPosition, playbackPosition, null, null, null, false, null, message, null, null, true);
    }

    /**
     * @return <b>An AUTO_CANARY restart.</b>
     *
     * @param playbackPos
     *            The current playback position.
     * @param message
     *            The information why we did the restart
     */
    @Nonnull
    public static PlaybackRestartEvent newAutoEvalCanaryFailedRestartEvent(final long playbackPos, @Nonnull final String message) {
        // Same shape as the UHD downgrade event: one position in both fields, no override.
        return new PlaybackRestartEvent(PlaybackRestartType.AUTO_EVAL_CANARY_FAILED, playbackPos,
                playbackPos, null, null, null, false, null, message, null, null, true);
    }

    /**
     * @return <b>A restart triggered by a failover to switch between player stack</b>
     *
     * @param playerStackFailover The stack that we are failing to
     * @param failoverCause The exception that causes us to do the failover
     * @param playbackPos The current playback position.
     */
    @Nonnull
    public static PlaybackRestartEvent newPlayerStackFailoverRestartEvent(@Nonnull final PlayerStackFailover playerStackFailover,
                                                                          @Nonnull final MediaException failoverCause, final long playbackPos) {
        // Both are required. The cause supplies the message and is also kept for
        // getPlayerStackFailoverCause.
        Preconditions.checkNotNull(playerStackFailover, "failover");
        Preconditions.checkNotNull(failoverCause, "failoverCause");

        // The message is the cause's getMessage and can be null. This and the two factories below
        // always set overridePreviousRestart.
        return new PlaybackRestartEvent(PlaybackRestartType.PLAYER_STACK_FAILOVER, playbackPos,
                playbackPos, null, null, null, true, null, failoverCause.getMessage(), playerStackFailover, failoverCause, true);
    }

    /**
     * @return <b>A restart triggered because of Playback being at risk due to a poor player performance
     *         issue.</b>
     *
     * @param playbackPos
     *            The current playback position.
     * @param message
     *            The information why we did the restart.
     */
    @Nonnull
    public static PlaybackRestartEvent newAutoEvalPoorPlayerPerformanceRestartEvent(final long playbackPos, @Nonnull final String message) {
        // Like the stack failover event, this always overrides a previous restart.
        return new PlaybackRestartEvent(PlaybackRestartType.AUTO_EVAL_POOR_PLAYER_PERFORMANCE, playbackPos, playbackPos,
                null, null, null, true, null, message, null, null, true);
    }

    /**
     * @return <b>A restart triggered because of a lease mismatching during handoff.</b>
     *
     * @param playbackPosition
     *            The current playback position.
     * @param message
     *            The information about the handoff failure.
     */
    @Nonnull
    public static PlaybackRestartEvent newHandoffMismatchingRestartEvent(final long playbackPosition,
                                                                         @Nonnull final String message) {
        // Always overrides a previous restart and sets shouldIgnoreOfflineKeyId.
        return new PlaybackRestartEvent(PlaybackRestartType.PLAYER_SESSION_HANDOFF_MISMATCHING, playbackPosition, playbackPosition,
                null, null, null, true, null, message, null, null, true);
    }

    /**
     * @return <b>The restart type.</b>
     */
    @Nonnull
    public PlaybackRestartType getType() {
        return mType;
    }

    /**
     * Maps each type to its reporting name. These names go to ReportableString alongside
     * RESTART_TYPES_SAFELIST, so a rename here needs the same change there.
     */
    public String getTypeString() {
        switch(mType) {
            case AUDIO_TRACK_CHANGE:
                return "AudioTrackChange";
            case LIVE_ORIGIN_FAILOVER:
                return "LiveRestartOnOriginFailover";
            case LIVE_KEY_ROTATION:
                return "LiveKeyRotation";
            case AUDIO_ADAPTATION_RESTART_SEEK:
                return "AudioAdaptationSetChange-Seek";
            case AUDIO_ADAPTATION_RESTART_BUFFER:
                return "AudioAdaptationSetChange-Buffer";
            case RENDERER_DECODER_STALLED:
                return "RendererDecoderStalledRestart";
            case PLAYER_CORRUPT_FRAGMENT:
                return "PlayerCorruptFragmentRestart";
            case AUDIO_FORMAT_CHANGE:
                return "AudioFormatChange";
            case AUDIOTRACK_DIED_RESTART_PLAYER:
                return "PlaybackAudioTrackDiedRestart";
            case AUDIOTRACK_DOLBY_OR_TUNNELED_INITIALIZE_FAILED_RESTART_PLAYER:
                return "PlaybackAudioTrackDolbyOrTunneledInitializeFailureRestart";
            case RENDERER_SURFACE_DESTROYED_MIDSTREAM:
                return "PlaybackRendererSurfaceDestroyedMidstreamRestart";
            case MANIFEST_DOWNLOAD_FAILED:
                return "LiveManifestDownloadFailedRestart";
            case SFR_FALLBACK:
                return "PlayerPerfEvaluatorSFRFallback";
            case HFR_DYNAMIC_CAPPING:
                return "PlayerPerfEvaluatorHFRDynamicCapping";
            case AUDIO_TRACK_AND_AUDIO_FORMAT_CHANGE:
                return "AudioTrackAndFormatChange";
            case AUTO_EVAL_CANARY_FAILED:
                return "PlayerAutoEvalCanaryFailed";
            case AUTO_EVAL_POOR_PLAYER_PERFORMANCE:
                return "PlayerAutoEvalPoorPlayerPerformance";
            case PLAYER_STACK_FAILOVER:
                return "PlayerStackFailover";
            case PLAYER_UHD_DOWNGRADE:
                return "PlayerUhdDowngrade";
            case PLAYER_SESSION_HANDOFF_MISMATCHING:
                return "PlayerSessionHandoffMismatching";
            case EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED:
                return "EdgeDeliveryTokenExchangeRefreshTokenExpired";
            default:
                // Reached only when a constant is added to PlaybackRestartType without a case
                // above; toReportableString catches it.
                throw new IllegalStateException("PlaybackRestartEvent mType must be one of the defined types!");
        }
    }

    /**
     * @return A {@link ReportableString} containing the restart type
     */
    @Nonnull
    public ReportableString toReportableString() {
        // Any exception from getTypeString, including the IllegalStateException for an unmapped
        // type, falls back to an empty name instead of propagating.
        try {
            return new ReportableString(getTypeString(), RESTART_TYPES_SAFELIST, "Unknown");
        } catch (Exception e) {
            return new ReportableString("", RESTART_TYPES_SAFELIST, "Unknown");
        }
    }

    /**
     * @return <b>The restart time in milliseconds if applicable, {@code -1} otherwise.</b>
     */
    public long getRestartTimeMillis() {
        return mRestartTimeMillis;
    }

    /**
     * @return <b>The time in milliseconds before a restart if applicable, {@code -1} otherwise.</b>
     */
    public long getTimeBeforeRestartMillis() {
        return mTimeBeforeRestartMillis;
    }

    /**
     * @return <b> The language code if applicable, {@code null} otherwise.</b>
     */
    @Nullable
    public String getLanguageCode() {
        return mLanguageCode;
    }

    /**
     * @return <b> The url set id if applicable, {@code null} otherwise.</b>
     */
    @Nullable
    public String getContentUrlSetId() {
        return mContentUrlSetId;
    }
    
    /**
     * @return <b>The {@link AudioVideoUrls} if applicable, {@code null} otherwise.</b>
     */
    @Nullable
    public AudioVideoUrls getAudioVideoUrls() {
        return mAudioVideoUrls;
    }

    /**
     * @return <b>Does this restart need to override a previous restart.</b>
     */
    public boolean shouldOverridePreviousRestart() {
        return mOverridePreviousRestart;
    }

    /**
     * @return <b>The ContentSessionUUID that cause the restart.</b>
     */
    @Nullable
    public String getContentSessionUUID() {
        return mContentSessionUUID;
    }

    /**
     * @return <b>The message for this event</b>
     */
    @Nullable
    public String getMessage() {
        return mMessage;
    }

    /**
     * @return <b>The player stack failover</b>
     */
    @Nullable
    public PlayerStackFailover getPlayerStackFailover() {
        return mPlayerStackFailover;
    }

    /**
     * @return <b>The player stack failover cause</b>
     */
    @Nullable
    public MediaException getPlayerStackFailoverCause() {
        return mPlayerStackFailoverCause;
    }

    /**
     * @return <b>Should ignore offline key id</b>
     */
    public boolean shouldIgnoreOfflineKeyId() {
        return mShouldIgnoreOfflineKeyId;
    }
}
