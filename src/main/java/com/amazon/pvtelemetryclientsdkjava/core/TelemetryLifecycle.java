package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.batching.TelemetryBatchError;
import com.amazon.pvtelemetryclientsdkjava.batching.TelemetryBatchErrorType;
import com.amazon.pvtelemetryclientsdkjava.batching.TelemetryBatchManager;
import com.amazon.pvtelemetryclientsdkjava.config.DefaultTelemetryEmitterSettings;
import com.amazon.pvtelemetryclientsdkjava.config.TelemetryEmitterSettings;
import com.amazon.pvtelemetryclientsdkjava.network.TelemetryBootstrapResponse;
import com.amazon.pvtelemetryclientsdkjava.network.TelemetryCaller;
import com.amazon.pvtelemetryclientsdkjava.network.TelemetryCallerError;
import com.amazon.pvtelemetryclientsdkjava.network.TelemetryCallerErrorType;
import com.amazon.pvtelemetryclientsdkjava.storage.OfflineStorageConfig;
import com.amazon.pvtelemetryclientsdkjava.types.PVBatch;
import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.amazon.pvtelemetryclientsdkjava.util.FixedPeriodTimer;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Core running logic for the Telemetry SDK.
 *
 */
public class TelemetryLifecycle {

	private final TelemetryCaller caller;
	private final TelemetryQueue queue;
	private final BatchSettingsFacade batchSettings;
	private final TelemetryBatchManager batchManager;
	/**
	 * Null until a batch is first marked succeeded. It is set from the emit future's completion,
	 * not from the reporting thread.
	 */
	private Long lastSentAt;

	private final FixedPeriodTimer periodicBatchEmitTimer;

	public TelemetryLifecycle(String endpoint, TelemetryContextualEventsBuilder builder,
		TelemetryEmitterSettings settings, String storageLocation) {

		// Use defaults if no emitter settings were given.
		if (settings == null) {
			// A null settings argument is replaced by the defaults, so the depth and period reads
			// below always have a settings object.
			settings = DefaultTelemetryEmitterSettings.cloneSettings();
		}

		// Configure offline storage from the batching settings.
		OfflineStorageConfig config = new OfflineStorageConfig(
			settings.getBatchingSettingsResponse().getDepth(),
			settings.getBatchingSettingsResponse().getPeriod()
		);

		// Instantiate the caller, queue, batchSettings, and batchManager
		this.caller = new TelemetryCaller(endpoint, TelemetryConstants.ApiSchema, settings);
		this.queue = new TelemetryQueue(storageLocation, config);
		this.batchSettings = new BatchSettingsFacade(settings);
		// The queue must exist before the batch manager, which is built on top of it.
		this.batchManager = new TelemetryBatchManager(queue, batchSettings, builder);

		// Create the periodic batch reporting timer.
		this.periodicBatchEmitTimer = new FixedPeriodTimer(this::fireAndForgetBatch, getPeriodicity(), true, "Timer-Storage-to-Network");

		// Bootstrap the SDK before batches can be emitted.
		ListenableFuture<String> future = bootstrap();

		// Enable batching once the appInstanceId is known.
		Futures.addCallback(future, new FutureCallback<String>() {

			@Override
			public void onSuccess(String appInstanceId) {
				System.out.println("Telemetry SDK (version 3.1) bootstrapping complete with appInstanceId: " + appInstanceId);
				// A non-null appInstanceId is what makes isReadyToStart true. Until this runs,
				// every build attempt returns at once without building a batch.
				batchSettings.setAppInstanceId(appInstanceId);
				System.out.println("Periodic batch reporting is now enabled.");
			}

			@Override
			public void onFailure(Throwable error) {
				// On failure the appInstanceId stays unset, so isReadyToStart stays false.
				System.err.println("An unreachable error occurred while bootstrapping the telemetry lifecycle: " + error.getMessage());
			}

		}, MoreExecutors.directExecutor());
	}

	/**
	 * Queues the event, and once the queue reaches the depth limit sends a batch straight away
	 * instead of waiting for the timer.
	 */
	public void reportEvent(PVEvent event) {

		// Enqueue the event.
		queue.add(event);

		// If we've reached the maximum size for a batch ...
		if (isQueueAtMaxDepth()) {

			// Pause the periodic batch emission operation while this batch is emitted.
			periodicBatchEmitTimer.stop();

			// Build and emit a batch ...
			Futures.addCallback(buildAndEmitBatch(), new FutureCallback<Void>() {

				// The timer was stopped so that it does not fire during this depth-triggered
				// emission. It also restarts when no batch was built, because that case completes
				// successfully.
				@Override
				public void onSuccess(Void none) {
					// Resume the timer; it is resumed on failure as well.
					periodicBatchEmitTimer.start();
				}

				@Override
				public void onFailure(Throwable error) {
					// Print a friendly message as to why the attempt failed.
					System.err.println("An error occurred while attempting to emit a batch: " + error.getMessage());
					// The timer restarts here as well, so a failed batch does not stop periodic
					// emission.
					periodicBatchEmitTimer.start();
				}

			}, MoreExecutors.directExecutor());
		}
	}

