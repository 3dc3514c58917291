package com.amazon.avod.media.service;

import com.amazon.atvplaybackresource.types.EntitlementType;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheImpl;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.content.urlvending.SyeUrlSessionData;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.event.PlaybackRightsValidatedEvent;
import com.amazon.avod.playback.event.playback.RetriablePlaybackErrorEvent;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.rights.PlaybackRightsValidator;
import com.amazon.avod.playbackresource.PlaybackResourceConfig;
import com.amazon.avod.pmet.WhisperCacheMetrics;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.amazon.video.sdk.player.PlaybackEnvelopeValidator;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class that implements policy surrounding the allowable calls to the content url services.
 */
public class AVODContentUrlPolicyManager implements ContentUrlFetcher, PlaybackRightsValidator {

    /**
     * A boolean to track whether playback has been launched, as signalled through {@link #notifyPlaybackLaunched()}.
     */
    private final AtomicBoolean mPlaybackLaunched = new AtomicBoolean(false);

    /**
     * Indicates whether the playback rights validated event has already been posted.
     */
    private final AtomicBoolean mHaveValidated = new AtomicBoolean(false);

    /**
     * The underlying URL fetcher implementation that actually retrieves the underlying playback resource data
     */
    private final ContentUrlFetcher mUrlFetcher;

    private final PlaybackEventTransport mEventBus;
    private final VideoCacheManager mCacheManager;
    private final PlaybackEnvelopeValidator mPlaybackEnvelopeValidator;
    private final PlaybackResourcesV2Config mPlaybackResourcesV2Config;
    private final PlaybackResourceConfig mPlaybackResourceConfig;
    private final AloysiusReportingExtensions mREX;

    public AVODContentUrlPolicyManager(@Nonnull final ContentUrlFetcher urlFetcher,
            @Nonnull final PlaybackEventTransport eventBus,
            @Nonnull final VideoCacheManager cacheManager,
            @Nonnull final PlaybackEnvelopeValidator playbackEnvelopeValidator,
            @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config,
            @Nonnull final PlaybackResourceConfig playbackResourceConfig,
            @Nonnull final AloysiusReportingExtensions aloysiusReportingExtensions) {
        // Every collaborator is required, and a null argument fails with NullPointerException at
        // construction.
        mUrlFetcher = Preconditions.checkNotNull(urlFetcher, "urlFetcher");
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
        mCacheManager = Preconditions.checkNotNull(cacheManager, "cacheManager");
        mPlaybackEnvelopeValidator = Preconditions.checkNotNull(playbackEnvelopeValidator, "playbackEnvelopeValidator");
        mPlaybackResourcesV2Config = Preconditions.checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
        mPlaybackResourceConfig = Preconditions.checkNotNull(playbackResourceConfig, "playbackResourceConfig");
        mREX = Preconditions.checkNotNull(aloysiusReportingExtensions, "aloysiusReportingExtensions");
    }

    /**
     * Call this method to notify this url fetcher that playback has been successfully launched.
     */
    public void notifyPlaybackLaunched() {
        // The flag is never reset, so every later request on this instance uses the streaming
        // session type. validate() refuses to run before this is called.
        mPlaybackLaunched.set(true);
    }

    @Override
    @Nonnull
    public AudioVideoUrls getAudioVideoUrls(@Nonnull final VideoSpecification videoSpecification,
            @Nonnull final Map<String, String> sessionContext,
            @Nonnull final ContentSessionType originalSessionType,
            @Nullable final String paEventId,
            @Nullable final PlaybackEventReporter cacheMonitor,
            @Nullable final RendererSchemeType selectedScheme,
            @Nonnull final RendererScheme selectedOtherScheme,
            final boolean isDynamicSegmentationEnabled)
            throws ContentException {
        // Only streaming requests for non-trailer content go through the launch-aware policy and
        // can post the validation event. Every other session type and every trailer is forwarded
        // unchanged.
        if (originalSessionType == ContentSessionType.STREAMING && !videoSpecification.isTrailer()) {
            return getWithProperSessionType(videoSpecification, sessionContext, paEventId, cacheMonitor, selectedScheme, selectedOtherScheme, isDynamicSegmentationEnabled);
        }

        return mUrlFetcher.getAudioVideoUrls(videoSpecification, sessionContext, originalSessionType,
                paEventId, cacheMonitor, selectedScheme, selectedOtherScheme, isDynamicSegmentationEnabled);
    }

