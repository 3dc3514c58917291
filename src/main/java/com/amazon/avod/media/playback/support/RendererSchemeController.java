package com.amazon.avod.media.playback.support;

import com.amazon.avod.media.framework.MediaSystemSharedPrefs;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyConfigurationProfile;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileName;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Orchestrator that disables renderer schemes from failure events.  By
 * doing this, we enable Player to work around previous issues encountered on a renderer scheme, like Hardware DRM.
 */
@Singleton
public class RendererSchemeController {

    /**
     * Guards the initialize-time state and the blocked set. initialize, getRendererScheme,
     * changeRendererSchemeStatus and isHardwareAcceleratedSchemeAvailable all hold it.
     */
    private final Object mMutex = new Object();
    /**
     * Null until initialize runs, and every public method treats non-null as "initialized". The
     * order is preference order, and index 0 is the last-resort fallback in getRendererScheme.
     */
    private ImmutableList<RendererScheme> mOrderedRendererSchemes;
    private MediaSystemSharedPrefs mMediaSystemSharedPrefs;
    private boolean mIsAutoSchemeResolutionEnabled;
    private boolean mIsErrorBasedPlayerFailoverEnabledForMultiPlayer;
    private AutoEvalCanaryPolicy mCanaryPolicy;
    private PlayerStackFailoverPolicy mPlayerStackFailoverPolicy;

    /**
     * Renderer scheme types that render content using hardware codecs.
     */
    private final Set<RendererSchemeType> mHardwareAcceleratedRendererSchemes = new HashSet<RendererSchemeType>();

    /**
     * Renderer scheme types whose DRM is provided by software.
     */
    private final Set<RendererSchemeType> mSoftwareDrmRendererSchemes = new HashSet<>();

    /**
     * Mirrors the shared-prefs entries keyed by scheme name whose value is "FAIL". It is loaded in
     * initialize and kept in step with prefs by changeRendererSchemeStatus.
     */
    private final Set<RendererSchemeType> mBlockedRendererSchemes = new HashSet<RendererSchemeType>();

    /**
     * Dagger inject-able constructor.
     */
    @Inject
    public RendererSchemeController() { }

    /**
     * Initialize the {@link RendererSchemeController}.  Should only be called once.
     */
    public void initialize(@Nonnull final ImmutableList<RendererScheme> rendererSchemeList,
                           @Nonnull final MediaSystemSharedPrefs mediaSystemSharedPrefs,
                           @Nonnull final RendererSchemeResolverConfig rendererSchemeResolverConfig,
                           @Nonnull final AutoEvalCanaryPolicy autoEvalCanaryPolicy,
                           @Nonnull final PlayerStackFailoverPolicy rendererSchemeControllerPolicy) {
        synchronized (mMutex) {
            // The check runs before any field is assigned, so a second call throws without
            // replacing the scheme list.
            checkState(mOrderedRendererSchemes == null, "Initialize() should only be called once.");
            mOrderedRendererSchemes = checkNotNull(rendererSchemeList, "rendererSchemeList");
            // At least one scheme is required because getRendererScheme falls back to get(0).
            checkState(rendererSchemeList.size() >= 1, "rendererSchemeList must contain one or more schemes");
            mMediaSystemSharedPrefs = checkNotNull(mediaSystemSharedPrefs, "mediaSystemSharedPrefs");
            mIsAutoSchemeResolutionEnabled = checkNotNull(rendererSchemeResolverConfig, "rendererSchemeResolverConfig")
                    .isAutoSchemeResolutionEnabled();
            mCanaryPolicy = checkNotNull(autoEvalCanaryPolicy, "autoEvalCanaryPolicy");
            mPlayerStackFailoverPolicy =
                    checkNotNull(rendererSchemeControllerPolicy, "rendererFailoverPolicy");

            mIsErrorBasedPlayerFailoverEnabledForMultiPlayer =
                    rendererSchemeResolverConfig.isErrorBasedPlayerFailoverEnabledForMultiPlayer();

            for (final RendererScheme rendererScheme : mOrderedRendererSchemes) {
                final RendererSchemeType schemeType = rendererScheme.getSchemeType();

                if (schemeType.isHardwareAccelerated()) {
                    mHardwareAcceleratedRendererSchemes.add(schemeType);
                }

                // Only the exact value "FAIL" blocks a scheme. A missing entry or "PASS" leaves it
                // available, so a block persists across restarts until a "PASS" is written.
                if ("FAIL".equals(mMediaSystemSharedPrefs.readFromPrefs(schemeType.name()))) {
                    PlayerDLog.warnf("%s renderer scheme is blocked", schemeType);
                    mBlockedRendererSchemes.add(schemeType);
                }

                // Keep track of any renderer schemes which don't rely on hardware-based DRM
                if (!schemeType.isHardwareDrm()) {
                    mSoftwareDrmRendererSchemes.add(schemeType);
                }
            }

            // Runs after the blocked set is fully loaded, so the chosen profile comes from a
            // scheme that is not blocked.
            checkAndApplyProfileOverride();
        }
    }

