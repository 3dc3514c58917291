/*
 * Converts HTTP client lifecycle events into Profiler metrics. Each of the four event callbacks
 * first resolves a short API name for the request and logs a warning and stops if none is found.
 * It then picks the MinervaEventData for the request and passes both to static report helpers.
 * Those helpers name each metric as the API name plus a suffix and tag it with success or failure
 * dimensions, sometimes with the attempt count. Network call timings can also emit cross-region
 * custom events, which toggle a reporting flag on the shared event data.
 */
package com.amazon.avod.http;

import com.amazon.avod.config.MinervaConfig;
import com.amazon.avod.perf.CustomMetricEvent;
import com.amazon.avod.perf.DurationMetric;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleCounterMetric;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ErrorCodeUtils;
import com.amazon.bolthttp.EventListener;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.headers.CrossRegionHeaderParser;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds no mutable state of its own beyond the two provider fields set at construction, so one
 * instance can serve many requests; the report helpers are static and touch only the event data
 * they are passed.
 */
public class MetricEventListener extends EventListener {
  /**
   * Every metric name is the API short name plus one of these suffixes, e.g. an API name
   * "GetItems" yields "GetItems-NetworkCall" for network timings and "GetItems-ParserExceptions"
   * for parse failures.
   */
  private static final String REQUEST_SIZE_SUFFIX = "-RequestSizeBytes";
  private static final String NETWORK_CALL_SUFFIX = "-NetworkCall";
  private static final String NETWORK_EXCEPTIONS_SUFFIX = "-NetworkExceptions";
  private static final String RESPONSE_HANDLER_SUFFIX = "-Parser";
  private static final String RESPONSE_EXCEPTIONS_SUFFIX = "-ParserExceptions";
  private static final String EXECUTION_SUFFIX = "-Execution";
  private static final String RESPONSE_SIZE_SUFFIX = "-ResponseSizeBytes";
  private static final String NETWORK_REQUEST_MADE_SUFFIX = "-RequestMade";
  private static final String FAILURE_TYPE = "Failure";
  private static final String SUCCESS_TYPE = "Success";
  /**
   * Attempt dimensions append the attempt count to these prefixes, so a failed second attempt is
   * tagged "FailureAttempt-2" and a successful first attempt "SuccessAttempt-1".
   */
  private static final String FAILURE_ATTEMPT_TYPE_PREFIX = "FailureAttempt-";
  private static final String SUCCESS_ATTEMPT_TYPE_PREFIX = "SuccessAttempt-";

  /**
   * @deprecated Use {@link #MetricEventListener(HttpMetricsProvider)} instead.
   */
  @Deprecated
  protected final ServiceNameProvider mServiceNameProvider;

  // If null, {@link #mServiceNameProvider} is used for service name and #FALLBACK_MINERVA_EVENT_DATA for all MinervaEventData values
  @Nullable
  protected final HttpMetricsProvider mHttpMetricsProvider;

  /**
   * This event data is used as a fallback when no clients provide their explicit values.
   */
  private static final MinervaEventData FALLBACK_MINERVA_EVENT_DATA = new MinervaEventData(
          MinervaEventData.MetricGroup.NETWORK, MinervaEventData.MetricSchema.NETWORK_SIMPLE_METRIC);

  /**
   * The default instance that will send metrics using {@link #FALLBACK_MINERVA_EVENT_DATA} reporting data.
   */
  public static final HttpMetricsProvider FALLBACK_METRICS_PROVIDER = new DefaultHttpMetricsProvider(FALLBACK_MINERVA_EVENT_DATA);

  /**
   * @deprecated Use {@link #MetricEventListener(HttpMetricsProvider)} instead.
   */
  @Deprecated
  public MetricEventListener(@Nonnull final ServiceNameProvider serviceNameProvider) {
    // Leaving the metrics provider null makes getMinervaEventData fall back to the shared static
    // fallback data for every request.
    mServiceNameProvider = Preconditions.checkNotNull(serviceNameProvider, "serviceNameProvider");
    mHttpMetricsProvider = null;
  }

  /**
   * HttpMetricsProvider extends ServiceNameProvider, so the same object also fills the deprecated
   * field; after either constructor mServiceNameProvider is non-null.
   */
  public MetricEventListener(@Nonnull final HttpMetricsProvider httpMetricsProvider) {
    mHttpMetricsProvider = Preconditions.checkNotNull(httpMetricsProvider, "httpMetricsProvider");
    //noinspection deprecation
    mServiceNameProvider = mHttpMetricsProvider;
  }

