package com.amazon.bolthttp.internal.command;

import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.internal.Affinity;
import com.amazon.bolthttp.internal.Command;
import com.amazon.bolthttp.internal.Logger;
import com.amazon.bolthttp.internal.OverlordSharedState;
import com.amazon.bolthttp.internal.ResponseHandler;
import com.amazon.bolthttp.internal.ResponseHandlerMultimap;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Checks for duplicated requests, ensuring that only one request is written to
 * the server for all instances of the same request in-flight.
 */
public final class CheckDuplicateRequests<T> extends Command<Affinity.OverlordAffinity, OverlordSharedState> {
    private final Request<T> mRequest;
    private final ResponseHandler<T> mResponseHandler;

    /**
     * Create a new instance of {@link CheckDuplicateRequests}.
     *
     * @param request           the {@link Request} to dispatch.
     * @param responseHandler   the {@link ResponseHandler} to use to handle the response.
     */
    public CheckDuplicateRequests(@Nonnull final Request<T> request,
                                  @Nonnull final ResponseHandler<T> responseHandler) {
        super(Affinity.OverlordAffinity.class);

        //noinspection ConstantConditions
        mRequest = Preconditions.checkNotNull(request, "request");

        //noinspection ConstantConditions
        mResponseHandler = Preconditions.checkNotNull(responseHandler, "responseHandler");
    }

    @Override
    protected void execute() {
        final ResponseHandlerMultimap responseHandlerMultimap =
                getSharedState().getResponseHandlerMultimap();

        // Check for an existing entry before adding this handler. After the put the key is always
        // present, so swapping these lines would treat every request as a duplicate.
        final boolean duplicate = responseHandlerMultimap.containsKey(mRequest);
        // The handler is stored even for a duplicate, so every caller's handler sits under the
        // same request key. Only the first one starts a fetch.
        responseHandlerMultimap.put(mRequest, mResponseHandler);

        if (!duplicate) {
            handleRequest();
        } else {
            getLogger().log(Logger.Type.DEBUG,
                    "CheckDuplicateRequests: Found duplicate %s", mRequest.toSimpleString());
        }
    }

    private void handleRequest() {
        // Only a request with no in-flight entry reaches here, so one fetch serves all handlers
        // later stored under that key.
        dispatch(new FetchFromServer<>(mRequest, null));
    }

    @Override
    public String getTraceName() {
        return String.format("%s:%s", getClass().getSimpleName(), mRequest.getUrl().getPath());
    }

    @Override
    public String toString() {
        return String.format("Command[class=%s, %s]", getClass().getSimpleName(), mRequest.toSimpleString());
    }
}
