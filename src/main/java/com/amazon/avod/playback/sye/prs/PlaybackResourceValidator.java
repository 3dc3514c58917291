/*
 * Confirms playback rights for a Sye video and tells the playback listener, either at once when
 * the session data already came from the validation endpoint or by fetching session data on a
 * background executor. Both paths end in postValidationEvent, where an atomic flag lets only the
 * first success reach onPlaybackRightsValidated. Before fetching, the playback envelope is
 * refreshed through the envelope validator and placed in a new video specification. Failures
 * become a fatal playback error posted to the event bus, reported to Aloysius and passed to the
 * listener's onError. A separate entry point refreshes the envelope, stores it on the session
 * context and starts a playback event service session.
 */
package com.amazon.avod.playback.sye.prs;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.SyeUrlSessionData;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.service.PlaybackHeartbeatV2;
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.session.PlaybackSession;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionFactory;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.playback.sye.domain.SyeDomainVendingMachine;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.amazon.video.sdk.player.PlaybackEnvelopeValidator;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Playback validator.
 */
public class PlaybackResourceValidator {

    /**
     * Set once by the first successful postValidationEvent and never cleared, so each instance
     * notifies the listener of validated rights at most once.
     */
    private final AtomicBoolean mHaveValidated = new AtomicBoolean(false);
    private final VideoSpecification mVideoSpecification;
    private final VideoOptions mVideoOptions;
    private final PlaybackListenerProxy mPlaybackListenerProxy;
    private final PlaybackEventTransport mPlaybackEventBus;
    private final SyeDomainVendingMachine mSyeDomainVendingMachine;
    private final ScheduledExecutorService mExecutor;
    private final PlaybackSession mPlaybackSession;
    private final PlaybackEnvelopeValidator mPlaybackEnvelopeValidator;
    private final AloysiusErrorEventReporter mAloysiusErrorEventReporter;

    public PlaybackResourceValidator(@Nonnull final VideoSpecification videoSpecification,
                                     @Nonnull final VideoOptions videoOptions,
                                     @Nonnull final PlaybackListenerProxy playbackListenerProxy,
                                     @Nonnull final PlaybackEventTransport playbackEventBus,
                                     @Nonnull final SyeDomainVendingMachine syeDomainVendingMachine,
                                     @Nonnull final ScheduledExecutorService executor,
                                     @Nonnull final PlaybackSession playbackSession,
                                     @Nonnull final PlaybackEnvelopeValidator playbackEnvelopeValidator) {
        mVideoSpecification = Preconditions.checkNotNull(videoSpecification, "specification");
        mVideoOptions = Preconditions.checkNotNull(videoOptions, "videoOptions");
        mPlaybackListenerProxy = Preconditions.checkNotNull(playbackListenerProxy, "playbackListenerProxy");
        mPlaybackEventBus = Preconditions.checkNotNull(playbackEventBus, "playbackEventBus");
        mSyeDomainVendingMachine = Preconditions.checkNotNull(syeDomainVendingMachine, "syeDomainVendingMachine");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mPlaybackSession = Preconditions.checkNotNull(playbackSession, "playbackSession");
        mPlaybackEnvelopeValidator = Preconditions.checkNotNull(playbackEnvelopeValidator, "playbackEnvelopeValidator");
        // The error reporter is taken from the session's resources at construction, so those
        // resources must already expose a non-null Aloysius error reporter here.
        this.mAloysiusErrorEventReporter =
                Preconditions.checkNotNull(mPlaybackSession.getResources().getMediaEventReporters().getAloysiusErrorEventReporter(),
                        "aloysiusErrorEventReporter");
    }

    public PlaybackResourceValidator(@Nonnull final VideoSpecification videoSpecification,
                                     @Nonnull final VideoOptions videoOptions,
                                     @Nonnull final PlaybackListenerProxy playbackListenerProxy,
                                     @Nonnull final PlaybackEventTransport playbackEventBus,
                                     @Nonnull final SyeDomainVendingMachine syeDomainVendingMachine,
                                     @Nonnull final ScheduledExecutorService executor,
                                     @Nonnull final PlaybackSessionFactory playbackSessionFactory) {
        // Creates a fresh playback session from the factory and takes the envelope validator from
        // the shared media system dependencies.
        this(videoSpecification, videoOptions, playbackListenerProxy, playbackEventBus, syeDomainVendingMachine, executor,
                playbackSessionFactory.newPlaybackSession(videoOptions, videoSpecification, false),
                MediaSystemSharedDependencies.getInstance().getPlaybackEnvelopeValidator());
    }

