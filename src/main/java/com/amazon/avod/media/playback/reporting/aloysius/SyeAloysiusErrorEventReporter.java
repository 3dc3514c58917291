package com.amazon.avod.media.playback.reporting.aloysius;

import android.content.Context;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.playback.sye.events.SyeErrorEvent;
import com.amazon.avod.playback.sye.events.SyeExitMidStreamEvent;
import com.amazon.avod.playback.sye.events.SyeFailoverMidStreamEvent;
import com.amazon.avod.playback.sye.events.SyeFallbackMidStreamEvent;
import com.amazon.avod.playback.sye.events.SyeUDPBlockEvent;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.sye.PlayerError;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A MediaEventReporter used to send Sye player error event to Aloysius.
 */
public class SyeAloysiusErrorEventReporter extends AloysiusErrorEventReporter {

    /**
     * Errors in this list are always reported as non-fatal, even when the event flags them fatal.
     * Any other error keeps the event's own fatal flag.
     */
    private List<PlayerError> nonFatalErrors = ImmutableList.of(PlayerError.kTimeshiftOutOfRange);

    /**
     * SyeAloysiusErrorEventReporter constructor
     * @param eventQueue for queuing media events.
     * @param playbackEventTransport the playback event transport.
     * @param context the Android context.
     */
    public SyeAloysiusErrorEventReporter(@Nonnull final MediaEventQueue eventQueue,
                                         @Nonnull final PlaybackEventTransport playbackEventTransport,
                                         @Nonnull final Context context) {
        // Only the queue, transport and context come from the caller. The other three parent
        // arguments are always passed as null.
        super(eventQueue, playbackEventTransport, null,
                null, null, context);
    }

