/*
 * Blocks the calling thread until an object of type T is obtained, either by reading a copy
 * already on disk or by downloading it through a blocking adapter and then reading back what the
 * callbacks saved. acquireObject wraps that work in a retriable call; after each failed attempt
 * the retry listener translates the exception, reports it to the URL selector and event bus, and
 * refreshes mCurrentContentUrl so the next attempt uses whichever URL the selector now offers.
 * mCurrentContentUrl and the stopwatch are shared across attempts, redirect callbacks and URL
 * decoration, and acquireObject holds the instance lock for the whole cycle. A successful download
 * posts a NewContentDownloadedEvent before the saved object is read back.
 */
package com.amazon.avod.content.smoothstream.manifest.acquisition;

import android.net.Uri;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.qahook.QAManifestDataLogger;
import com.amazon.avod.content.smoothstream.manifest.acquisition.events.NewContentDownloadedEvent;
import com.amazon.avod.content.urlvending.AccessTokenRetrievalPolicy;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.content.urlvending.DownloadType;
import com.amazon.avod.core.Framework;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.BasicDownloadRequest;
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter;
import com.amazon.avod.media.downloadservice.DownloadCallback;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.media.downloadservice.SaveCallback;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.retry.BackoffPolicySupportedRetriableCall;
import com.amazon.avod.media.framework.retry.ExceptionBasedRetryPolicy;
import com.amazon.avod.media.framework.retry.RetriableCall;
import com.amazon.avod.media.framework.retry.RetryListener;
import com.amazon.avod.media.framework.retry.RetryPolicy;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.BackoffPolicy;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wrapper around blocking object acquisition which will re-retrieve the content url based on failures.
 */
class RetryingObjectAcquirer<T> {
    
    /**
     * Query parameter name and value appended to DASH URLs when an encoded manifest is requested,
     * so a request URL gains "encoding=hex".
     */
    private static final String ENCODING_TYPE = "encoding";
    private static final String HEX_ENCODING = "hex"; 

    /**
     * Handed to every request built in downloadObject as its executor, and the object cancel()
     * forwards to.
     */
    private final BlockingDownloadAdapter mDownloadAdapter;
    
    /**
     * Decides which exceptions thrown by an attempt allow another attempt; the public constructor
     * supplies one that retries on ContentException.
     */
    private final RetryPolicy<T> mRetryPolicy;
    
    private final ContentManagementEventBus mContentEventBus;
    
    /**
     * Started at the beginning of each acquireObject and reset in its finally block, so the
     * elapsed time put into retry events measures time since the current acquisition began.
     */
    private final Stopwatch mStopwatch;
    
    /**
     * Together these decide whether hex-encoded DASH manifests are suppressed: with stitching
     * enabled and the auxiliary-stream flag false, getDecoratedContentUrl returns the URL
     * undecorated.
     */
    private final boolean mIsAuxiliaryCardStitchingEnabled;
    private final boolean mShouldRequestEncodedManifestForAuxStreams;
    
    /**
     * URL the current attempt targets: set at the start of acquireObject, replaced after each
     * failure and on a redirect the selector accepts, and read when decorating the request URL and
     * when reporting failures.
     */
    @Nullable
    private ContentUrl mCurrentContentUrl = null;
    
    /**
     * Used so clients can hook into lifecycle locations of the retry cycle.
     */
    public interface RetryingObjectAcquirerCallbacks<T> extends SaveCallback {
        /**
         * @return HTTP headers to be sent with the underlying object request
         */
        Map<String, String> getObjectHeaders();
        
        /**
         * @return object url for a {@link ContentUrl} retrieved from the vending service.
         */
        String getObjectUrl(final ContentUrl contentUrl);
        
        /**
         * @return whether an object retrieved in a prior request exists on disk.
         */
        boolean localObjectExists();
        
        /**
         * Cleans up a prior downloaded object which cannot be properly read
         */
        void deleteLocalObject();
        
