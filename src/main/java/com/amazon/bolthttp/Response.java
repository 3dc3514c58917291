package com.amazon.bolthttp;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Headers;

/**
 * Representation of a response from an HTTP request, holding either a value or an exception
 * along with the download statistics.
 */
public final class Response<T> {

    /**
     * The factories produce either an exception with a null value, or a null exception with a
     * value that may be null. Headers are only set by the factory that takes them.
     */
    private final Request<T> mRequest;
    private final T mValue;
    private final BoltException mException;
    @Nullable
    private final Headers mHeaders;
    @Nonnull
    private final DownloadStatistics mDownloadStatistics;

    /**
     * Produce a response containing the provided value and download statistics (null headers)
     */
    public static <T> Response<T> create(@Nonnull final Request<T> request, @Nullable final T value, @Nonnull final DownloadStatistics downloadStatistics) {
        // A successful value may itself be null, so use hasException(), not getValue() == null, to
        // detect failure.
        return new Response<>(request, value, null, null, downloadStatistics);
    }

    /**
     * Produce a response containing the provided value, headers, and download statistics
     * @param request request instance that was executed
     * @param value generic value usually produced by {@link HttpResponse.Handler}
     * @param headers headers of the network response
     * @param downloadStatistics size of data and time taken to process the request
     * @param <T> type of value
     * @return a simple representation of a response
     */
    public static <T> Response<T> create(@Nonnull final Request<T> request, @Nullable final T value, @Nullable Headers headers, @Nonnull final DownloadStatistics downloadStatistics) {
        return new Response<>(request, value, null, headers, downloadStatistics);
    }

    /**
     * Produce a response containing exception and download statistics (null value)
     */
    public static <T> Response<T> create(@Nonnull final Request<T> request, @Nonnull final BoltException exception, @Nonnull final DownloadStatistics downloadStatistics) {
        // Value and headers are always null for a failed response.
        return new Response<>(request, null, Preconditions.checkNotNull(exception, "exception"), null, downloadStatistics);
    }

    /**
     * Construct a response with either a value or exception
     * @param value may be null if there was an error
     * @param exception may be null if there was no error
     */
    private Response(@Nonnull final Request<T> request, @Nullable final T value, @Nullable final BoltException exception, @Nullable final Headers headers, @Nonnull final DownloadStatistics downloadStatistics) {
        // Request and statistics are required for every response; value, exception and headers are
        // stored as given.
        mRequest = Preconditions.checkNotNull(request, "request");
        mValue = value;
        mException = exception;
        mHeaders = headers;
        mDownloadStatistics = Preconditions.checkNotNull(downloadStatistics, "downloadStatistics");
    }

    /**
     * Returns the request object used to generate this response. Useful for verifying the response
     * received is for a particular request.
     */
    @Nonnull
    public Request<T> getRequest() {
        return mRequest;
    }

    /**
     * @return value of the response if the request was a success, null otherwise
     */
    @Nullable
    public T getValue() {
        return mValue;
    }

    /**
     * Returns the statistics of the download for this response.
     * @return stats of size of data received and total time taken to process
     */
    @Nonnull
    public DownloadStatistics getDownloadStatistics() {
        return mDownloadStatistics;
    }

    /**
     * Returns headers of the network response
     */
    @Nullable
    public Headers getHeaders() {
        return mHeaders;
    }

    /**
     * @return resulting exception if there was an internal failure, otherwise null
     */
    @Nullable
    public BoltException getException() {
        return mException;
    }

    /**
     * @return true if there was an exception, or false otherwise
     */
    public boolean hasException() {
        return mException != null;
    }

    @Override
    public String toString() {
        // Leaves out the request, headers and statistics.
        return String.format("Response[value=%s, exception=%s]", mValue, mException);
    }

    /**
     * Generic callback type executed when a response arrives, used
     * to communicate the response back to the caller
     */
    public interface Callback<T> {

        /**
         * Invoked once a response is ready, which could be either a value
         * or an exception.
         * @param response response wrapper
         */
        void onResponse(@Nonnull final Response<T> response);
    }
}
