package com.amazon.avod.events;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.errortracking.VisualErrorTrackerBase;
import com.amazon.avod.events.perf.EventManagerMetrics;
import com.amazon.avod.http.RequestBuildException;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.metrics.pmet.MetricParameterException;
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder;
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric;
import com.amazon.avod.perf.DurationMetric;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.CancelledException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.amazon.bolthttp.policy.impl.Retryability;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This abstract class assists with the execution of a service call (if an appropriate network is available)
 * and the handling of the response.
 *
 * <br><br>More specifically, this abstract class:<br>
 * 1. verifies that an appropriate network is available.<br>
 * 2. delegates to {@link #createRequest(EventPersistance)} for request creation to bolt.<br>
 * 3. lets the bolt response drive the returned {@link EventResponse} (but see first step).<br>
 *
 * @param <T> the response type associated with the service call.
 */
public abstract class ServiceCallV2Event<T> extends AbstractEvent {

    /**
     * Failures whose component cause is exactly one of these classes are reported as skipped
     * rather than failed. The match is by exact class, so subclasses are not treated as ignorable.
     */
    private static final ImmutableSet<Class<? extends Exception>> IGNORABLE_EXCEPTION_TYPES =
            new ImmutableSet.Builder<Class<? extends Exception>>()
            .addAll(Retryability.AGGRESSIVE_RETRYABLE_NETWORK_EXCEPTIONS)
            .add(CancelledException.class)
            .add(InterruptedException.class)
            .build();

    protected final NetworkConnectionManager mNetworkConnectionManager;
    protected final ServiceClient mServiceClient;

    /** Simple class name. */
    protected final String mLogTag;

    /**
     * Constructor.
     */
    public ServiceCallV2Event(@Nonnull final EventData eventData, @Nonnull final EventPolicy eventPolicy) {
        this(eventData, eventPolicy, NetworkConnectionManager.getInstance(), ServiceClient.getInstance());
    }

    /**
     * Constructor that sets the {@link NetworkConnectionManager} and {@link ServiceClient}
     * dependencies; particularly useful for testing.
     */
    ServiceCallV2Event(@Nonnull final EventData eventData, @Nonnull final EventPolicy eventPolicy,
            @Nonnull final NetworkConnectionManager networkConnectionManager,
            @Nonnull final ServiceClient serviceClient) {
        super(eventData, eventPolicy);
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        mServiceClient = Preconditions.checkNotNull(serviceClient, "serviceClient");
        // Taken from the runtime class, so log lines name the concrete subclass.
        mLogTag = getClass().getSimpleName();
    }

    /**
     * Returns a non-null {@link EventResponse} either immediately if there is no network or based on the
     * result of the synchronously executed request.
     *
     * <p>{@inheritDoc}
     */
    @Nonnull
    @Override
    public final EventResponse process(final EventPersistance eventPersistance) {
        // The network check and the subclass preProcess run first. A non-null response returns
        // before any request is built or sent.
        EventResponse preprocResponse = preProcessInternal(eventPersistance);
        if (preprocResponse != null) {
            return preprocResponse;
        }

        try {
            final Request<T> request = createRequest(eventPersistance);
            final Response<T> response = mServiceClient.executeSync(request);
            return postProcessInternal(eventPersistance, response);
        } catch (final RequestBuildException rbe) {
            DLog.exceptionf(rbe, "%s: failed generating request", mLogTag);
            return EventResponse.forFailure(EventResponse.FailureType.NON_RETRIABLE,
                    EventResponse.FAILURE_CATEGORY_BUILD_REQUEST);
        }
    }

    @Nullable
    private EventResponse preProcessInternal(@Nonnull final EventPersistance eventPersistance) {
        // Without full network access the event is skipped rather than failed, and preProcess is
        // not called.
        if (!mNetworkConnectionManager.getNetworkInfoSync().hasFullNetworkAccess()) {
            return EventResponse.forSkipped();
        }

        return preProcess(eventPersistance);
    }

    @Nonnull
    private EventResponse postProcessInternal(@Nonnull final EventPersistance eventPersistance,
                                              @Nonnull Response<T> resp) {
        if (!resp.hasException()) {
            // This allows overriding the postProcessSuccess response by returning any non-null value.
            return Optional.fromNullable(postProcessSuccess(eventPersistance, resp.getValue()))
                    .or(EventResponse.forSuccess());
        }

        final BoltException error = resp.getException();
        // A non-null result from a subclass replaces all of the classification below.
        EventResponse processResp = this.postProcessFailure(eventPersistance, error);
        if (processResp != null) {
            return logResponse(processResp, error);
        }

        // The checks run in order: ignorable causes, then MetricParameterException, then network
        // or retryable errors. Anything left over is non-retriable.
        if (IGNORABLE_EXCEPTION_TYPES.contains(error.getComponentCause().getClass())) {
            return logResponse(EventResponse.forSkipped(), error);
        } else if (error.getComponentCause() instanceof MetricParameterException) {
            // A retryable metric parameter error is skipped. A non-retryable one is still reported
            // as a retriable failure.
            if (((MetricParameterException)error.getComponentCause()).isRetryable()) {
                return logResponse(EventResponse.forSkipped(), error);
            } else {
                return createAndLogFailure(EventResponse.FailureType.RETRIABLE, error);
            }
        } else if (error.getComponent() == BoltException.Component.NETWORK || error.wasRetryable()) {
            // Errors from the network component, or errors bolt marked retryable, are treated as
            // ones that may succeed later.
            return createAndLogFailure(EventResponse.FailureType.RETRIABLE, error);
        } else {
            return createAndLogFailure(EventResponse.FailureType.NON_RETRIABLE, error);
        }
    }

    /**
     * Creates a failure response after reporting the exception, and logs it.
     */
    @Nonnull
    protected EventResponse createAndLogFailure(@Nonnull EventResponse.FailureType failureType, @Nonnull BoltException ex) {
        // Every failure built here is also sent to the visual error tracker, labelled with the
        // failure type.
        VisualErrorTrackerBase.VisualErrorTrackerGlobals.getInstance().reportException(ex, failureType.toString());
        final EventResponse eventResponse = EventResponse.forFailure(failureType, toFailureCategory(ex.getComponent()));
        return logResponse(eventResponse, ex);
    }

    @Nonnull
    protected EventResponse logResponse(@Nonnull EventResponse eventResponse, @Nonnull BoltException ex) {
        // Logs the class and message of the component cause, not of the wrapping BoltException.
        DLog.logf("%s: returning %s based on %s %s", mLogTag, eventResponse,
                ex.getComponentCause().getClass().getSimpleName(), ex.getComponentCause().getMessage());
        return eventResponse;
    }

    /**
     * Reports the event's age as its time to process, under a metric name parameterised by event
     * type.
     */
    protected void reportTimeToProcess(@Nonnull final EventData eventData) {
        final ValidatedCounterMetric timeToProcessMetric =
                new ValidatedCounterMetricBuilder(EventManagerMetrics.EVENT_TIME_TO_PROCESS)
                        .addNameParameters(ImmutableList.of(eventData.getType()))
                        .toCounter();
        final DurationMetric durationMetric = new DurationMetric(timeToProcessMetric.getName(),
                timeToProcessMetric.getTypeList(),
                eventData.getAgeMillis(),
                timeToProcessMetric.getMinervaEventData());
        Profiler.reportTimerMetric(durationMetric);
    }

    @Nonnull
    protected static String toFailureCategory(@Nonnull BoltException.Component component) {
        // Only network-component errors map to ServiceCall. Every other component is categorised
        // as Parsing.
        if (component == BoltException.Component.NETWORK) {
            return EventResponse.FAILURE_CATEGORY_SERVICE_CALL;
        } else {
            return EventResponse.FAILURE_CATEGORY_PARSING;
        }
    }

    /**
     * Return a {@link Request} to be executed by the {@link ServiceClient}.
     */
    @Nonnull
    protected abstract Request<T> createRequest(@Nonnull final EventPersistance persistance)
            throws RequestBuildException;

    /**
     * Invoked before a request is created and sent.
     * @return {@code null} (default) if processing should follow normal execution. Otherwise a value to bypass the normal processing.
     */
    @Nullable
    protected EventResponse preProcess(@Nonnull final EventPersistance eventPersistance) {
        return null;
    }

    /**
     * Invoked when a service call is deemed to be unsuccessful. Base class logic might preemptively
     * ignore certain failures (e.g. no connectivity, incapable of generating a request). For all
     * others, this method will be called in the case of a failed {@link Response}.
     *
     * @return {@code null} if logic should continue down the normal path of processing. Otherwise a
     * value that should replace the normal logic.
     */
    @Nullable
    protected EventResponse postProcessFailure(@Nonnull final EventPersistance eventPersistance, @Nonnull BoltException ex) {
        return null;
    }

    /**
     * Invoked when a service call is deemed to be successful.
     *
     * @param persistance
     *            in case related events need to be examined.
     *
     * @param streamPresentationType
     *            the response.
     */
    @Nullable
    protected EventResponse postProcessSuccess(@Nonnull EventPersistance persistance, @Nullable T streamPresentationType) {
        // Returning null lets postProcessInternal fall back to forSuccess.
        return null;
    }

}