        /**
         * Processes prior downloaded local content to the type specified by the generic parameter
         * <p>
         * If the prior content cannot meaningfully be parsed then a {@link ContentException} should be thrown
         * which will in turn cause the object to be redownloaded.
         * @param responseHeaders
         * @return the generically typed local object
         */
        T readLocalObject(@Nullable Map<String, List<String>> responseHeaders) throws ContentException;
        
        /**
         * Translates a given downloader exception to a {@link ContentException}
         */
        ContentException translateException(final Exception throwable,
                @Nullable DownloadStatistics downloadStats);
    }
    
    /**
     * Takes every collaborator directly; a null adapter, event bus, retry policy or stopwatch
     * fails at once with a NullPointerException naming the argument.
     */
    RetryingObjectAcquirer(@Nonnull final BlockingDownloadAdapter downloadAdapter,
                           @Nonnull final ContentManagementEventBus contentEventBus,
                           @Nonnull final RetryPolicy<T> retryPolicy,
                           @Nonnull final Stopwatch stopwatch,
                           final boolean isAuxiliaryCardStitchingEnabled,
                           final boolean shouldRequestEncodedManifestForAuxStreams) {
        mDownloadAdapter = Preconditions.checkNotNull(downloadAdapter, "downloadAdapter");
        mContentEventBus = Preconditions.checkNotNull(contentEventBus, "contentEventBus");
        mRetryPolicy = Preconditions.checkNotNull(retryPolicy, "retryPolicy");
        mStopwatch = Preconditions.checkNotNull(stopwatch, "stopwatch");
        mIsAuxiliaryCardStitchingEnabled = isAuxiliaryCardStitchingEnabled;
        mShouldRequestEncodedManifestForAuxStreams = shouldRequestEncodedManifestForAuxStreams;
    }
    
    /**
     * Supplies defaults: a blocking adapter over the given download service, a retry policy keyed
     * on ContentException, an unstarted stopwatch on the Android ticker, and both auxiliary-card
     * flags read from AuxiliaryCardsConfig.
     */
    public RetryingObjectAcquirer(@Nonnull final DownloadService downloadService,
                                  @Nonnull final ContentManagementEventBus contentEventBus) {
        this(new BlockingDownloadAdapter(downloadService),
                contentEventBus,
                new ExceptionBasedRetryPolicy(ImmutableList.<Class<? extends Exception>>of(ContentException.class)),
                Stopwatch.createUnstarted(Tickers.androidTicker()),
                AuxiliaryCardsConfig.getInstance().shouldRequestMultiPeriod(),
                AuxiliaryCardsConfig.getInstance().getShouldRequestEncodedMultiPeriodManifest());
    }
    