    @Override
    @Nonnull
    public AudioVideoUrls getAudioVideoUrlsThroughCache(
            @Nonnull final VideoSpecification videoSpecification,
            @Nonnull final Map<String, String> sessionContext,
            @Nonnull final ContentSessionType sessionType) throws ContentException {
        Preconditions.checkNotNull(videoSpecification, "specification");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(sessionType, "sessionType");

        // Cache-backed lookups bypass the launch policy and never post the validation event.
        return mUrlFetcher.getAudioVideoUrlsThroughCache(videoSpecification, sessionContext, sessionType);
    }

    private AudioVideoUrls getWithProperSessionType(final VideoSpecification videoSpecification,
            final Map<String, String> sessionContext, final String paEventId,
            final PlaybackEventReporter cacheMonitor,
            final RendererSchemeType selectedRendererSchemeId,
            @Nonnull final RendererScheme selectedRendererScheme,
            final boolean isDynamicSegmentationEnabled ) throws ContentException {
        final ContentSessionType sessionType;
            // Before playback launch, non-live requests are served through the content cache;
            // live content and requests after launch go to streaming.
            sessionType = !videoSpecification.isLiveStream() && !mPlaybackLaunched.get() ? ContentSessionType.CONTENT_CACHE : ContentSessionType.STREAMING;
        // Before launch this uses CONTENT_CACHE for non-live content, and such a call does not
        // post the validation event.
        try {
            return makeServiceCall(videoSpecification, sessionContext, sessionType, paEventId, cacheMonitor, selectedRendererSchemeId, selectedRendererScheme, isDynamicSegmentationEnabled);
        } catch (final ContentException ce) {
            // If the request was load-shed after playback launched, retry it as a streaming request.
            if (isLoadShedFailure(ce) && mPlaybackLaunched.get()) {
                PlayerDLog.warnf("Detected service call load-shed error after playback launched; retrying: %s", ce);
                return makeServiceCall(videoSpecification, sessionContext, ContentSessionType.STREAMING, paEventId, cacheMonitor, selectedRendererSchemeId, selectedRendererScheme, isDynamicSegmentationEnabled);
            }

            // if we get here, the error is not retried here.  bubble up the exception
            throw ce;
        }
    }

    /**
     * Checks if the exception is a load shed failure.
     * @param e - content exception to check
     * @return - true if the exception is a load shed failure, false otherwise
     */
    private boolean isLoadShedFailure(@Nonnull final ContentException e) {
        // Only SERVICE_CALL_LOAD_SHED qualifies. Other service errors are never retried here.
        return e.getErrorCode() == ContentException.ContentError.SERVICE_CALL_LOAD_SHED;
    }



    private AudioVideoUrls makeServiceCall(@Nonnull final VideoSpecification videoSpecification,
                                           @Nonnull final Map<String, String> sessionContext,
                                           @Nonnull final ContentSessionType sessionType,
                                           @Nonnull final String paEventId,
                                           @Nonnull final PlaybackEventReporter playbackEventReporter,
                                           @Nullable final RendererSchemeType rendererSchemeType,
                                           @Nonnull final RendererScheme rendererScheme,
                                           final boolean isDynamicSegmentationEnabled) throws ContentException {
        // The caller's session type is passed to the fetcher unchanged. Any substitution has
        // already been made by getWithProperSessionType or validate.
        final AudioVideoUrls audioVideoUrls = mUrlFetcher.getAudioVideoUrls(videoSpecification,
                sessionContext, sessionType, paEventId, playbackEventReporter, rendererSchemeType, rendererScheme, isDynamicSegmentationEnabled);

        // We want to call into the event bus only if we're able to call it good with just this service call.  Otherwise, we
        // need to wait until we can validate the content again (e.g. upon playback launch)
        if (isValidationSufficient(videoSpecification, sessionType, isDynamicSegmentationEnabled)) {
            // Relies on the fetcher returning at least one content URL. The session id of the
            // first URL identifies the playback session in the validation event.
            final String playbackSessionId = ((ContentUrl) audioVideoUrls.getContentUrls().get(0)).getSessionId();
            postValidationEvent(playbackSessionId, audioVideoUrls.getSessionToken());
        }

        return audioVideoUrls;
    }