	/**
	 * Reports a critical event and, if bootstrapping has completed, immediately
	 * builds and emits a batch from the queued events.
	 */
	public void reportCriticalEvent(PVEvent event) {
		// Before bootstrap completes, the event only waits in the queue for a later batch.
		System.out.println("[TelemetryLifecycle] Processing critical event, bypassing normal queue");

		// Add the critical event to the queue
		queue.addCritical(event);

		// If we should start emitting batches ...
		if (isReadyToStart()) {
			// The returned future is discarded. This catch sees only exceptions thrown
			// synchronously, and emission failures are handled by the callback inside
			// buildAndEmitBatch.
			try {
				// Build and emit a batch immediately with all queued events
				buildAndEmitBatch();
			} catch (Exception e) {
				System.err.println("[TelemetryLifecycle] Critical event batch failed: " + e.getMessage());
			}
		}
	}

	/**
	 * Builds and emits a batch, regardless of the timer.
	 * <p>
	 * If no batch was built, returns an immediate future.
	 */
	private ListenableFuture<Void> buildAndEmitBatch() {

		// If we're not ready to start emitting batches yet, return immediately ...
		if (!isReadyToStart()) {
			System.out.println("Cannot yet emit batches since the bootstrap call has not returned.");
			// A completed null future reads as success to callers, so a skipped build does not
			// count as an error.
			return Futures.immediateFuture(null);
		}

		// Try to build a batch (which throws if no batch can be built)
		PVBatch batch;
		// getBatch throws instead of returning null, and only one batch may be pending at a time.
		try {
			// Build a batch. The freshly-build batch is now pending.
			batch = batchManager.getBatch();
			System.out.println("Constructed new batch with sequence=" + batch.getSeq() + " @ " + System.currentTimeMillis());

		} catch (TelemetryBatchError e) {
			// Print a friendly message as to why we couldn't build a batch.
			if (e.getType() == TelemetryBatchErrorType.BATCH_IS_PENDING) {
				System.out.println("Could not build a batch because a batch is already pending.");
			} else if (e.getType() == TelemetryBatchErrorType.BATCH_IS_NOT_READY) {
				System.out.println("Could not build a batch because a batch is not yet ready to build.");
			} else {
				System.err.println("Could not build a batch due to unspecified reason: " + e.getMessage());
			}
			// Returning success here means callers such as reportEvent resume normally when no
			// batch could be built.
			return Futures.immediateFuture(null);
		}

		// Emit the batch
		ListenableFuture<Void> future = Futures.transformAsync(caller.emit(batch), x -> {

			// Mark the batch as succeeded. Batches must be marked as succeeded (or
			// failed) before the next one is emitted.
			boolean marked = batchManager.markBatchSucceeded(batch);
			// false means the batch was no longer pending, and lastSentAt is then left unchanged.
			if (marked) {
				lastSentAt = System.currentTimeMillis();
				System.out.println("Batch emitted successfully: sequence=" + batch.getSeq() +
					", events=" + batch.getEvents().size() + " @ " + lastSentAt);
			} else {
				System.err.println("Warning: Failed to mark batch " + batch.getSeq() +
					" as succeeded - batch may not have been pending");
			}

			return Futures.immediateFuture(null);

		}, MoreExecutors.directExecutor());

		// Add a callback that logs emission failures and marks the batch as failed
		// or invalid accordingly.
		Futures.addCallback(future, new FutureCallback<Void>() {

			@Override
			public void onSuccess(Void t) {
				// Do nothing
			}

			@Override
			public void onFailure(Throwable error) {
				// Malformed batches are marked invalid. Transient, other caller errors and
				// non-caller errors all mark the batch failed.
				if (error instanceof TelemetryCallerError) {
					TelemetryCallerError err = (TelemetryCallerError) error;

					if (err.getType() == TelemetryCallerErrorType.TRANSIENT_ERROR) {
						System.err.println("Gave up batch attempt due to too many (" + err.getAttempts() + ") transient errors: " + error.getMessage());
						boolean marked = batchManager.markBatchFailed(batch);
						if (!marked) {
							System.err.println("Warning: Failed to mark batch " + batch.getSeq() +
								" as failed - batch may not have been pending");
						}
					} else if (err.getType() == TelemetryCallerErrorType.MALFORMED_ERROR) {
						System.err.println("Failed to emit invalid batch after " + err.getAttempts() + " attempts: " + error.getMessage());
						boolean marked = batchManager.markBatchInvalid(batch);
						if (!marked) {
							System.err.println("Warning: Failed to mark batch " + batch.getSeq() +
								" as invalid - batch may not have been pending");
						}
					} else {
						System.err.println("Failed to emit batch for unspecified reason after " + err.getAttempts() + " attempts: " + error.getMessage());
						boolean marked = batchManager.markBatchFailed(batch);
						if (!marked) {
							System.err.println("Warning: Failed to mark batch " + batch.getSeq() +
								" as failed - batch may not have been pending");
						}
					}
				} else {
					System.err.println("Failed to emit batch with unknown error: " + error.getMessage());
					boolean marked = batchManager.markBatchFailed(batch);
					if (!marked) {
						System.err.println("Warning: Failed to mark batch " + batch.getSeq() +
							" as failed - batch may not have been pending");
					}
				}
			}

		}, MoreExecutors.directExecutor());

		// This future fails when emission fails, independently of the marking done in the callback
		// above.
		return future;
	}