    /**
     * Synchronous thread blocking acquisition of an object.  In the success scenario the provided
     * {@code callbacks} should at some point in time be able to produce the type denoted T which it
     * will then return.
     * 
     * NOTE: this method handles ONLY exception retries for url refreshes.
     * NOTE: this method also offers content reuse if a file is already downloaded
     */
    public T acquireObject(final ContentUrlSelector contentUrlSelector,
                           final PlayableContent content,
                           final ContentSessionType sessionType,
                           final int maxRetryAttempts,
                           @Nonnull final TimeSpan downloadTimeout,
                           @Nullable final BackoffPolicy backOffPolicy,
                           final RetryingObjectAcquirerCallbacks<T> callbacks,
                           final DownloadRequestPriority downloadRequestPriority,
                           final boolean disableCompression,
                           final boolean uncompressResponse,
                           final boolean shouldRequestEncodedDashManifest,
                           final TimeSpan downloadTtl,
                           final boolean unconditionallyDownload,
                           final String UUID,
                           @Nonnull final DownloadType downloadType,
                           @Nonnull final ContentType contentType,
                           final boolean shouldReuseLocalObject,
                           final boolean shouldAllowHttpRedirects,
                           final boolean shouldPersistHttpRedirects) throws ContentException {
        // The lock serializes acquisitions on one instance because they share mCurrentContentUrl
        // and mStopwatch; a second caller waits until the first finishes all its retries.
        synchronized (this) {
            Preconditions.checkNotNull(downloadType, "downloadType");
            
            mCurrentContentUrl = contentUrlSelector.getCurrentContentUrl();
            // Guava's Stopwatch.start throws IllegalStateException if the watch is already
            // running, which is why the finally block below must reset it.
            mStopwatch.start();
            
            // One attempt: reuse the on-disk object when allowed, otherwise, or if reading it
            // fails, download and then read.
            Callable<T> callableDownloader = new Callable<T>() {
                @Override
                public T call() throws ContentException {
                    boolean localObjectCorrupted = false;
                    if (callbacks.localObjectExists()) {
                        T localObject = null;
                        try {
                            // With unconditionallyDownload set, an existing file is neither read
                            // nor deleted here; control falls through to the download.
                            if (!unconditionallyDownload) {
                                PlayerDLog.logf("Object for %s already downloaded; recycling!", content);
                                localObject = callbacks.readLocalObject(null);
                                return localObject;
                            }
                        } catch (ContentException contentException) {
                            PlayerDLog.errorf("Reading cached object for %s failed - will attempt re-download",
                                    content);
                            // A cached object that fails to parse is reported as retriable error
                            // number 1 and deleted, so the download below writes a fresh copy.
                            mContentEventBus.postEvent(new RetriableContentEventError(content,
                                    sessionType,
                                    contentException,
                                    1));
                            callbacks.deleteLocalObject();
                            // Setting this also stops the download request from reusing a local
                            // object, since the reuse flag passed on is true only when
                            // unconditionallyDownload is false, no corruption was found and the
                            // caller allowed reuse.
                            localObjectCorrupted = true;
                        }
                    }
                    
                    //Download the object, then we can proceed to read the local object
                    return downloadObject(content,
                                          sessionType,
                                          getDecoratedContentUrl(shouldRequestEncodedDashManifest),
                                          contentUrlSelector,
                                          callbacks,
                                          downloadRequestPriority,
                                          disableCompression,
                                          uncompressResponse,
                                          downloadTtl,
                                          contentType,
                                          !unconditionallyDownload && !localObjectCorrupted && shouldReuseLocalObject,
                                          shouldAllowHttpRedirects,
                                          shouldPersistHttpRedirects,
                                          downloadType);
               }
            };
            
            // Called by the retriable call after a failed attempt; the code it returns, chosen by
            // the URL selector, decides whether attempts continue.
            RetryListener<T> retryListener = new RetryListener<T>() {
                @Override
                public RetriableCall.RetryCode onRetry(final T result, final Exception exception, final int retryNumber) {
                    // Statistics are passed as null, so the selector only gets whatever statistics
                    // the translated exception itself carries.
                    final ContentException contentException = callbacks.translateException(exception,  null);
                    
                    // Failure is reported against the URL just tried, before mCurrentContentUrl is
                    // refreshed below.
                    final RetriableCall.RetryCode retryStatus = contentUrlSelector.notifyDownloadFailure(contentException,
                                                                                           mCurrentContentUrl,
                                                                                           retryNumber,
                                                                                           0L,
                                                                                           true,
                                                                                           UUID,
                                                                                           contentException.getDownloadStatistics(),
                                                                                           downloadType);
                    
                    final RetriableContentEventError contentEventError = new RetriableContentEventError(
                            content, sessionType, contentException,
                            mCurrentContentUrl,
                            null, /* dlstats == null */
                            retryNumber,
                            null, /* cancel state == null */
                            mStopwatch.elapsed(TimeUnit.NANOSECONDS));
                    
                    mContentEventBus.postEvent(contentEventError);
                    
                    //Refresh the content url so our callable retries with a new url!
                    mCurrentContentUrl = contentUrlSelector.getCurrentContentUrl();
                    
                    // mCurrentContentUrl was refreshed just before this return, after the failure
                    // was reported against the old URL, so the next call of the callable decorates
                    // and requests the selector's current choice.
                    return retryStatus;
                }
            };
            
            // The timeout is converted to whole milliseconds for the retriable call, e.g. a
            // 30-second TimeSpan becomes 30000; the backoff policy may be null.
            final RetriableCall<T> downloadCall = new BackoffPolicySupportedRetriableCall<T>(callableDownloader,
                    mRetryPolicy,
                    maxRetryAttempts,
                    retryListener,
                    (int) downloadTimeout.getTotalMilliseconds(),
                    backOffPolicy);
            
            try {
                // The result can be null when the download was cancelled, and is returned as is.
                return downloadCall.call();
            } catch (final Exception e) {
                // Any exception that escapes the retries passes through translateException, so
                // callers only ever see ContentException.
                throw callbacks.translateException(e, null);
            } finally {
                // Reset on both success and failure so the next acquireObject can start the
                // stopwatch again.
                mStopwatch.reset();
            }
        }
    }

