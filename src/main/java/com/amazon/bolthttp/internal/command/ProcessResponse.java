/*
 * Runs the request's response handler on a raw HttpResponse on the CPU affinity, then either hands
 * the result to InvokeCallback or retries the request. Both outcomes report a ResponseHandlerEvent
 * to the request's listeners, carrying the attempt count, the processing time and cross-region
 * routing data from the response headers. A checked exception is recorded on the shared
 * RequestContext before the retry policy is consulted. A retry dispatches FetchFromServer with the
 * same StrategyHelper, so the attempt count accumulates; otherwise the policy's returned exception
 * goes to InvokeCallback.onFailure.
 */
package com.amazon.bolthttp.internal.command;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.EventListener;
import com.amazon.bolthttp.HttpResponse;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.RequestStrategy;
import com.amazon.bolthttp.headers.CrossRegionHeaderParser;
import com.amazon.bolthttp.internal.Affinity;
import com.amazon.bolthttp.internal.CPUSharedState;
import com.amazon.bolthttp.internal.Command;
import com.amazon.bolthttp.internal.Logger;
import com.amazon.bolthttp.internal.util.StrategyHelper;
import com.amazon.bolthttp.internal.util.TimeUtils;
import com.amazon.bolthttp.policy.RequestContext;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class ProcessResponse<T> extends Command<Affinity.CPUAffinity, CPUSharedState> {
    private final Request<T> mRequest;
    private final RequestContext mRequestContext;
    private final StrategyHelper<T> mStrategyHelper;
    private final RequestStrategy mRequestStrategy;
    private final HttpResponse<T> mHttpResponse;
    @Nonnull private final DownloadStatistics mDownloadStatistics;
    /**
     * A new parser is made per command. When process throws, parse never runs, so the failure
     * event gets whatever build returns from an unparsed parser.
     */
    private final CrossRegionHeaderParser mCRCHeaderParser;

    ProcessResponse(
            @Nonnull final Request<T> request,
            @Nonnull final StrategyHelper<T> strategyHelper,
            @Nonnull final HttpResponse<T> httpResponse,
            @Nonnull final DownloadStatistics downloadStatistics) {
        super(Affinity.CPUAffinity.class);
        mRequest = Preconditions.checkNotNull(request, "request");
        mStrategyHelper = Preconditions.checkNotNull(strategyHelper, "strategyHelper");
        // The context and strategy are read once from the helper. The same helper is passed to
        // FetchFromServer on retry, so later attempts share this context.
        mRequestContext = mStrategyHelper.getRequestContext();
        mRequestStrategy = mStrategyHelper.getRequestStrategy();
        mHttpResponse = Preconditions.checkNotNull(httpResponse, "httpResponse");
        mDownloadStatistics = Preconditions.checkNotNull(downloadStatistics, "downloadStatistics");
        mCRCHeaderParser = new CrossRegionHeaderParser();
    }

    @Override
    protected void execute() {
        final HttpResponse.Handler<T> handler = mRequest.getResponseHandler();
        // The reported time covers the handler and, on success, header parsing. For example, a
        // start at 1000 and a report at 1040 give 40 ms.
        final long startTime = TimeUtils.getTimeMillis();
        try {
            T responseBody = handler.process(mHttpResponse);

            mCRCHeaderParser.parse(mHttpResponse.getHeaders(), mHttpResponse.getRequest().getUrl(), getLogger());
            reportEvent(
                    EventListener.ResponseHandlerEvent.State.SUCCESS,
                    mRequestContext.getAttemptCount(),
                    TimeUtils.getTimeMillis() - startTime,
                    null,
                    mCRCHeaderParser.build());

            mCRCHeaderParser.logEvent(getLogger());
            dispatch(InvokeCallback.onSuccess(mRequest, responseBody, mHttpResponse.getHeaders(), mDownloadStatistics));
        } catch (final RuntimeException runtime) {
            throw runtime;
        } catch (final Exception e) {
            // The failure is recorded first so that the log line, the event and shouldRetry all
            // see this attempt.
            mRequestContext.onAttemptFailure(e);
            getLogger().log(Logger.Type.WARN,
                    "ProcessResponse: (%sms, #%s) Caught exception %s for %s",
                    mRequestContext.getTotalElapsedTime(),
                    mRequestContext.getAttemptCount(),
                    e,
                    mRequest.toSimpleString());

            reportEvent(
                    EventListener.ResponseHandlerEvent.State.FAILURE,
                    mRequestContext.getAttemptCount(),
                    TimeUtils.getTimeMillis() - startTime,
                    e,
                    mCRCHeaderParser.build());

            if (mRequestStrategy.getRetryPolicy().shouldRetry(mRequestContext)) {
                getLogger().log(Logger.Type.INFO, "ProcessResponse: Retrying request %s", mRequest.toSimpleString());
                dispatch(new FetchFromServer<T>(mRequest, mStrategyHelper));
            } else {
                // When the policy gives up, the exception it chooses, which need not be e, is what
                // handlers receive. A null result is rejected.
                final Exception returnedException = mRequestStrategy.getRetryPolicy().getReturnedException(mRequestContext);
                Preconditions.checkNotNull(returnedException, "RetryPolicy.getReturnedException() == null");

                getLogger().log(Logger.Type.WARN,
                        "ProcessResponse: (%sms, #%s) Aborting request due to %s for %s",
                        mRequestContext.getTotalElapsedTime(),
                        mRequestContext.getAttemptCount(),
                        returnedException,
                        mRequest);
                dispatch(InvokeCallback.onFailure(
                        mRequest,
                        BoltException.Component.RESPONSE_HANDLER,
                        returnedException,
                        mDownloadStatistics));
            }
        }
    }

    private void reportEvent(@Nonnull final EventListener.ResponseHandlerEvent.State state,
                             final int attempt,
                             final long responseTimeMs,
                             @Nullable final Exception exception,
                             @Nonnull final CrossRegionHeaderParser.RoutingResponse routingResponse) {
        // The event object is only built when at least one listener is registered.
        if (!mRequest.getEventListeners().isEmpty()) {
            final EventListener.ResponseHandlerEvent event = new EventListener.ResponseHandlerEvent(
                    Preconditions.checkNotNull(state, "state"),
                    attempt,
                    responseTimeMs,
                    exception,
                    routingResponse);
            for (final EventListener listener : mRequest.getEventListeners()) {
                listener.onResponseHandlerEvent(event, mRequest);
            }
        }
    }

    @Override
    public String getTraceName() {
        return String.format("%s:%s", getClass().getSimpleName(), mRequest.getUrl().getPath());
    }

    @Override
    public String toString() {
        // @formatter:off
        return String.format("Command[class=%s, %s]",
                getClass().getSimpleName(),
                mRequest.toSimpleString());
        // @formatter:on
    }
}
