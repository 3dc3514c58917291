/*
 * Callback contract for a typed HTTP request. Success receives the response and failure receives
 * the BoltException, and both also get the request and its DownloadStatistics, all non-null.
 */
package com.amazon.avod.prs;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;

import javax.annotation.Nonnull;

public interface PlaybackResourcesResponseListener<T> {

    void onHTTPSuccess(@Nonnull Request<T> request, @Nonnull Response<T> response,
                       @Nonnull DownloadStatistics downloadStatistics);

    void onHTTPFailure(@Nonnull Request<T> request, @Nonnull BoltException exception,
                       @Nonnull DownloadStatistics downloadStatistics);
}
