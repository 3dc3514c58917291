package com.amazon.bolthttp.internal.command;

import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.internal.Affinity;
import com.amazon.bolthttp.internal.Command;
import com.amazon.bolthttp.internal.Logger;
import com.amazon.bolthttp.internal.OverlordSharedState;
import com.amazon.bolthttp.internal.ResponseHandler;
import com.amazon.bolthttp.internal.util.TimeUtils;
import com.google.common.base.Preconditions;

import java.util.concurrent.Executor;

import javax.annotation.Nonnull;

/**
 * Asynchronously invokes the {@link Request.AsyncBuilder#buildAsync()} method on
 * the provided {@link Request.AsyncBuilder} and then continues with executing the
 * resulting request.
 * <p>
 * This command runs the work of {@link Request.AsyncBuilder#buildAsync()} on the
 * builder's own executor.
 */
public final class ExecuteAsyncRequestBuilder<T> extends Command<Affinity.OverlordAffinity, OverlordSharedState> {
    private final Request.AsyncBuilder<T> mRequestBuilder;
    private final ResponseHandler<T> mResponseHandler;
    private final Executor mExecutor;

    /**
     * Create a new instance of {@link ExecuteAsyncRequestBuilder}.
     *
     * @param requestBuilder    the {@link Request.AsyncBuilder} to build.
     * @param responseHandler   the {@link ResponseHandler} to use to handle the response.
     */
    public ExecuteAsyncRequestBuilder(@Nonnull final Request.AsyncBuilder<T> requestBuilder,
                                      @Nonnull final ResponseHandler<T> responseHandler) {
        super(Affinity.OverlordAffinity.class);

        //noinspection ConstantConditions
        mRequestBuilder = Preconditions.checkNotNull(requestBuilder, "requestBuilder");

        //noinspection ConstantConditions
        mResponseHandler = Preconditions.checkNotNull(responseHandler, "responseHandler");

        // The executor is read once and checked here, so a builder without one fails when the
        // command is created, not later inside execute().
        mExecutor = mRequestBuilder.getExecutor();

        Preconditions.checkNotNull(mExecutor, "%s.getExecutor() == null",
                mRequestBuilder.getClass().getSimpleName());
    }

    @Override
    protected void execute() {
        // buildAsync() runs on the builder's executor rather than in this command. Its result
        // comes back through dispatch from that executor's thread.
        mExecutor.execute(new AsyncRequestBuilderRunnable());
    }

    @Override
    public String getTraceName() {
        return String.format("%s:%s", getClass().getSimpleName(), mRequestBuilder);
    }

    @Override
    public String toString() {
        return String.format("Command[class=%s, requestBuilder=%s]",
                getClass().getSimpleName(), mRequestBuilder);
    }

    /**
     * Allows calls to {@link Request.AsyncBuilder#buildAsync()} to be made
     * asynchronously.
     */
    private class AsyncRequestBuilderRunnable implements Runnable {
        @Override
        public void run() {
            final long start = TimeUtils.getTimeMillis();

            // A null result makes checkNotNull throw on the executor thread. Nothing is dispatched
            // and this class does not call the response handler.
            final Request<T> request = mRequestBuilder.buildAsync();

            //noinspection ConstantConditions
            Preconditions.checkNotNull(request, "%s.buildAsync() == null",
                    mRequestBuilder.getClass().getSimpleName());

            final long duration = TimeUtils.getTimeMillis() - start;

            // Slow async builds are logged at INFO level.
            final Logger.Type type = duration >= 250 ? Logger.Type.INFO : Logger.Type.DEBUG;

            getLogger().log(type,
                    "ExecuteAsyncRequestBuilder: (%sms) Asynchronously built %s",
                    duration, request);

            // The built request goes through the same duplicate check as any other request.
            dispatch(new CheckDuplicateRequests<>(request, mResponseHandler));
        }
    }
}