	/**
	 * Builds and emits a batch, regardless of the timer.
	 * <p>
	 * This version is used internally, logs results, but does not return a
	 * future. It is used by the periodic batch reporting timer.
	 */
	private void fireAndForgetBatch() {

		// Try to build and emit a batch
		Futures.addCallback(buildAndEmitBatch(), new FutureCallback<Void>() {

			@Override
			public void onSuccess(Void batch) {
				// Also logged when nothing was built, since that case completes successfully too.
				System.out.println("Batch reporting cycle is complete. Waiting until next wake up...");
			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println("An error occurred while attempting to emit a batch quietly.");
			}

		}, MoreExecutors.directExecutor());
	}

	/**
	 * Builds and emits a batch if the queue holds any events.
	 *
	 * @return future whose value is the number of events in the queue at the time of the call
	 */
	public ListenableFuture<Integer> flush() {

		// Identify the current number of events in the queue.
		int size = queue.size();

		// If there were some events in the queue ...
		if (size > 0) {

			// Build and emit a batch, then yield the queue size.
			return Futures.transform(buildAndEmitBatch(), x -> size, MoreExecutors.directExecutor());
		}

		// Return immediately with the queue size.
		return Futures.immediateFuture(size);
	}

	/**
	 * Bootstraps with the telemetry endpoint; called upon construction.
	 * <p>
	 * If a bootstrapping response contains an "appInstanceId," it is returned by
	 * this function's future.
	 *
	 * @return Returns a future containing a string (with potentially empty content).
	 */
	private ListenableFuture<String> bootstrap() {
		try {
			System.out.println("Bootstrapping with the telemetry endpoint...");
			// The returned future completes later, so the constructor does not wait for bootstrap.
			return caller.bootstrap();
		} catch (Exception ex) {
			System.err.println("Failed to bootstrap. This should never happen, since our caller retries indefinitely: " + ex.getMessage());
			// A completed future keeps the constructor from throwing. onSuccess then stores this
			// non-null value, which enables batch emission.
			return Futures.immediateFuture("");
		}
	}

	/**
	 * Retrieves the appInstanceId as obtained and stored upon a successful
	 * bootstrap request (if any).
	 *
	 * @return the appInstanceId, or null if bootstrapping has not completed
	 */
	public String getAppInstanceId() {
		// Null until bootstrap's onSuccess has stored a value.
		return batchSettings.getAppInstanceId();
	}

	/**
	 * @return the last successful bootstrap response, or null if bootstrapping has not completed
	 */
	public TelemetryBootstrapResponse getBootstrapResponse() {
		return caller.getBootstrapResponse();
	}

	/**
	 * Checks whether the lifecycler is ready to start emitting batches.
	 *
	 * @return an indication of whether the lifecycler is ready to emit batches.
	 */
	private boolean isReadyToStart() {

		// Get the current appInstanceId, if any.
		String appInstanceId = batchSettings.getAppInstanceId();

		// Return false if appInstanceId is null; true otherwise.
		return appInstanceId != null;
	}

	/**
	 * Returns the batch settings utility class so the embedding solution can
	 * perform any necessary context-specific computations.
	 *
	 * @return the batch settings utility class
	 */
	public BatchSettingsFacade getSettings() {
		return batchSettings;
	}

	/**
	 * Returns an indication of whether the queue has reached its maximum depth.
	 *
	 * @return an indication of whether the queue has reached its maximum depth
	 */
	private boolean isQueueAtMaxDepth() {

		// Return whether the current queue depth is at or over the limit
		return queue.size() >= getDepthMax();
	}

	/**
	 * Returns the current or default periodicity.
	 *
	 * @return the periodicity
	 */
	private long getPeriodicity() {
		// Read only when the timer is created, so the period in use is fixed for this instance.
		return batchSettings.getPeriod();
	}

	/**
	 * Returns the current or default maximum queue depth.
	 *
	 * @return the maximum queue depth
	 */
	private int getDepthMax() {
		// The check uses >=, so a queue already past the limit also triggers a batch.
		return batchSettings.getDepthMax();
	}
}