    @Override
    public SyeUrlSessionData getSyeUrlSessionData(@Nonnull  final VideoSpecification videoSpecification,
                                                  @Nonnull final Map<String, String> sessionContext,
                                                  @Nonnull final RendererScheme selectedRendererScheme,
                                                  final boolean isDynamicSegmentationAssetSet)
                                                          throws ContentException {
        // Forwarded unchanged. Sye session data never triggers the validation event.
        return mUrlFetcher.getSyeUrlSessionData(videoSpecification, sessionContext, selectedRendererScheme, isDynamicSegmentationAssetSet);
    }

    @Override
    public void cancelAudioVideoUrlsRequest(@Nonnull final VideoSpecification videoSpecification,
            @Nonnull final Map<String, String> sessionContext,
            @Nonnull final ContentSessionType sessionType,
            @Nonnull final RendererScheme rendererScheme,
            @Nullable final PlaybackEventReporter vpsProviderMonitor,
            @Nullable final String paEventId, @Nullable final RendererSchemeType currentSelectedSchemeType, final boolean isDynamicSegmentationEnabled) {
        Preconditions.checkNotNull(videoSpecification, "specification");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(sessionType, "sessionType");
        Preconditions.checkNotNull(rendererScheme, "rendererScheme");
        // Cancellation is forwarded with the caller's session type, not the type this policy may
        // have substituted.
        mUrlFetcher.cancelAudioVideoUrlsRequest(videoSpecification, sessionContext, sessionType,
                rendererScheme, vpsProviderMonitor, paEventId, currentSelectedSchemeType, isDynamicSegmentationEnabled);
    }

    public void postValidationEvent(@Nonnull final String playbackSessionId, @Nullable final String playbackSessionToken) {
        // getAndSet makes posting one-shot even under concurrent calls. Only the first caller's
        // session id and token are published, and later calls are silently dropped.
        if (!mHaveValidated.getAndSet(true)) {
            mEventBus.postEvent(new PlaybackRightsValidatedEvent(playbackSessionId, playbackSessionToken));
        }
    }