    /**
     * Gets the renderer scheme for changing of a video scheme and Drm scheme given two previous scheme.
     *
     * @param currentRendererScheme The current {@link RendererSchemeType}, influences what the next scheme will be.
     * @param currentDrmScheme The current {@link DrmScheme}, influences what the next scheme will be.
     * @return The next {@link RendererScheme} object.
     */
    @Nonnull
    public RendererScheme getRendererScheme(@Nullable final RendererSchemeType currentRendererScheme,
            @Nullable final DrmScheme currentDrmScheme) {
        synchronized (mMutex) {
            checkState(mOrderedRendererSchemes != null,
                    "Cannot get getRendererScheme() until initialize() completes.");

            // If there is only one renderer scheme, return it.
            if (mOrderedRendererSchemes.size() == 1) {
                // With a single scheme it is returned even when blocked, since there is nothing to
                // switch to.
                return mOrderedRendererSchemes.get(0);
            }

            // If there is no current video scheme given return the first one it finds that isn't blocked
            if (currentRendererScheme == null) {
                // Preference order decides. For [A, B, C] with A blocked and no current scheme,
                // this returns B.
                for (final RendererScheme candidateRendererScheme : mOrderedRendererSchemes) {
                    if (!mBlockedRendererSchemes.contains(candidateRendererScheme.getSchemeType())) {
                        return candidateRendererScheme;
                    }
                }
                // All are blocked: fall through to the DRM match and the first scheme
            }

            // If we find a match of both current renderer scheme and drm scheme return it
            for (final RendererScheme candidateRendererScheme : mOrderedRendererSchemes) {
                // First priority is renderer scheme with a DRM match
                if (candidateRendererScheme.getSchemeType() == currentRendererScheme &&
                        (currentDrmScheme == null || candidateRendererScheme.getDrmFramework()
                                                        .getSupportedDrmSchemes().contains(currentDrmScheme))) {
                    // Blocked status is not consulted here. The current scheme is kept if its DRM
                    // framework supports the current DRM, and a null DRM matches any scheme.
                    return candidateRendererScheme;
                }
            }

            // If we don't find a match with the current video scheme, look for someone with a DRM match.
            if (currentDrmScheme != null) {
                // Matches on DRM alone, in preference order, again ignoring blocked status.
                for (final RendererScheme candidateRendererScheme : mOrderedRendererSchemes) {
                    if (candidateRendererScheme.getDrmFramework().getSupportedDrmSchemes().contains(
                            currentDrmScheme)) {
                        return candidateRendererScheme;
                    }
                }
            }

            // Return the first one available.
            PlayerDLog.warnf(
                    "No renderer scheme match found for rendererScheme: %s drmScheme: %s, using %s",
                    currentRendererScheme,
                    currentDrmScheme,
                    mOrderedRendererSchemes.get(0).getSchemeType()
                    );

            // Reached when nothing matched, for example a current scheme that is not in the list
            // together with a null or unsupported DRM.
            return mOrderedRendererSchemes.get(0);
        }
    }

    @Nonnull
    public ImmutableList<RendererScheme> getOrderedRendererSchemes() {
        checkState(mOrderedRendererSchemes != null, "Cannot call getOrderedRendererSchemes() until initialize() completes.");
        // Returns the controller's own list rather than a copy. It is immutable.
        return mOrderedRendererSchemes;
    }

    @Nonnull
    public Set<RendererSchemeType> getHardwareAcceleratedRendererSchemes() {
        checkState(mOrderedRendererSchemes != null, "Cannot call getOrderedRendererSchemes() until initialize() completes.");
        // Returns the field itself, filled once in initialize.
        return mHardwareAcceleratedRendererSchemes;
    }