    /**
     * Create a MediaEvent from SyeErrorEvent, and add the MediaEvent to queue.
     * <p>
     * @param syeErrorEvent The Sye Error Event that represents the cause
     */
    @Subscribe
    public void handleSyeErrorEvent(final SyeErrorEvent syeErrorEvent) {
        // The values are logged before the builder runs, so they appear in the log even if
        // building or queueing the event fails.
        PlayerDLog.devf("SyeAloysiusErrorEventReporter::handleSyeErrorEvent %s, %s, %s",
                syeErrorEvent.getPlayerError(), syeErrorEvent.getErrorMessage(), syeErrorEvent.isFatal());

        final AloysiusErrorEvent.Builder builder = new AloysiusErrorEvent.Builder();

        // The error code goes in the generic message and the meaningful message in the specific message.
        builder.genericMessage(syeErrorEvent.getPlayerError().name());
        builder.specificMessage(syeErrorEvent.getErrorMessage());
        builder.type(AloysiusErrorEvent.Type.Unreachable);
        // The event is fatal only when both hold: the error is not in nonFatalErrors and the event
        // says it is fatal. For example, kTimeshiftOutOfRange with isFatal() true is reported with
        // fatal false.
        builder.fatal(!nonFatalErrors.contains(syeErrorEvent.getPlayerError()) && syeErrorEvent.isFatal());
        builder.consumptionId(syeErrorEvent.getConsumptionId());
        // No relevant stack trace is available, so an empty one is sent.
        builder.stackTrace(new StackTraceElement[0]);

        // The event is queued with the inherited mMediaEventContext. Every handler in this class
        // queues this way.
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Create a MediaEvent from SyeUDPBlockEvent, reporting that playback falls back
     * to the normal live player, and add the MediaEvent to queue.
     * @param syeUDPBLockEvent that represents UDPBlockError.
     */
    @Subscribe
    public void handleUDPBlockEvent(final SyeUDPBlockEvent syeUDPBLockEvent) {
        PlayerDLog.devf("SyeAloysiusErrorEventReporter::handleUDPBlockEvent Sye player UDP blocked error");

        final AloysiusErrorEvent.Builder builder = new AloysiusErrorEvent.Builder();

        // The generic and specific messages are fixed text, so every UDP block report is identical
        // apart from its fatal flag and consumption id.
        builder.genericMessage("UDP blocked");
        builder.specificMessage("UDP blocked detected. Fallback to normal live player");
        builder.type(AloysiusErrorEvent.Type.Unreachable);
        builder.fatal(syeUDPBLockEvent.isFatal());
        builder.consumptionId(syeUDPBLockEvent.getConsumptionId());
        builder.stackTrace(new StackTraceElement[0]);

        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Create a MediaEvent from SyeFailoverMidStreamEvent, and add the MediaEvent to queue
     */
    @Subscribe
    public void handleSyeFailoverMidStreamEvent(final SyeFailoverMidStreamEvent syeFailoverMidStreamEvent) {
        PlayerDLog.devf("SyeAloysiusErrorEventReporter::handleSyeFailoverMidStreamEvent, Sye Player failover occurred midstream");

        final AloysiusErrorEvent.Builder builder = new AloysiusErrorEvent.Builder();

        builder.genericMessage("SyeFailoverMidStream");

        // A null original error gives the placeholder reason, so the message never shows a missing
        // reason. The CDN and consumption id values are joined by string concatenation, so a null
        // among them appears as "null".
        final String failoverReason
            = syeFailoverMidStreamEvent.getOriginalPlayerError() != null
            ? syeFailoverMidStreamEvent.getOriginalPlayerError().name()
            : "No reason provided";

        builder.specificMessage("Failing over from: " + syeFailoverMidStreamEvent.getFailedCdn()
                + " to: " + syeFailoverMidStreamEvent.getNewCdn()
                + " (failover reason: " + failoverReason + ")"
                + "; previous consumptionId: " + syeFailoverMidStreamEvent.getPreviousConsumptionId()
                + ", new consumptionId: " + syeFailoverMidStreamEvent.getNewConsumptionId());
        // Failover Mid of Stream is not a fatal event.
        builder.type(AloysiusErrorEvent.Type.Unreachable);
        builder.fatal(false);
        // The event is filed under the previous consumption id. The new id appears only inside the
        // specific message.
        builder.consumptionId(syeFailoverMidStreamEvent.getPreviousConsumptionId());
        builder.stackTrace(new StackTraceElement[0]);

        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Create a MediaEvent from SyeFallbackMidStreamEvent, and add the MediaEvent to queue
     */
    @Subscribe
    public void handleSyeFallbackMidStreamEvent(final SyeFallbackMidStreamEvent syeFallbackMidStreamEvent) {
        PlayerDLog.devf("SyeAloysiusErrorEventReporter::handleSyeFallbackMidStreamEvent, Sye Player fallback on mid of stream.");

        final AloysiusErrorEvent.Builder builder = new AloysiusErrorEvent.Builder();

        // With an original error X the message starts "X isn't handled in timeout."; without one
        // it uses the fixed AIS text.
        final String sendReason
            = syeFallbackMidStreamEvent.getOriginalPlayerError() != null
            ? syeFallbackMidStreamEvent.getOriginalPlayerError().name() + " isn't handled in timeout."
            : "AIS isn't recovered in timeout.";

        builder.genericMessage("SyeFallbackMidStream");
        // The error history is appended through string concatenation, so its toString() form is
        // what is reported.
        builder.specificMessage(sendReason + " Fallback to normal live player. Error history: " + syeFallbackMidStreamEvent.getErrorHistory());
        builder.type(AloysiusErrorEvent.Type.Unreachable);
        builder.fatal(syeFallbackMidStreamEvent.isFatal());
        builder.consumptionId(syeFallbackMidStreamEvent.getConsumptionId());
        builder.stackTrace(new StackTraceElement[0]);

        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Create a MediaEvent from SyeExitMidStreamEvent, and add the MediaEvent to queue
     */
    @Subscribe
    public void handleSyeExitMidStreamEvent(final SyeExitMidStreamEvent syeExitMidStreamEvent) {
        PlayerDLog.devf("SyeAloysiusErrorEventReporter::handleSyeExitMidStreamEvent, Sye Player exit on mid of stream.");

        final AloysiusErrorEvent.Builder builder = new AloysiusErrorEvent.Builder();

        // Unlike the other handlers, the generic message here is a dotted code string rather than
        // a plain label or enum name.
        builder.genericMessage("sye.cdn_exhausted.dp_exit");
        builder.specificMessage("Sye Player exits and returns to detail page.");
        builder.type(AloysiusErrorEvent.Type.Unreachable);
        builder.fatal(syeExitMidStreamEvent.isFatal());
        builder.consumptionId(syeExitMidStreamEvent.getConsumptionId());
        builder.stackTrace(new StackTraceElement[0]);

        addMediaEvent(builder.build(), mMediaEventContext);
    }
}