    /**
     * When playback is launched, this method must be invoked to validate playback content.  If validation has already
     * happened, no additional service call is made.  Otherwise, for eligible streaming sessions a service call will be
     * made to the content url vending system using the passed-in {@link com.amazon.avod.playback.PlaybackEventReporter}.
     *
     * @param session The playback session that will need to be validated.
     * @param rendererScheme The renderer config set to be used in a make service call
     */
    @Override
    public void validate(@Nonnull final ContentSession session,
            @Nonnull final Map<String, String> sessionContext,
            @Nullable final String paEventId,
            @Nullable final PlaybackEventReporter cacheEventReporter,
            @Nullable final RendererSchemeType selectedSchemeId, @Nonnull final RendererScheme rendererScheme)
            throws MediaException {
        // Throws IllegalStateException unless notifyPlaybackLaunched() ran first. The launch flag
        // is also what steers getWithProperSessionType to streaming.
        Preconditions.checkState(mPlaybackLaunched.get(),
            "validate should not be called before notifyPlaybackLaunched.");
        // Once a validation event has been posted, by an earlier request or an earlier validate,
        // no further service call is made.
        if (mHaveValidated.get()) {
            // Nothing to be done - we are good.
            return;
        }

        final ContentSessionContext sessionContext1 = session.getContext();
        // The session type recorded in the session context decides eligibility, not the STREAMING
        // type used for the call below.
        final ContentSessionType sessionType = sessionContext1.getSessionType();
        final VideoSpecification video = sessionContext1.getSpecification();
        final boolean isStreamingSession = ContentSessionType.isStreamingSession(sessionType);
        // Trailers are never validated here, which matches getAudioVideoUrls passing them straight
        // to the fetcher.
        final boolean isTrailer = video.isTrailer();
        final boolean isPrsV2Eligible =
            mPlaybackResourcesV2Config.shouldCallPrsV2Service(video.getPlaybackEnvelope(), video.getContentType());
        // Non-live content is always eligible. Live content is eligible only in a LIVE_CACHE
        // session or when the PRSv2 service is to be called.
        final boolean isEligible =
                !video.isLiveStream() || sessionType == ContentSessionType.LIVE_CACHE || isPrsV2Eligible;

        // Skip validate call to content url service for:
        //  - non-streaming sessions
        //  - certain live content (unless its LiveCache or PRSv2 session)
        //  - trailers
        if (!isStreamingSession || isTrailer || !isEligible) {
            return;
        }

        // An envelope that fails validation surfaces as a ContentException with
        // PLAYBACK_ENVELOPE_REFRESH_ERROR. A specification without an envelope is sent as is.
        PlaybackEnvelope playbackEnvelope = null;
        if (video.getPlaybackEnvelope() != null) {
            try {
                playbackEnvelope = mPlaybackEnvelopeValidator.validate(video.getPlaybackEnvelope());
            } catch (final PlaybackEnvelopeValidator.PlaybackEnvelopeValidationException e) {
                throw new ContentException(ContentException.ContentError.PLAYBACK_ENVELOPE_REFRESH_ERROR, e.getErrorMessage());
            }
        }

        // The validated envelope goes into a copy built from the original specification, so the
        // session's own specification is left untouched.
        final VideoSpecification playbackSpec = (playbackEnvelope != null)
                ? VideoSpecification.newBuilder(video).setPlaybackEnvelope(playbackEnvelope).build()
                : video;

        // Forcing true makes isValidationSufficient return true for the STREAMING call below, even
        // for PRSv2 content. The call made at launch therefore always posts the validation event
        // if none was posted yet.
        final boolean isDynamicSegmentationEnabled = true;

        final AudioVideoUrls newAudioVideoUrls = makeServiceCall(playbackSpec, sessionContext, ContentSessionType.STREAMING, paEventId, cacheEventReporter, selectedSchemeId, rendererScheme, isDynamicSegmentationEnabled);

        // A null encode id from the fetch skips the republication handling.
        final String newEncodeId = newAudioVideoUrls.getEncodeId();
        // The republication check runs first and only posts an event. The entitlement check that
        // follows may then throw, and that throw ends validate.
        handleContentRepublication(sessionContext1, newEncodeId);

        if (mPlaybackResourceConfig.isHandleEntitlementChangeEnabled()) {
            // Compares the URLs held by the session with the ones just fetched. When this is
            // disabled, entitlement and benefit tier changes are ignored.
            handleEntitlementAndBenefitTierChange(session.getAudioVideoUrls(), newAudioVideoUrls, sessionContext1);
        }

    }

    /**
     * If the encodeId has changed from when the content was originally loaded to when it was loaded from
     * the content service (meaning the content was republished), process content republication.
     * - Evicts the content from the cache.
     * - Posts a Retriable Playback Error event.
     *
     * @param sessionContext - The session context to validate.
     * @param newEncodeId - The newly fetched EncodeId.
     */
    private void handleContentRepublication(@Nonnull final ContentSessionContext sessionContext, @Nullable final String newEncodeId) {
        // The original encode id is read from the context's URLs, so that context must hold URLs
        // when validate runs.
        final VideoSpecification videoSpecification = sessionContext.getSpecification();
        final String originalEncodeId = sessionContext.getAudioVideoUrls().getEncodeId();

        // Either encode id being null means no comparison is made, so no eviction and no error
        // event occur.
        if (originalEncodeId != null && newEncodeId != null && !newEncodeId.equals(originalEncodeId)) {
            final String evictionLogMessage =
                    String.format(Locale.US, "Triggering eviction of cached content due to encodeId change (old=%s, new=%s)",
                            originalEncodeId, newEncodeId);
            PlayerDLog.logf(evictionLogMessage);
            // The eviction comes before the event is posted, so a retried playback does not reuse
            // content cached under the old encode id.
            mCacheManager.evict(videoSpecification, WhisperCacheMetrics.CacheEviction.CONTENT_REPUBLISHED, evictionLogMessage);

            // The error is posted as retriable rather than thrown, so validate() still goes on to
            // the entitlement check.
            mEventBus.postEvent(new RetriablePlaybackErrorEvent(TimeSpan.ZERO, new ContentException(ContentException.ContentError.SERVICE_ERROR,
                    String.format(Locale.US, "Detected different encodeIDs at time of playback, Content has been republished. new encodeId:%s, old encodeId:%s", newEncodeId, originalEncodeId))));
        }
    }

