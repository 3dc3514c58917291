/*
 * Hands out batches of queued telemetry events one at a time and settles the queue when the caller
 * reports the outcome. getBatch takes up to the configured maximum depth of events, locks them,
 * and stamps the batch with the current sequence and an auth token. One of markBatchSucceeded,
 * markBatchFailed or markBatchInvalid must follow before another batch can be built. Contextual
 * events are queued at construction and, after a success or invalid result, prefixed again from a
 * snapshot taken when the batch was built.
 */
package com.amazon.pvtelemetryclientsdkjava.batching;

import com.amazon.pvtelemetryclientsdkjava.auth.AuthTokenProvider;
import com.amazon.pvtelemetryclientsdkjava.core.BatchSettingsFacade;
import com.amazon.pvtelemetryclientsdkjava.core.TelemetryContextualEventsBuilder;
import com.amazon.pvtelemetryclientsdkjava.core.TelemetryQueue;
import com.amazon.pvtelemetryclientsdkjava.types.PVBatch;
import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;

import java.util.ArrayList;
import java.util.List;

public class TelemetryBatchManager {
    private static final int STARTING_SEQUENCE = 0;
    
    private final TelemetryQueue queue;
    private final BatchSettingsFacade batchSettings;
    private final TelemetryContextualEventsBuilder contextualEventsBuilder;
    private final AuthTokenProvider authTokenProvider;
    
    private int sequence = STARTING_SEQUENCE;
    /**
     * Events of the outstanding batch. A non-null value is the single lock, and the mark methods
     * act on these events rather than on the batch argument.
     */
    private List<PVEvent> lockedEvents = null;
    /**
     * Number of leading queue entries that are contextual events, so that a queue holding only
     * them yields no batch.
     */
    private int contextualEventsLastCount = 0;
    /**
     * Contextual events captured when the current batch was taken, prefixed to the queue once that
     * batch succeeds or is marked invalid.
     */
    private List<PVEvent> prefixContextualEvents = new ArrayList<>();

    public TelemetryBatchManager(TelemetryQueue queue,
                               BatchSettingsFacade batchSettings,
                               TelemetryContextualEventsBuilder contextualEventsBuilder) {
        this.queue = queue;
        this.batchSettings = batchSettings;
        this.contextualEventsBuilder = contextualEventsBuilder;
        this.authTokenProvider = AuthTokenProvider.getInstance();
        
        bootstrapQueue();
    }

    public PVBatch getBatch() throws TelemetryBatchError {
        // Readiness is checked before the lock, so a queue holding only contextual events reports
        // BATCH_IS_NOT_READY even while a batch is pending.
        if (!isBatchReady()) {
            throw new TelemetryBatchError(
                TelemetryBatchErrorType.BATCH_IS_NOT_READY,
                "No batch is ready to be built."
            );
        }
        
        if (isLocked()) {
            throw new TelemetryBatchError(
                TelemetryBatchErrorType.BATCH_IS_PENDING,
                "A batch is already in progress."
            );
        }

        PVBatch batch = buildBatch();
        // This snapshot waits until the batch is settled; a failure leaves it in place, and the
        // next getBatch replaces it.
        prefixContextualEvents = contextualEventsBuilder.buildAllContextualEvents();
        
        return batch;
    }

    private PVBatch buildBatch() {
        List<PVEvent> events = queue.peek(batchSettings.getDepthMax());
        lockedEvents = events;
        
        String appInstanceId = batchSettings.getAppInstanceId();
        System.out.println("[Reporting flow] Creating batch with appInstanceId=" + appInstanceId + ", sequence="
                + sequence + ", events=" + events.size());

        String authToken = authTokenProvider.getAuthToken();
        
        return new PVBatch(
                batchSettings.getAppInstanceId(),
                sequence,
                events,
                authToken
        );
    }

    private boolean isBatchReady() {
        // With 2 contextual events prefixed, a queue of size 2 is not ready and a queue of size 3
        // is.
        return queue.size() > contextualEventsLastCount;
    }

    private boolean isLocked() {
        return lockedEvents != null;
    }

    public boolean markBatchSucceeded(PVBatch batch) {
        if (lockedEvents == null) {
            return false;
        }
        
        queue.confirmSuccess(lockedEvents);
        lockedEvents = null;
        // The sequence advances only on success, so after a failure or an invalid result the next
        // batch reuses the same number.
        sequence++;
        queue.prefix(prefixContextualEvents);
        contextualEventsLastCount = prefixContextualEvents.size();
        prefixContextualEvents = new ArrayList<>();
        
        return true;
    }

    public boolean markBatchFailed(PVBatch batch) {
        if (lockedEvents == null) {
            return false;
        }
        
        // A failure leaves contextualEventsLastCount and the snapshot untouched, so nothing is
        // prefixed here.
        queue.handleFailure(lockedEvents);
        lockedEvents = null;
        return true;
    }

    public boolean markBatchInvalid(PVBatch batch) {
        // Removes the locked events without advancing the sequence, then prefixes the contextual
        // events as a success would.
        return markBatchComplete(batch, false);
    }

    private boolean markBatchComplete(PVBatch batch, boolean advanceSequence) {
        if (lockedEvents == null) {
            System.out.println("Warning: We cannot mark this batch as complete, since it's not pending: "
                    + batch.getSeq());
            return false;
        }
        
        queue.remove(lockedEvents);
        lockedEvents = null;
        queue.prefix(prefixContextualEvents);
        contextualEventsLastCount = prefixContextualEvents.size();
        prefixContextualEvents = new ArrayList<>();

        if (advanceSequence) {
            sequence++;
        }
        
        return true;
    }

    public boolean isBatchPending() {
        return lockedEvents != null;
    }

    private void bootstrapQueue() {
        List<PVEvent> contextualEvents = contextualEventsBuilder.buildAllContextualEvents();
        // The count is recorded so that the first batch is never built from contextual events
        // alone.
        contextualEventsLastCount = contextualEvents.size();
        queue.addAll(contextualEvents);
    }
}