    /**
     * Forwards to the blocking adapter; a cancelled result from it makes downloadObject return
     * null instead of reading the object.
     */
    public void cancel() {
        mDownloadAdapter.cancel();
    }

    /**
     * Runs one download of contentUrl and, on success, has the callbacks read the saved object
     * back with filtered response headers.
     */
    private T downloadObject(final PlayableContent content,
                             final ContentSessionType sessionType,
                             final ContentUrl contentUrl,
                             final ContentUrlSelector contentUrlSelector,
                             final RetryingObjectAcquirerCallbacks<T> callbacks,
                             final DownloadRequestPriority downloadRequestPriority,
                             final boolean disableCompression,
                             final boolean uncompressResponse,
                             final TimeSpan downloadTtl,
                             final ContentType contentType,
                             final boolean shouldReuseLocalObject,
                             final boolean shouldAllowHttpRedirects,
                             final boolean shouldPersistHttpRedirects,
                             @Nonnull final DownloadType downloadType) throws ContentException {
        // Bytes stream straight to the callbacks' save; a redirect the selector accepts replaces
        // mCurrentContentUrl so later failure reports name the redirected URL.
        final DownloadCallback downloadCallback = new DownloadCallback() {
            @Override
            public void save(final InputStream inputStream, final int numBytes) throws MediaException {
                callbacks.save(inputStream, numBytes);
            }

            @Override
            public void onDownloadRedirected(@Nonnull final Uri redirectUri) {
                if (contentUrlSelector.notifyDownloadRedirect(mCurrentContentUrl, redirectUri)) {
                    mCurrentContentUrl = contentUrlSelector.getCurrentContentUrl();
                }
            }
        };

        // The callbacks derive the request URL from the ContentUrl, which may already carry the
        // encoding parameter.
        final String objectUrl = callbacks.getObjectUrl(contentUrl);
        final Map<String, String> objectHeaders = callbacks.getObjectHeaders();
        final BasicDownloadRequest request = new BasicDownloadRequest(objectUrl,
                                                                      objectHeaders,
                                                                      downloadCallback,
                                                                      mDownloadAdapter,
                                                                      AccessTokenRetrievalPolicy.PARALLELIZE,
                                                                      downloadTtl.getTotalNanoSeconds(),
                                                                      downloadRequestPriority,
                                                                      disableCompression,
                                                                      uncompressResponse,
                                                                      shouldReuseLocalObject,
                                                                      shouldAllowHttpRedirects,
                                                                      shouldPersistHttpRedirects
                                                                      );
        // Only a PRIMARY-tier priority sets the adapter's primary flag.
        final boolean isPriorityTierPrimary = (downloadRequestPriority.getTier() == PriorityTier.PRIMARY);
        final BlockingDownloadAdapter.BlockingDownloadResult downloadResult =
                mDownloadAdapter.submitRequestAndBlock(request, isPriorityTierPrimary);
        
        // Failure is checked before cancellation, so a failed result throws, translated with its
        // statistics, rather than returning null; the exception then reaches the retry listener.
        if (downloadResult.isFailure()) {
            throw callbacks.translateException(downloadResult.getException(), downloadResult.getStatistics());
        }

        // short circuit if the transaction was canceled
        if (downloadResult.isCancelled()) {
            // Nothing is read and no success is reported; acquireObject returns this null to its
            // caller.
            return null;
        }
        
        // Success is reported to the selector and the event bus before the object is read, so a
        // read failure below still follows a success notification.
        contentUrlSelector.notifyDownloadSuccess(downloadResult.getStatistics(), downloadType);
        
        // The event carries contentUrl as passed in, which is the decorated URL when hex encoding
        // was requested, not mCurrentContentUrl.
        mContentEventBus.postEvent(new NewContentDownloadedEvent(content, sessionType, contentUrl, downloadResult.getStatistics(), contentType));

        //Finally we can now read the local object as it has been downloaded
        final DownloadStatistics stats = downloadResult.getStatistics();
        final Map<String, List<String>> responseHeaders;
        // Missing statistics or headers give readLocalObject null headers, the same as on the
        // cache-reuse path.
        if (stats == null || stats.getUnformattedHeaders() == null) {
            responseHeaders = null;
        } else {
            responseHeaders = processInvalidHeaders(stats.getUnformattedHeaders());
        }
        // A ContentException thrown while reading propagates out of the attempt and is handled by
        // the retry loop.
        final T object = callbacks.readLocalObject(responseHeaders);
        return object;
    }
    