  @Override
  public void onNetworkEvent(@Nonnull final NetworkEvent networkEvent,
                             @Nonnull final Request<?> request) {
    final String apiShortName = getApiShortName(request);
    // A null or empty name aborts the callback before any metric is built, so requests without a
    // resolvable name produce only this log line.
    if (apiShortName == null || apiShortName.isEmpty()) {
      DLog.warnf("Unable to parse api name for: %s", request.getUrl());
      return;
    }
    // Event data is fetched per request because a provider may return different data for different
    // requests.
    final MinervaEventData minervaEventData = getMinervaEventData(request);
    reportNetworkCallDuration(apiShortName, minervaEventData, networkEvent);
    reportNetworkExceptions(apiShortName, minervaEventData, networkEvent);
  }

  @Override
  public void onNetworkConnectionEvent(@Nonnull final NetworkConnectionEvent networkConnectionEvent,
                                       @Nonnull final Request<?> request) {
    final String apiShortName = getApiShortName(request);
    if (apiShortName == null || apiShortName.isEmpty()) {
      DLog.warnf("Unable to parse api name for: %s", request.getUrl());
      return;
    }
    final MinervaEventData minervaEventData = getMinervaEventData(request);
    // Only send-only connection events that carry a byte count are measured; the byte count
    // travels as the value of a timer metric with the single dimension "Metric".
    if (networkConnectionEvent.getState() == NetworkConnectionEvent.State.REQUEST_SEND_ONLY
        && networkConnectionEvent.getByteCount() != null) {
      Profiler.reportTimerMetric(new DurationMetric(apiShortName + REQUEST_SIZE_SUFFIX, ImmutableList.of("Metric"),
                                                    networkConnectionEvent.getByteCount(), minervaEventData));
    }
  }

  @Override
  public void onResponseHandlerEvent(@Nonnull final ResponseHandlerEvent responseHandlerEvent,
                                     @Nonnull final Request<?> request) {
    final String apiShortName = getApiShortName(request);
    if (apiShortName == null || apiShortName.isEmpty()) {
      DLog.warnf("Unable to parse api name for: %s", request.getUrl());
      return;
    }
    final MinervaEventData minervaEventData = getMinervaEventData(request);
    // Duration is reported for every parse outcome, while the exception counter below adds to it
    // only on failure.
    reportResponseDuration(apiShortName, minervaEventData, responseHandlerEvent);
    reportResponseExceptions(apiShortName, minervaEventData, responseHandlerEvent);
  }

  @Override
  public void onExecutionCompleteEvent(@Nonnull final ExecutionCompleteEvent executionCompleteEvent,
                                       @Nonnull final Request<?> request) {
    final String apiShortName = getApiShortName(request);
    if (apiShortName == null || apiShortName.isEmpty()) {
      DLog.warnf("Unable to parse api name for: %s", request.getUrl());
      return;
    }
    final MinervaEventData minervaEventData = getMinervaEventData(request);
    // Both execution metrics use a single Success or Failure dimension without an attempt count,
    // since they describe the whole execution rather than one attempt.
    reportExecutionDuration(apiShortName, minervaEventData, executionCompleteEvent);
    reportResponseSize(apiShortName, minervaEventData, executionCompleteEvent);
  }

  /**
   * Fills the cross-region pivots: the metric name, the attempt duration as "val", the route type
   * as "isCrc" and the response path as "route".
   */
  private static void addCrcPivotsToCustomMetric(@Nonnull final CustomMetricEvent event,
                                                 @Nonnull final String methodName,
                                                 final long attemptDurationMillis,
                                                 final CrossRegionHeaderParser.RoutingResponse crcResponse) {
    event.addString("methodName", methodName);
    event.addLong("val", attemptDurationMillis);
    event.addString("isCrc", crcResponse.type.toString());
    event.addString("route", crcResponse.getResponsePath().toString());
  }

