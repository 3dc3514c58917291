package com.amazon.avod.http;

import android.content.Context;
import android.os.Handler;

import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;

import java.util.concurrent.Executor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This interface describes the methods necessary to make HTTP requests.
 */
public interface ServiceClientInterface {
    //-----------------------------------------------------------------------------------------------------------------
    // Request execution methods
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Executes a synchronous request.
     *
     * @param request The request to execute
     * @return The response
     */
    <T> Response<T> executeSync(Request<T> request);

    /**
     * Executes a synchronous request.
     *
     * @param requestBuilder Uses this to build the request.
     * @return The response
     */
    <T> Response<T> executeSync(Request.AsyncBuilder<T> requestBuilder);

    /**
     * Enqueues a request for asynchronous execution.
     *
     * @param request The request to execute asynchronously.
     */
    <T> void execute(@Nonnull final Request<T> request);

    /**
     * Enqueues a request for asynchronous execution.
     *
     * @param requestBuilder Uses this to build the request.
     */
    <T> void execute(@Nonnull final Request.AsyncBuilder<T> requestBuilder);

    /**
     * Enqueues a request for asynchronous execution.
     *
     * @param request The request to execute asynchronously.
     * @param callback The callback that supports both success and failure responses.
     */
    <T> void execute(@Nonnull final Request<T> request,
                     @Nullable final Response.Callback<T> callback);

    /**
     * Enqueues a request for asynchronous execution.
     *
     * @param requestBuilder Uses this to build the request.
     * @param callback The callback that supports both success and failure responses.
     */
    <T> void execute(@Nonnull final Request.AsyncBuilder<T> requestBuilder,
                     @Nullable final Response.Callback<T> callback);

    /**
     * Enqueues a request for asynchronous execution.
     *
     * @param request The request to execute asynchronously.
     * @param callback The callback that supports both success and failure responses.
     * @param handler The handler for callbacks.
     */
    <T> void execute(@Nonnull final Request<T> request,
                     @Nullable final Response.Callback<T> callback,
                     @Nullable final Handler handler);

    /**
     * Enqueues a request for asynchronous execution.
     *
     * @param requestBuilder Uses this to build the request.
     * @param callback The callback that supports both success and failure responses.
     * @param handler The handler for callbacks.
     */
    <T> void execute(@Nonnull final Request.AsyncBuilder<T> requestBuilder,
                     @Nullable final Response.Callback<T> callback,
                     @Nullable final Handler handler);

    /**
     * Enqueues a request for asynchronous execution.
     *
     * @param request The request to execute asynchronously.
     * @param callback The callback that supports both success and failure responses.
     * @param executor The executor for callbacks.
     */
    <T> void execute(@Nonnull final Request<T> request,
                     @Nullable final Response.Callback<T> callback,
                     @Nullable final Executor executor);

    /**
     * Enqueues a request for asynchronous execution.
     *
     * @param requestBuilder Uses this to build the request.
     * @param callback The callback that supports both success and failure responses.
     * @param executor The executor for callbacks.
     */
    <T> void execute(@Nonnull final Request.AsyncBuilder<T> requestBuilder,
                     @Nullable final Response.Callback<T> callback,
                     @Nullable final Executor executor);

    //-----------------------------------------------------------------------------------------------------------------
    // Initialization methods
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Initialize the service client.
     * @param context The android context.
     */
    void initialize(Context context);

    /**
     * Returns whether the service has been initialized or not
     */
    boolean isInitialized();
}