    /**
     * Copies into a new HashMap only entries with a non-null, non-empty key and a non-null value;
     * e.g. {null:[a], "":[b], "Date":[c]} yields just {"Date":[c]}.
     */
    private Map<String, List<String>> processInvalidHeaders(final Map<String, List<String>> invalidHeadersMap) {
        Map<String, List<String>> validHeadersMap = new HashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> entry : invalidHeadersMap.entrySet()) {
            final String key = entry.getKey();
            final List<String> value = entry.getValue();
            // filters out entries with null or empty keys or null values as they are an invalid header
            if (key != null && ! key.isEmpty() && value != null) {
                validHeadersMap.put(key, value);
            }
        }
        return validHeadersMap;
    }

    /**
     * Helper method for appending the query param sent in the MPD request that indicates whether the binary manifest
     * to be encoded or not.
     * @param shouldRequestEncodedDashManifest
     * @return content url decorated with the encoded manifest param if the entity is a dash manifest
     */
    @Nullable
    private ContentUrl getDecoratedContentUrl(final boolean shouldRequestEncodedDashManifest) {
        // Takes the same lock acquireObject holds, so it reads the URL the retry listener or
        // redirect handling last stored.
        synchronized (this) {
            ContentUrl currentContentUrl = mCurrentContentUrl;
            // Decoration happens only when requested and the current URL is a DASH URL; the URL
            // passed to isDashUrl may be null.
            if (shouldRequestEncodedDashManifest && ContentUrl.isDashUrl(currentContentUrl)) {
                // With stitching enabled and encoded auxiliary requests disabled, the plain URL is
                // returned with a warning and the QA logger is not notified.
                if (mIsAuxiliaryCardStitchingEnabled
                        && !mShouldRequestEncodedManifestForAuxStreams) {
                    PlayerDLog.warnf("Request for HEX encoded manifest is disabled for Auxiliary card streams");
                    return currentContentUrl;
                }
                // The QA logger hears only about decorated requests, and only in debug
                // configurations.
                if (Framework.isDebugConfigurationEnabled()) {
                    QAManifestDataLogger.INSTANCE.onRequest();
                }
                currentContentUrl = decorateCurrentContentUrl(currentContentUrl);
            }
            return currentContentUrl;
        }
    }

    /**
     * Appends encoding=hex to any existing query, e.g. ".../m.mpd?a=1" becomes
     * ".../m.mpd?a=1&encoding=hex", and wraps it in a new ContentUrl built from the original,
     * leaving mCurrentContentUrl unchanged.
     */
    private ContentUrl decorateCurrentContentUrl(@Nonnull final ContentUrl currentContentUrl) {
        final Uri encodedDashUriParsed = Uri.parse(currentContentUrl.getUrl())
                .buildUpon()
                .appendQueryParameter(ENCODING_TYPE, HEX_ENCODING)
                .build();
        
        final ContentUrl encodedDashUrl = new ContentUrl(encodedDashUriParsed.toString(), currentContentUrl);
        return encodedDashUrl;
    }
}
