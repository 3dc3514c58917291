/*
 * Delivers one finished response to every handler registered for its request, running with
 * overlord affinity and reading the handler map from the overlord shared state. The two factories
 * build the response: onSuccess from a body, headers and statistics, and onFailure from an
 * exception wrapped in a BoltException tagged with a component and the request URL. execute takes
 * the request's handlers out of the shared map and calls each one. If the request was cancelled in
 * the meantime, execute sends handlers a made-up cancellation failure in place of the stored
 * response.
 */
package com.amazon.bolthttp.internal.command;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.CancelledException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.amazon.bolthttp.internal.Affinity;
import com.amazon.bolthttp.internal.Command;
import com.amazon.bolthttp.internal.Logger;
import com.amazon.bolthttp.internal.OverlordSharedState;
import com.amazon.bolthttp.internal.ResponseHandler;
import com.amazon.bolthttp.internal.ResponseHandlerMultimap;
import com.google.common.base.Preconditions;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Headers;

/**
 * Holds the response built by the factories; execute may hand handlers a different one when the
 * request has been cancelled.
 */
final class InvokeCallback<T> extends Command<Affinity.OverlordAffinity, OverlordSharedState> {
    @Nonnull private final Response<T> mResponse;

    static <T> InvokeCallback<T> onSuccess(@Nonnull final Request<T> request,
                                           @Nullable final T responseBody,
                                           @Nullable final Headers headers,
                                           @Nonnull final DownloadStatistics downloadStatistics) {
        final Response<T> response = Response.create(request, responseBody, headers, downloadStatistics);
        return new InvokeCallback<>(response);
    }

    static <T> InvokeCallback<T> onFailure(@Nonnull final Request<T> request,
                                           @Nonnull final BoltException.Component component,
                                           @Nonnull final Exception exception,
                                           @Nonnull final DownloadStatistics downloadStatistics) {

        // Every argument is checked here because request.getUrl() and the BoltException below need
        // them, unlike onSuccess which passes its arguments on unchecked.
        Preconditions.checkNotNull(request, "request");
        Preconditions.checkNotNull(component, "component");
        Preconditions.checkNotNull(exception, "exception");
        Preconditions.checkNotNull(downloadStatistics, "statistics");

        final Response<T> response = Response.create(
                request,
                new BoltException(component, request.getUrl(), exception),
                downloadStatistics);

        return new InvokeCallback<>(response);
    }

    /**
     * Passing the OverlordAffinity class to the superclass is what ties this command to the
     * overlord shared state that execute reads.
     */
    InvokeCallback(@Nonnull final Response<T> response) {
        super(Affinity.OverlordAffinity.class);

        mResponse = Preconditions.checkNotNull(response, "response");
    }

    @Override
    protected void execute() {
        final Request<T> request = mResponse.getRequest();
        final ResponseHandlerMultimap responseHandlerMultimap =
                getSharedState().getResponseHandlerMultimap();

        // Fails fast instead of dropping the response when no handlers are registered under this
        // request.
        if (!responseHandlerMultimap.containsKey(request)) {
            throw new IllegalStateException("callback not found for request: " + request);
        }

        // Removing the handlers before calling them means this command invokes each one only once,
        // from its own copy of the collection.
        final Collection<ResponseHandler<T>> responseHandlers = responseHandlerMultimap.removeAll(request);
        getLogger().log(Logger.Type.VERBOSE,
                "InvokeCallback: Invoking %s callback(s) for Request@%s",
                responseHandlers.size(),
                request.toSimpleString());

        // A response counts as a cancellation only when its exception's cause is a
        // CancelledException. For example, a failure wrapping an IOException does not count, but
        // the synthetic exception built below does.
        final boolean responseIsCancellation = mResponse.getException() != null
                && mResponse.getException().getCause() instanceof CancelledException;

        final Response<T> response;
        // If the request has been cancelled and this isn't already a cancellation response, create an artificial cancel
        // response
        if (request.isCancelled() && !responseIsCancellation) {
            final BoltException exception =
                    new BoltException(
                            BoltException.Component.RESPONSE_HANDLER,
                            request.getUrl(),
                            new CancelledException("Completed request cancelled"));

            response = Response.create(request, exception, mResponse.getDownloadStatistics());
        } else {
            response = mResponse;
        }

        // Handlers run in turn on this thread, so an exception thrown by one skips the rest.
        for (final ResponseHandler<T> responseHandler : responseHandlers) {
            responseHandler.handleResponse(response);
        }
    }

    @Override
    public String getTraceName() {
        return String.format("%s:%s", getClass().getSimpleName(), mResponse.getRequest().getUrl().getPath());
    }

    @Override
    public String toString() {
        return String.format("Command[class=%s, %s, %s]",
                getClass().getSimpleName(),
                mResponse.getRequest().toSimpleString(),
                mResponse);
    }
}