    /**
     * Handle Entitlement or Benefit tier change.
     * 1. Reports the entitlement or benefit tier change.
     * 2. Evicts the content from the cache for entitlement type change, clears the cache for benefit tier change.
     * 3. Clears the forwarding playback resources cache and throws ContentException to trigger a player restart.
     *
     * @param oldUrls The old AudioVideoUrls before refresh
     * @param newUrls The new AudioVideoUrls after refresh
     */
    private void handleEntitlementAndBenefitTierChange(@Nonnull AudioVideoUrls oldUrls,
            @Nonnull AudioVideoUrls newUrls,
            @Nonnull ContentSessionContext sessionContext)
            throws ContentException {
        Preconditions.checkNotNull(oldUrls, "cachedUrls");
        Preconditions.checkNotNull(newUrls, "resultUrls");
        Preconditions.checkNotNull(sessionContext, "context");


        // Both checks run before either is acted on, so a combined change is reported in one pass.
        final boolean isBenefitTierChanged = checkBenefitTierChange(oldUrls.getBenefitTier(), newUrls.getBenefitTier());
        final boolean isEntitlementChanged = checkEntitlementChange(oldUrls.getEntitlementType(), newUrls.getEntitlementType());

        // Neither change means no reporting, no cache work and no exception.
        if (!isBenefitTierChanged && !isEntitlementChanged) {
            return;
        }

        // Both blocks can run for the same refresh. In that case the entry is evicted, the whole
        // cache is cleared, and the error message names the entitlement change.
        if (isEntitlementChanged) {
            String logMessage = String.format("Entitlement change from %s to %s",
                    oldUrls.getEntitlementType(),
                    newUrls.getEntitlementType());
            // Reported before the eviction, so the report goes out even if eviction fails.
            mREX.report(AloysiusReportingExtensions.REXType.Entitlement_Changed, logMessage);
            PlayerDLog.warnf(logMessage + " Initiating a player restart");
            // Clear Content Cache
            mCacheManager.evict(sessionContext.getSpecification(), WhisperCacheMetrics.CacheEviction.CONTENT_REPUBLISHED, "Triggering eviction of cached content due to entitlement change");
        }
        if (isBenefitTierChanged) {
            String logMessage = String.format("Benefit tier change from %s to %s",
                    oldUrls.getBenefitTier(),
                    newUrls.getBenefitTier());
            // A tier change clears the entire content cache, not only this title's entry.
            mREX.report(AloysiusReportingExtensions.REXType.BENEFIT_TIER_CHANGED, logMessage);
            PlayerDLog.warnf(logMessage + " Initiating a player restart");
            // Clear Content Cache
            mCacheManager.clearCache();
        }
        // Clear the forwarding playback resources cache
        ForwardingPlaybackResourcesCacheImpl.getInstance().clearAll();

        // Only one cause is named in the message, even when both changed.
        final String errorMessage = String.format("%s %s",
                "Initiating a player restart", isEntitlementChanged ? " due to Entitlement Change" : "due to Benefit Tier Change");
        // This exception is the restart signal. It propagates out of validate() to whoever
        // launched the validation.
        throw new ContentException(ContentException.ContentError.ENTITLEMENT_CONFLICT, errorMessage);
    }