    @Nonnull
    public PlaybackSession getPlaybackSession() {
        return mPlaybackSession;
    }

    /**
     * Refreshes the playback envelope and starts a session with the playback event service.
     */
    public void makePlaybackEventServiceV2Call() {
        // The envelope is taken from the original, unrefreshed specification each time this is
        // called.
        final PlaybackEnvelope playbackEnvelope = mVideoSpecification.getPlaybackEnvelope();
        try {
            // Set the video spec with refreshed playback envelope on the PlaybackSessionContext.
            final PlaybackSessionContext playbackSessionContext = mPlaybackSession.getContext();
            // validate may throw PlaybackEnvelopeValidationException, which skips the session
            // context update and the start call below and goes to the catch.
            final PlaybackEnvelope refreshedPlaybackEnvelope = mPlaybackEnvelopeValidator.validate(playbackEnvelope);
            // mVideoSpecification is final and not reassigned, so the refreshed envelope lives
            // only in this new specification and the session context.
            final VideoSpecification refreshedVideoSpecification =
                    VideoSpecification.newBuilder(mVideoSpecification)
                            .setPlaybackEnvelope(refreshedPlaybackEnvelope)
                            .build();
            playbackSessionContext.setVideoSpec(refreshedVideoSpecification);

            // The handoff token stays null unless the refreshed specification has audio-video URLs
            // with sessionization data.
            String sessionHandoffToken = null;
            final AudioVideoUrls audioVideoUrls = refreshedVideoSpecification.getAudioVideoUrls();
            if (audioVideoUrls != null && audioVideoUrls.getSessionization() != null) {
                sessionHandoffToken = audioVideoUrls.getSessionization().getSessionHandoffToken();
            }

            this.getPlaybackHeartbeatV2().getPlaybackEventServiceExecutor().callStartSession(refreshedPlaybackEnvelope, sessionHandoffToken,
                    mSyeDomainVendingMachine, mPlaybackListenerProxy, mPlaybackEnvelopeValidator);
        } catch (final PlaybackEnvelopeValidator.PlaybackEnvelopeValidationException exception) {
            // Envelope failures are wrapped as a PLAYBACK_ENVELOPE_REFRESH_ERROR content exception
            // and reported on the calling thread as a fatal error.
            this.handleException(new ContentException(
                    ContentException.ContentError.PLAYBACK_ENVELOPE_REFRESH_ERROR,
                    exception.getErrorMessage()));
        }
    }

    @Nullable
    public PlaybackHeartbeatV2 getPlaybackHeartbeatV2() {
        return this.mPlaybackSession.getResources().getPlaybackHeartbeatV2();
    }

    /**
     * Handles exceptions encountered during asynchronous validation of playback rights.
     *
     * @param ex The raised exception.
     */
    private void handleException(final MediaException ex) {
        // The consumption ID is read from the vending machine's current domain at error time and
        // attached to the fatal event.
        final String consumptionID = mSyeDomainVendingMachine.currentSyeDomain().getConsumptionId();

        PlayerDLog.exceptionf(ex, "Caught exception asynchronously validating playback rights for content %s!",
                mVideoSpecification);

        final FatalPlaybackErrorEvent fatalPlaybackErrorEvent;

        // Content exceptions also carry their status code and pre-cache flag into the event; other
        // media exceptions get only the time, exception and consumption ID.
        if (ex instanceof ContentException) {
            final ContentException contentException = (ContentException)ex;
            fatalPlaybackErrorEvent = new FatalPlaybackErrorEvent(
                    TimeSpan.ZERO,
                    ex,
                    null,
                    contentException.getStatusCode(),
                    consumptionID,
                    contentException.isPreCache());
        } else {
            fatalPlaybackErrorEvent = new FatalPlaybackErrorEvent(
                    TimeSpan.ZERO,
                    ex,
                    consumptionID);
        }
        // The same event goes to the event bus and to Aloysius before the listener receives the
        // external error code.
        mPlaybackEventBus.postEvent(fatalPlaybackErrorEvent);
        mAloysiusErrorEventReporter.reportError(fatalPlaybackErrorEvent);
        mPlaybackListenerProxy.onError(ex.getErrorCode().getExternalCode());
    }

