package com.amazon.bolthttp;

import android.os.Handler;

import com.amazon.bolthttp.internal.AsyncResponseHandler;
import com.amazon.bolthttp.internal.Dispatcher;
import com.amazon.bolthttp.internal.ExecutionTracker;
import com.amazon.bolthttp.internal.Logger;
import com.amazon.bolthttp.internal.SyncResponseHandler;
import com.google.common.base.Preconditions;

import java.util.concurrent.Executor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The primary worker class that hands requests to the {@link Dispatcher}.
 * <p>For asynchronous requests, use one of the {@code execute} methods.
 * For synchronous requests, use:
 * <pre>
 * Response response = client.executeSync(builder);
 * </pre>
 */
public final class BoltHttpClient
{
    private final Logger mLogger;
    private final Dispatcher mDispatcher;
    
    /**
     * Constructs a new instance of the {@link BoltHttpClient} using the given {@link BoltConfig}.
     * @param config desired config, cannot be {@code null}
     */
    public BoltHttpClient(final @Nonnull BoltConfig config)
    {
        // The config is checked before the Logger and Dispatcher read it, so a null fails with a
        // clear message.
        Preconditions.checkNotNull(config, "config");
        // The Logger must exist first because the Dispatcher takes it as an argument.
        mLogger = new Logger(config);
        mDispatcher = new Dispatcher(config, mLogger);
    }

    /**
     * Executes the request asynchronously.  The result is discarded.
     * 
     * @param request params to send off to the endpoint
     */
    public <T> void execute(final @Nonnull Request<T> request)
    {
        // A fresh tracker and handler are made for each call. Unlike the overloads that take a
        // Handler or Executor, this one does not null-check the request itself.
        mDispatcher.initiateRequest(request, new AsyncResponseHandler(ExecutionTracker.start()));
    }
    
    /**
     * Convenience method for chaining together requests, either by delegation or in response to a previous
     * asynchronous request.
     * <p>Completes asynchronously, per {@link #execute(Request)}.  
     * @param requestBuilder request builder
     */
    public <T> void execute(final @Nonnull Request.AsyncBuilder<T> requestBuilder)
    {
        mDispatcher.initiateRequest(requestBuilder, new AsyncResponseHandler(ExecutionTracker.start()));
    }
    
    /**
     * Same as {@link #execute(Request)}, but also allows the {@link Response} to be delegated back to the {@code resultHandler}.
     * 
     * @param request params to send off to the endpoint
     * @param resultHandler methods to call when an exception or successful response comes back; can be {@code null}
     */
    public <T> void execute(final @Nonnull Request<T> request, final @Nullable Response.Callback<T> resultHandler)
    {
        // A null resultHandler is passed through as is.
        mDispatcher.initiateRequest(request, new AsyncResponseHandler(ExecutionTracker.start(), resultHandler));
    }

    /**
     * Same as {@link #execute(Request, Response.Callback)}, but takes a request builder.
     *
     * @param requestBuilder request builder
     * @param resultHandler methods to call when an exception or successful response comes back; can be {@code null}
     */
    public <T> void execute(final @Nonnull Request.AsyncBuilder<T> requestBuilder, final @Nullable Response.Callback<T> resultHandler)
    {
        mDispatcher.initiateRequest(requestBuilder, new AsyncResponseHandler(ExecutionTracker.start(),  resultHandler));
    }
    
    /**
     * Same as {@link #execute(Request)}, but also allows the {@link Response} to be delegated back to
     * the {@code resultHandler} via the {@link Handler} {@code responseHandler}.
     * 
     * @param request params to send off to the endpoint; cannot be {@code null}
     * @param resultHandler methods to call when an exception or successful response comes back; can be {@code null}
     * @param responseHandler {@link Handler} used to delegate the result to {@code resultHandler} - can be {@code null}
     */
    public <T> void execute(final @Nonnull Request<T> request, final @Nullable Response.Callback<T> resultHandler,
            final @Nullable Handler responseHandler)
    {
        // Passing a bare null as the third argument does not compile, because both this overload
        // and the Executor overload match. Cast the null to Handler or Executor.
        mDispatcher.initiateRequest(
                Preconditions.checkNotNull(request, "request"),
                new AsyncResponseHandler(ExecutionTracker.start(), resultHandler, responseHandler));
    }