    @Nonnull
    public Set<RendererSchemeType> getSoftwareDrmRendererSchemes() {
        checkState(mOrderedRendererSchemes != null, "Cannot call getSoftwareRendererSchemes() until initialize() completes.");
        return mSoftwareDrmRendererSchemes;
    }

    @Nonnull
    public Set<RendererSchemeType> getBlockedRendererSchemes() {
        checkState(mOrderedRendererSchemes != null, "Cannot call getBlockedRendererSchemes() until initialize() completes.");
        // Returns the field itself, so later changeRendererSchemeStatus calls show through in a
        // set already obtained.
        return mBlockedRendererSchemes;
    }

    /**
     * Persists and applies a block or unblock. It returns false when nothing changed: only one
     * scheme exists, the type is VISUAL_ON, or the status already matches.
     */
    public boolean changeRendererSchemeStatus(@Nullable final MediaException trigger,
                                              @Nonnull final RendererSchemeType rendererSchemeType,
                                              final boolean block) {
        synchronized (mMutex) {
            checkState(mOrderedRendererSchemes != null, "Cannot call changeRendererSchemeStatus() until initialize() completes.");
            checkNotNull(rendererSchemeType, "rendererSchemeType");

            if (!areMultipleRendererSchemesResolved() || rendererSchemeType == RendererSchemeType.VISUAL_ON) {
                return false;
            }

            final boolean isBlockedAlready = mBlockedRendererSchemes.contains(rendererSchemeType);
            // Skipping a no-op change avoids rewriting prefs, logging, and re-running the profile
            // override.
            if (block == isBlockedAlready) {
                return false;
            }
            final String status = block ? "FAIL" : "PASS";
            PlayerDLog.warnf("Renderer scheme status changed %s -> %s, trigger: %s",
                    rendererSchemeType, status, (trigger == null ? "USER_TOGGLE" : trigger));

            // The written "FAIL"/"PASS" value is what initialize reads back on the next start.
            mMediaSystemSharedPrefs.writeToPrefs(rendererSchemeType.name(), status);
            if (block) {
                mBlockedRendererSchemes.add(rendererSchemeType);
            } else {
                mBlockedRendererSchemes.remove(rendererSchemeType);
            }
            // The blocked set changed, so the first non-blocked scheme with a supported profile
            // may now be a different one.
            checkAndApplyProfileOverride();

            // Only a status change of the MEDIACODEC_MEDIADRM or OMXIL scheme is reported as true.
            return rendererSchemeType == RendererSchemeType.MEDIACODEC_MEDIADRM
                    || rendererSchemeType == RendererSchemeType.OMXIL;
        }
    }