  private static void reportNetworkCallDuration(@Nonnull final String apiShortName,
                                                @Nonnull final MinervaEventData data,
                                                @Nonnull final NetworkEvent networkEvent) {
    final String method = apiShortName + NETWORK_CALL_SUFFIX;
    // Builds two dimensions from the state, where any state other than SUCCESS counts as failure;
    // e.g. SUCCESS on attempt 1 gives ["Success", "SuccessAttempt-1"] and a failure on attempt 3
    // gives ["Failure", "FailureAttempt-3"].
    final ImmutableList<String> dimensions = ImmutableList.of(networkEvent.getState() == NetworkEvent.State.SUCCESS ?
                                                       SUCCESS_TYPE : FAILURE_TYPE,
                                                     networkEvent.getState() == NetworkEvent.State.SUCCESS ?
                                                             SUCCESS_ATTEMPT_TYPE_PREFIX + networkEvent.getAttemptCount() :
                                                             FAILURE_ATTEMPT_TYPE_PREFIX + networkEvent.getAttemptCount());
    final long attemptDurationMillis = networkEvent.getAttemptDurationMillis();
    final CrossRegionHeaderParser.RoutingResponse crcResponse = networkEvent.getRoute();
    // The cross-region custom event is sent only when the route type is known and the config
    // enables capturing cross-region headers; otherwise only the plain timer below is reported.
    if (crcResponse.type != CrossRegionHeaderParser.RouteType.UNKNOWN
        && MinervaConfig.INSTANCE.getShouldCaptureCrossRegionHeaders()) {
      final CustomMetricEvent crcMetric =
          new CustomMetricEvent(MinervaConfig.INSTANCE.getMetricGroupId(MinervaEventData.MetricGroup.NETWORK),
              MinervaConfig.INSTANCE.getSchemaId(MinervaEventData.MetricSchema.NETWORK_CRC),
              MinervaEventData.MetricSchema.SupportedPivots.DEFAULT);
      addCrcPivotsToCustomMetric(crcMetric, method, attemptDurationMillis, crcResponse);

      // Need to report custom metric event for each individual dimension
      for (final String dimension : dimensions) {
        // The same event object is reused, with its "metric" pivot set to the current dimension
        // before each report, so one custom event goes out per dimension.
        crcMetric.addString("metric", dimension);
        Profiler.reportCustomMetricEvent(crcMetric);
      }

      // We have already reported a custom metric for CRC. We set this flag to true so that
      // MinervaListener does not end up reporting the same timer metric as generated below
      data.setIgnoreMinervaListenerReporting(true);
    }

    // The timer metric is reported on both paths; only the flag set above decides whether the
    // Minerva listener also forwards it.
    Profiler.reportTimerMetric(new DurationMetric(method,
                                                  dimensions,
                                                  attemptDurationMillis,
                                                  data));

    // The flag is cleared straight after reporting because the event data object may be shared,
    // for example the static fallback data, and leaving it set would suppress Minerva reporting
    // for later unrelated metrics.
    data.setIgnoreMinervaListenerReporting(false);
  }

  /**
   * Counts failures only: a SUCCESS state returns at once, and any other state adds one to a
   * counter whose single dimension is the reportable code extracted from the event's exception.
   */
  protected static void reportNetworkExceptions(@Nonnull final String apiShortName,
                                   @Nonnull final MinervaEventData data,
                                   @Nonnull final NetworkEvent networkEvent) {
    if (networkEvent.getState() == NetworkEvent.State.SUCCESS) {
      return;
    }
    final String method = apiShortName + NETWORK_EXCEPTIONS_SUFFIX;
    final String exceptionCode = ErrorCodeUtils.extractReportableMetric(networkEvent.getException());
    Profiler.reportCounterMetric(new SimpleCounterMetric(method, ImmutableList.of(exceptionCode), data));
  }

  private static void reportResponseDuration(@Nonnull final String apiShortName,
                                             @Nonnull final MinervaEventData data,
                                             @Nonnull final ResponseHandlerEvent responseHandlerEvent) {
    final String method = apiShortName + RESPONSE_HANDLER_SUFFIX;
    // Uses the same success and attempt dimension scheme as network call durations, applied to the
    // response handler's state and attempt count.
    final ImmutableList<String> dimensions = ImmutableList.of(responseHandlerEvent.getState() == ResponseHandlerEvent.State.SUCCESS ?
                                                       SUCCESS_TYPE : FAILURE_TYPE,
                                                     responseHandlerEvent.getState() == ResponseHandlerEvent.State.SUCCESS ?
                                                             SUCCESS_ATTEMPT_TYPE_PREFIX + responseHandlerEvent.getAttemptCount() :
                                                             FAILURE_ATTEMPT_TYPE_PREFIX + responseHandlerEvent.getAttemptCount());
    // Unlike network call durations there is no cross-region branch here, so the Minerva reporting
    // flag on the data is left untouched.
    Profiler.reportTimerMetric(new DurationMetric(method,
                                                  dimensions,
                                                  responseHandlerEvent.getAttemptDurationMillis(),
                                                  data));
  }