    /**
     * Begins asynchronous playback rights validation call.  Post validation
     * service exceptions to the given event bus.
     */
    public void makeValidationCall() {
        // Session data from the specification may be null, in which case validation goes to the
        // executor path.
        final SyeUrlSessionData sessionData = mVideoSpecification.getSyeUrlSessionData();
        final String consumptionID = mSyeDomainVendingMachine.currentSyeDomain().getConsumptionId();

        // Session data from the validation endpoint already counts as validated, so its token is
        // posted directly and no background work is scheduled.
        if (sessionData != null && sessionData.isFromValidationEndpoint()) {
            // If the session data came from the validation endpoint, notify that we've validated automatically.
            postValidationEvent(consumptionID, sessionData.getSessionToken());
            return;
        }

        // Skips silently once the executor is shut down or terminated; no error is reported and
        // the listener is not told.
        if (mExecutor.isShutdown() || mExecutor.isTerminated()) {
            return;
        }
        // The consumption ID was captured before scheduling, so the task reports the domain
        // current at call time even if it changes before the task runs.
        mExecutor.execute(() -> {
            try {
                final PlaybackSessionResources resources = mPlaybackSession.getResources();
                final PlaybackSessionContext context = mPlaybackSession.getContext();
                final RendererSchemeType rendererSchemeType = context.getRendererSchemeType();
                // The renderer scheme is looked up from the session context's renderer scheme type
                // and DRM scheme when the task runs.
                final RendererScheme rendererScheme = resources.getRendererSchemeController().getRendererScheme(rendererSchemeType,
                        context.getDrmScheme());
                validate(consumptionID,
                        mVideoOptions.getSessionContext(),
                        rendererScheme);
            } catch (final MediaException ex) {
                // Only MediaException is caught here; it is turned into a fatal playback error via
                // handleException.
                handleException(ex);
            }
        });
    }

    /**
     * Attempts to validate playback rights synchronously.
     *
     * If validation succeeds, this notifies {@link #mPlaybackListenerProxy} by invoking
     * onPlaybackRightsValidated(String, String).
     *
     * @param consumptionID The consumption ID for the asset we're validating.
     * @param sessionContext SessionContext from validation.
     * @param rendererScheme RendererScheme to use for validation.
     * @throws MediaException
     *             If validation encounters any exception.
     */
    private void validate(@Nonnull final String consumptionID,
                          @Nonnull final Map<String, String> sessionContext,
                          @Nonnull final RendererScheme rendererScheme) throws MediaException {
        // This early check only saves repeated work; two calls racing past it can both fetch
        // session data, and the atomic getAndSet in postValidationEvent still lets just one
        // notify.
        if (mHaveValidated.get()) {
            // If we had already validated, then exit immediately.
            return;
        }

        PlaybackEnvelope refreshedPlaybackEnvelope = null;
        // With no envelope on the specification the refresh is skipped and the original
        // specification is used as is.
        if (this.mVideoSpecification.getPlaybackEnvelope() != null) {
            try {
                refreshedPlaybackEnvelope = mPlaybackEnvelopeValidator.validate(this.mVideoSpecification.getPlaybackEnvelope());
            } catch (final PlaybackEnvelopeValidator.PlaybackEnvelopeValidationException exception) {
                // Refresh failures become a PLAYBACK_ENVELOPE_REFRESH_ERROR content exception,
                // which makeValidationCall's task routes to handleException.
                throw new ContentException(ContentException.ContentError.PLAYBACK_ENVELOPE_REFRESH_ERROR, exception.getErrorMessage());
            }
        }

        VideoSpecification refreshVideoSpecification = mVideoSpecification;
        if (refreshedPlaybackEnvelope != null) {
            refreshVideoSpecification =
                    VideoSpecification.newBuilder(refreshVideoSpecification)
                            .setPlaybackEnvelope(refreshedPlaybackEnvelope)
                            .build();
        }

        // Fetches Sye URL session data for the possibly refreshed specification; its session token
        // is what gets passed to the listener.
        final SyeUrlSessionData syeUrlSessionData = mPlaybackSession
                .getResources()
                .getContentUrlPolicyManager()
                .getSyeUrlSessionData(refreshVideoSpecification, sessionContext, rendererScheme, true);

        postValidationEvent(consumptionID, syeUrlSessionData.getSessionToken());
    }

    private void postValidationEvent(@Nonnull final String consumptionID, @Nullable final String sessionToken) {
        // getAndSet(true) returns the old value atomically, so only the first caller sees false
        // and notifies; later calls from either path do nothing.
        if (mHaveValidated.getAndSet(true) == false) {
            mPlaybackListenerProxy.onPlaybackRightsValidated(consumptionID, sessionToken);
        }
    }
}