    /**
     * Query if a hardware accelerated renderer scheme which is available for playback.
     *
     * @param shouldIncludeUnavailableRendererScheme includes renderer schemes which are explicitly disabled.
     * @return whether any hardware accelerated renderer scheme is available.
     */
    public boolean isHardwareAcceleratedSchemeAvailable(final boolean shouldIncludeUnavailableRendererScheme) {
        synchronized (mMutex) {
            for (final RendererSchemeType scheme : mHardwareAcceleratedRendererSchemes) {
                // With the flag true, this only asks whether any hardware-accelerated scheme
                // exists at all.
                if (shouldIncludeUnavailableRendererScheme || !mBlockedRendererSchemes.contains(scheme)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Called only with mMutex held. The first non-blocked scheme in list order that reports a
     * supported profile wins. If none qualifies, the current device profile is left unchanged.
     */
    private void checkAndApplyProfileOverride() {
        if (!mIsAutoSchemeResolutionEnabled) {
            // the runtime configuration to overrride the profile is disabled.
            return;
        }
        // search through the list, pick where the supported profile is non-null and the scheme is not blocked
        for (final RendererScheme scheme : mOrderedRendererSchemes) {
            final ThirdPartyProfileName supported
                    = scheme.getAvailabilityStatus().getSupportedProfile();
            if (!mBlockedRendererSchemes.contains(scheme.getSchemeType())
                    && supported != null) {
                PlayerDLog.logf("Applying automatically resolved profile %s from %s renderer scheme,",
                        supported, scheme.getSchemeType());
                ThirdPartyConfigurationProfile.getInstance().overrideDeviceProfile(supported);
                return;
            }
        }
    }

    /**
     * Notifies {@link RendererSchemeController} of an unexpected
     * exception event to determine if the current renderer scheme can be failed.
     *
     * @param fatal The {@link MediaException} that occurred
     * @param failedScheme The {@link RendererSchemeType} that was used during playback
     * @return {@link PlayerStackFailover} an enumeration type which provide specific player failover action that will
     *         be executed based on the policy
     */
    @Nullable
    public PlayerStackFailover notifyPlayerStackFailoverPolicy(@Nonnull final MediaException fatal,
                                                               @Nonnull final RendererSchemeType failedScheme,
                                                               @Nullable final VideoSpecification videoSpecification) {
        checkNotNull(fatal, "fatal");
        checkNotNull(failedScheme, "failedScheme");

        // The fatal is not recorded against the policy unless all the preconditions hold.
        if (!shouldHandleFatalAsPerFailoverPolicy(fatal, videoSpecification)) {
            return null;
        }

        // If there is an available renderer scheme, continue to handle the player stack failover event.
        final RendererSchemeType schemeToFailTo = getRendererSchemeForPlayerStackFailover(failedScheme);
        // With no unblocked scheme after the failed one there is nothing to fail over to.
        // recordFatal is skipped, so the fatal does not count toward the policy.
        if (schemeToFailTo == null) {
            return null;
        }

        // First, record a fatal
        mPlayerStackFailoverPolicy.recordFatal(fatal);

        // Determine whether the failover is permanent or temporary.
        if (mPlayerStackFailoverPolicy.shouldExecuteFailover()) {
            // The policy decides only after this fatal has been recorded, so this fatal itself can
            // tip it to PERMANENT.
            return new PlayerStackFailover(PlayerStackFailoverType.PERMANENT, schemeToFailTo);
        } else {
            return new PlayerStackFailover(PlayerStackFailoverType.TEMPORARY, schemeToFailTo);
        }
    }

    private boolean shouldHandleFatalAsPerFailoverPolicy(@Nonnull final MediaException fatal,
                                                         @Nullable final VideoSpecification videoSpecification) {
        // Short-circuits, so the policy's shouldHandle is reached only after the content, hardware
        // and multi-scheme checks pass.
        return isPlaybackEvaluationSupportedContentType(videoSpecification)
                && isHardwareAcceleratedSchemeAvailable(false)
                && areMultipleRendererSchemesResolved()
                && mPlayerStackFailoverPolicy.shouldHandle(fatal);
    }

    /**
     * Gets the first renderer scheme ordered after the failed one that has not been blocked,
     * else return null.
     * @param failedScheme that indicates the current renderer scheme that has played and then experienced an error
     *                     resulting in this failover request
     * @return the renderer scheme to failover to, or null if none is available
     */
    @Nullable
    private RendererSchemeType getRendererSchemeForPlayerStackFailover(
            @Nonnull final RendererSchemeType failedScheme) {
        checkState(mOrderedRendererSchemes != null,
                "Cannot call getRendererSchemeForPlayerStackFailover() until initialize() completes.");
        checkNotNull(failedScheme, "failedScheme");

        // If failedScheme is not in the list, this stays 0 and the search starts at index 1. For
        // [A, B, C]: failed B checks only C, failed C yields null, and an unknown scheme checks B
        // then C. Schemes ordered before the failed one are never chosen.
        int startIndex = 0;

        // find the failed renderer scheme in the list of schemes.
        for (int i = 0; i < mOrderedRendererSchemes.size(); i++) {
            if (mOrderedRendererSchemes.get(i).getSchemeType() == failedScheme) {
                startIndex = i;
                break;
            }
        }

        // Find a scheme that is not blocked.
        for (int i = startIndex + 1; i < mOrderedRendererSchemes.size(); i++) {
            final RendererSchemeType scheme = mOrderedRendererSchemes.get(i).getSchemeType();
            if (!mBlockedRendererSchemes.contains(scheme)) {
                return scheme;
            }
        }
        return null;
    }

    /**
     * Notifies {@link RendererSchemeController} of an unexpected
     * playback failure event to Player.
     * @param fatal A {@link MediaException} that occurred during playback evaluation;
     */
    public boolean notifyAutoEvalCanaryPlaybackFailureEvent(@Nonnull final MediaException fatal,
                                                            @Nullable final VideoSpecification videoSpecification) {
        // A null cause means success in the shared path, so a failure must never pass null.
        return notifyAutoEvalCanaryPlaybackEventInternal(checkNotNull(fatal, "failureCause"), videoSpecification);
    }

    /**
     * Notifies {@link RendererSchemeController} that the playback was successful.
     */
    public boolean notifyAutoEvalCanaryPlaybackSuccessEvent() {
        return notifyAutoEvalCanaryPlaybackEventInternal(null, null);
    }

    private boolean notifyAutoEvalCanaryPlaybackEventInternal(@Nullable final MediaException failureCause,
                                                              @Nullable final VideoSpecification videoSpecification) {
        boolean shouldChangeRendererSchemeStatus = false;

        // Events are neither recorded nor acted on unless every gate passes, including the canary
        // not having been decided yet.
        if (shouldHandleCanaryEvent(failureCause, videoSpecification)) {
            // First, record an event
            mCanaryPolicy.recordEvent(failureCause);
            // Apply player auto eval canary policy and determine whether we should PASS or FAIL platform canary eval
            if (mCanaryPolicy.shouldExecuteAction(failureCause)) {
                // a null failure cause means the canary passed
                final boolean hasPass = failureCause == null;
                PlayerDLog.warnf("AutoEvalCanary: %s, event: %s, policy: %s",
                        (hasPass) ? "PASS" : "FAIL", failureCause, mCanaryPolicy.getPolicyNote());
                // Once this is written, hasAutoEvalCanaryPhaseElapsed returns true, so the canary
                // evaluation is decided only once.
                setAutoEvalCanaryResult(hasPass);
                shouldChangeRendererSchemeStatus = true;
            }
        }
        // True only when a PASS or FAIL result was written by this call.
        return shouldChangeRendererSchemeStatus;
    }

    /**
     * Indicates whether {@link RendererSchemeController} should handle playback event.
     * @param failureCause The error of the playback event, or null for a success.
     * @return Boolean indicating whether the {@link RendererSchemeController} should handle the event.
     */
    private boolean shouldHandleCanaryEvent(@Nullable final MediaException failureCause,
                                            @Nullable final VideoSpecification videoSpecification) {
        // Success events pass through the same gates as failures, including the auto-resolution
        // flag, which the failover path does not check.
        return mIsAutoSchemeResolutionEnabled
                && isPlaybackEvaluationSupportedContentType(videoSpecification)
                && isHardwareAcceleratedSchemeAvailable(false)
                && areMultipleRendererSchemesResolved()
                && mCanaryPolicy.shouldHandle(failureCause)
                && !hasAutoEvalCanaryPhaseElapsed();
    }

    private void setAutoEvalCanaryResult(final boolean isPassed) {
        mMediaSystemSharedPrefs.writeToPrefs("AutoEvalCanaryEvaluation",
                isPassed ? "PASS" : "FAIL");
    }

    /**
     * Any stored value other than "PASS" or "FAIL", including none, means the canary is still
     * open.
     */
    private boolean hasAutoEvalCanaryPhaseElapsed() {
        final String lastPlatformCanaryStatus =
                mMediaSystemSharedPrefs.readFromPrefs("AutoEvalCanaryEvaluation");
        return "PASS".equals(lastPlatformCanaryStatus)
                || "FAIL".equals(lastPlatformCanaryStatus);
    }

    public boolean areMultipleRendererSchemesResolved() {
        checkState(mOrderedRendererSchemes != null, "Cannot call areMultipleRendererSchemesResolved() until initialize() completes.");
        // More than one scheme is what makes blocking, canary evaluation and failover meaningful.
        // Elsewhere in this class, a single scheme disables them.
        return mOrderedRendererSchemes.size() > 1;
    }

    public boolean isAutoSchemeResolutionEnabled() {
        checkState(mOrderedRendererSchemes != null, "Cannot call isAutoSchemeResolutionEnabled() until initialize() completes.");
        return mIsAutoSchemeResolutionEnabled;
    }

    /**
     * Determine whether player's automatic recovery is supported for the specified content.
     * @param videoSpecification of current playback
     * @return {@code true} if player's automatic recovery is enabled for the specified content; otherwise, {@code false}.
     */
    private boolean isPlaybackEvaluationSupportedContentType(@Nullable final VideoSpecification videoSpecification) {
        // With the multi-player flag on, all content qualifies. With it off, the content's own
        // renderer-fallback support decides, and a null specification still qualifies.
        if (!mIsErrorBasedPlayerFailoverEnabledForMultiPlayer && videoSpecification != null) {
            return videoSpecification.isRendererFallbackSupported();
        }
        return true;
    }
}