    /**
     * Determine if the validation via a successful AVURLs call alone is sufficient,
     * or if it will require an additional validation step.
     *
     * @param videoSpecification The VideoSpecification containing a possible playback
     *                           envelope.
     * @param sessionType The given ContentSessionType of the AVURLs call.
     * @param isDynamicSegmentationEnabled Boolean value indicates whether DSE is enabled
     * @return true if the successful AVURLs call alone is adequate for validation,
     *         false if further validation is required.
     */
    private boolean isValidationSufficient(@Nonnull final VideoSpecification videoSpecification,
                                           @Nonnull final ContentSessionType sessionType,
                                           final boolean isDynamicSegmentationEnabled) {
        // Non-streaming calls, such as the CONTENT_CACHE requests made before launch, never count
        // as validation. For those, validate() must make a streaming call after launch. For PRSv2
        // calls, a streaming call counts only when dynamic segmentation is enabled.
        if (sessionType != ContentSessionType.STREAMING) {
            return false;
        } else {
            // The same PRSv2 eligibility test used in validate() decides whether dynamic
            // segmentation is required.
            final boolean isPrsV2Call = mPlaybackResourcesV2Config.shouldCallPrsV2Service(
                videoSpecification.getPlaybackEnvelope(),
                videoSpecification.getContentType());
            // For example, a PRSv2 streaming call with dynamic segmentation disabled returns
            // false, so the event waits for validate().
            return isPrsV2Call ? isDynamicSegmentationEnabled : true;
        }
    }

    /**
     * Return whether or not an Entitlement change has occurred.
     * If entitlement change handling on prime content is enabled, any change of entitlement type counts.
     * Otherwise only a change from one of the configured entitlement types to Rental or Purchase counts.
     *
     * @param cachedEntitlementType The entitlement type of the previously obtained urls.
     * @param fetchedEntitlementType The entitlement type of the latest fetched urls.
     */
    private boolean checkEntitlementChange(@Nullable final EntitlementType cachedEntitlementType, @Nullable final EntitlementType fetchedEntitlementType) {

        // With this setting, any difference counts, including null to a value and a value to null.
        if (mPlaybackResourceConfig.shouldHandleEntitlementChangeOnPrimeContent()){
            return cachedEntitlementType != fetchedEntitlementType;
        }
        else if (cachedEntitlementType != null && mPlaybackResourceConfig.getEntitlementTypesListOnWhichPlayerRestarts().contains(cachedEntitlementType.getValue())) {
            // If entitlement has changed to Rental or Purchase restart player.
            return fetchedEntitlementType == EntitlementType.RENTAL || fetchedEntitlementType == EntitlementType.PURCHASE;
        }
        // Reached when handling on prime content is off and the cached type is null or not in the
        // configured restart list.
        return false;
    }

    /**
     * Return whether or not an Benefit Tier change has occurred.
     * Check if there is an AdFree Benefit Id change for the users benefit Tier at the time of playback.
     * @param cachedBenefitId - Benefit Id of the previously obtained urls
     * @param fetchedBenefitId - latest fetched Benefit Id starting playback
     * @return - true if the AdFree Benefit Id has been changed, false otherwise.
     */
    private boolean checkBenefitTierChange(@Nullable final String cachedBenefitId, @Nullable final String fetchedBenefitId) {
        // When benefit tier handling is disabled, no tier change is ever reported, whatever the
        // ids.
        if (!mPlaybackResourceConfig.shouldHandleBenefitTierChange()) {
            return false;
        }

        // Membership in this configured set is all that matters. The specific id values are never
        // compared with each other.
        final Set<String> adFreeBenefitIds = mPlaybackResourceConfig.getAdFreeBenefitIdsList();

        // A change means crossing into or out of the ad-free set. For example, with ad-free ids
        // {A, B}: null to A is true, C to A is true, A to B is false, A to null is true, and C to
        // D is false.
        if (fetchedBenefitId != null && adFreeBenefitIds.contains(fetchedBenefitId)) {
            // A fetched ad-free id replacing a missing or non-ad-free cached id counts as a
            // change.
            return cachedBenefitId == null || !adFreeBenefitIds.contains(cachedBenefitId);
        } else {
            // A fetched id that is missing or not ad-free counts as a change only if the cached id
            // was ad-free.
            return cachedBenefitId != null && adFreeBenefitIds.contains(cachedBenefitId);
        }

    }
}