    /**
     * Same as {@link #execute(Request, Response.Callback, Handler)}, but takes a request builder.
     *
     * @param requestBuilder request builder; cannot be {@code null}
     * @param resultHandler methods to call when an exception or successful response comes back; can be {@code null}
     * @param responseHandler {@link Handler} used to delegate the result to {@code resultHandler} - can be {@code null}
     */
    public <T> void execute(final @Nonnull Request.AsyncBuilder<T> requestBuilder,
            final @Nullable Response.Callback<T> resultHandler, final @Nullable Handler responseHandler)
    {
        mDispatcher.initiateRequest(
                Preconditions.checkNotNull(requestBuilder, "requestBuilder"),
                new AsyncResponseHandler(ExecutionTracker.start(), resultHandler, responseHandler));
    }
    
    /**
     * Same as {@link #execute(Request, Response.Callback, Handler)}, but uses an {@link Executor}
     * to delegate the result.
     *
     * @param request params to send off to the endpoint; cannot be {@code null}
     * @param <T> response type of the request
     * @param resultHandler methods to call when an exception or successful response comes back; can be {@code null}
     * @param responseExecutor {@link Executor} used to delegate the result to {@code resultHandler} - can be {@code null}
     */
    public <T> void execute(final @Nonnull Request<T> request, final @Nullable Response.Callback<T> resultHandler,
            final @Nullable Executor responseExecutor)
    {
        // This is the Executor twin of the Handler overload. Cast a null third argument to pick
        // it.
        mDispatcher.initiateRequest(
                Preconditions.checkNotNull(request, "request"),
                new AsyncResponseHandler(ExecutionTracker.start(), resultHandler, responseExecutor));
    }
    
    /**
     * Same as {@link #execute(Request, Response.Callback, Executor)}, but takes a request builder.
     *
     * @param requestBuilder request builder; cannot be {@code null}
     * @param resultHandler methods to call when an exception or successful response comes back; can be {@code null}
     * @param responseExecutor {@link Executor} used to delegate the result to {@code resultHandler} - can be {@code null}
     */
    public <T> void execute(final @Nonnull Request.AsyncBuilder<T> requestBuilder,
            final @Nullable Response.Callback<T> resultHandler, final @Nullable Executor responseExecutor)
    {
        mDispatcher.initiateRequest(
                Preconditions.checkNotNull(requestBuilder, "requestBuilder"),
                new AsyncResponseHandler(ExecutionTracker.start(), resultHandler, responseExecutor));
    }
    
    /**
     * Executes the request synchronously and thus must be called on a non-UI thread.
     * 
     * @param request params to send off to the endpoint; cannot be {@code null} 
     * @return the response
     */
    public <T> Response<T> executeSync(final @Nonnull Request<T> request)
    {
        // The handler is created before dispatch so it is ready to receive the result.
        // awaitResponse() holds the calling thread until the request finishes, so do not call this
        // on the UI thread.
        final SyncResponseHandler responseHandler = new SyncResponseHandler(ExecutionTracker.start());
        mDispatcher.initiateRequest(Preconditions.checkNotNull(request, "request"), responseHandler);
        return responseHandler.awaitResponse();
    }
    
    /**
     * Same as {@link #executeSync(Request)}, but takes a request builder.
     * <p><b>NOTE:</b> Must be called on a non-UI thread.
     * 
     * @param requestBuilder request builder; cannot be {@code null}
     * @return the response
     */
    public <T> Response<T> executeSync(final @Nonnull Request.AsyncBuilder<T> requestBuilder)
    {
        // This follows the same order as executeSync(Request): create the handler, dispatch, then
        // wait on the calling thread.
        final SyncResponseHandler responseHandler = new SyncResponseHandler(ExecutionTracker.start());
        mDispatcher.initiateRequest(Preconditions.checkNotNull(requestBuilder, "requestBuilder"), responseHandler);
        return responseHandler.awaitResponse();
    }
    
    /**
     * @return {@link Dispatcher} created by constructor 
     */
    Dispatcher getDispatcher()
    {
        // This is package-private, so only code in this package can reach the dispatcher.
        return mDispatcher;
    }
}