  /**
   * Mirrors the network exception counter for parse failures: SUCCESS returns early and other
   * states count once under the extracted exception code.
   */
  private static void reportResponseExceptions(@Nonnull final String apiShortName,
                               @Nonnull final MinervaEventData data,
                               @Nonnull final ResponseHandlerEvent responseHandlerEvent) {
    if (responseHandlerEvent.getState() == ResponseHandlerEvent.State.SUCCESS) {
      return;
    }
    final String method = apiShortName + RESPONSE_EXCEPTIONS_SUFFIX;
    final String exceptionCode = ErrorCodeUtils.extractReportableMetric(responseHandlerEvent.getException());
    Profiler.reportCounterMetric(new SimpleCounterMetric(method, ImmutableList.of(exceptionCode), data));
  }

  private static void reportExecutionDuration(@Nonnull final String apiShortName,
                         @Nonnull final MinervaEventData data,
                         @Nonnull final ExecutionCompleteEvent executionCompleteEvent) {
    final String method = apiShortName + EXECUTION_SUFFIX;
    final ImmutableList<String> dimensions = ImmutableList.of(executionCompleteEvent.getState() == ExecutionCompleteEvent.State.SUCCESS ?
                                                         SUCCESS_TYPE : FAILURE_TYPE);
    Profiler.reportTimerMetric(new DurationMetric(method,
                                                  dimensions,
                                                  executionCompleteEvent.getExecutionDurationMillis(),
                                                  data));
  }

  private static void reportResponseSize(@Nonnull final String apiShortName,
                                         @Nonnull final MinervaEventData data,
                                         @Nonnull final ExecutionCompleteEvent executionCompleteEvent) {
    final String method = apiShortName + RESPONSE_SIZE_SUFFIX;
    final ImmutableList<String> dimensions = ImmutableList.of(executionCompleteEvent.getState() == ExecutionCompleteEvent.State.SUCCESS ?
                                                         SUCCESS_TYPE : FAILURE_TYPE);
    // A byte count is sent through a timer metric, so the value is bytes processed from the
    // download statistics, reported for both successful and failed executions.
    Profiler.reportTimerMetric(new DurationMetric(method,
                                                  dimensions,
                                                  executionCompleteEvent.getDownloadStatistics().getBytesProcessed(),
                                                  data));
  }

  /**
   * Supplies the short API name used to label the metrics of a request.
   */
  public interface ServiceNameProvider {

    /**
     * A null or empty result suppresses every metric for the request.
     */
    @Nullable
    String getApiShortName(@Nonnull Request<?> request);

  }

  @Nonnull
  private MinervaEventData getMinervaEventData(final Request<?> request) {
    // When built with the deprecated constructor no provider exists, so all requests share the
    // fallback data with the network group and simple-metric schema.
    if (mHttpMetricsProvider != null) {
      return mHttpMetricsProvider.getMinervaEventData(request);
    } else {
      return FALLBACK_MINERVA_EVENT_DATA;
    }
  }

  @Nullable
  private String getApiShortName(final Request<?> request) {
    // Prefers the metrics provider; otherwise uses the deprecated name provider, which is always
    // set in that case.
    if (mHttpMetricsProvider != null) {
      return mHttpMetricsProvider.getApiShortName(request);
    } else {
      //noinspection deprecation
      return mServiceNameProvider.getApiShortName(request);
    }
  }


  /**
   * Lets eventing concrete implementations customize specific metric parameters for a request
   */
  public interface HttpMetricsProvider extends ServiceNameProvider {
    /**
     * Retrieve the preset minerva event data to be used for the given request
     * @param request Request associated with an HTTP call being made
     * @return MinervaEventData to be used for reporting this set of metrics
     */
    @Nonnull
    MinervaEventData getMinervaEventData(@Nonnull Request<?> request);
  }
}
