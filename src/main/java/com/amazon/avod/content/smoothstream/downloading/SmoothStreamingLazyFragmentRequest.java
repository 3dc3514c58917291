package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.quality.FragmentDownloadParameters;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.urlvending.AccessTokenRetrievalPolicy;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.media.ExternalFourCCMapper;
import com.amazon.avod.media.VideoStreamType;
import com.amazon.avod.media.downloadservice.DownloadCallback;
import com.amazon.avod.media.downloadservice.DownloadListener;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.EdgeDeliveryTokenAuthListener;
import com.amazon.avod.media.downloadservice.internal.EdgeDeliveryToken;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.util.URLUtils;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.io.Closeables;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Lazy download request for SmoothStreaming content. The request of this class delays
 * computation of parameters implementing {@code DownloadRequest} interface until actual
 * request is issued.
 */
class SmoothStreamingLazyFragmentRequest implements DownloadRequest {

    /**
     * Constructor arguments are fixed for the request's lifetime. The non-final fields below are
     * set by initialize or by the first lazy resolution.
     */
    private final SmoothStreamingRequestPrioritizationUtils mPrioritizationUtils;
    private final SmoothStreamingContentStore mContentStore;
    private final boolean mShouldAllowHttpRedirects;
    private final FragmentValidator mValidator;
    private final SurgingResourcePool<GrowableBuffer> mBufferPool;
    private final long mTimeOutInNanos;

    /**
     * Set by initialize, which must run before any getter that resolves download parameters,
     * because initDownloadParams reads mController, mUri and mTryCount.
     */
    private SmoothStreamingURI mUri;
    private ContentSessionContext mContext;
    private int mTryCount;
    private FragmentDownloadController mController;
    private DownloadListener mListener;
    private DownloadRequestPriority mEnqueuePriority;
    /**
     * Resolved together with mManifestUrl by initDownloadParams. A null value means not yet
     * resolved.
     */
    private FragmentDownloadParameters mDownloadParams;
    private ContentUrl mManifestUrl;
    private EdgeDeliveryTokenAuthListener mTokenAuthListener;
    private AccessTokenRetrievalPolicy mAccessTokenRetrievalPolicy;

    SmoothStreamingLazyFragmentRequest(final FragmentValidator validator,
                                  final SmoothStreamingContentStore contentStore,
                                  final SmoothStreamingRequestPrioritizationUtils mappingPriorityUtils,
                                  final long timeOutInNanos,
                                  final SurgingResourcePool<GrowableBuffer> bufferPool,
                                  final boolean shouldAllowHttpRedirects) {
        mValidator = validator;
        mContentStore = contentStore;
        mPrioritizationUtils = mappingPriorityUtils;
        mTimeOutInNanos = timeOutInNanos;
        mBufferPool = bufferPool;
        mShouldAllowHttpRedirects = shouldAllowHttpRedirects;
    }

    /**
     * Initialize contract.
     *
     * @param context            Immutable context that wraps data common to content session and content variant components.
     * @param adjustedUri        URI for fragment to download.
     * @param tryCount           Try count for this download.
     * @param controller         Controller around fragment downloads.
     * @param listener           Listens for the finalization of the download request.
     * @param accessTokenRetrievalPolicy Retrieval policy for access token
     * @param tokenAuthListener Listener to receive notification on access token status
     */
    public void initialize(final ContentSessionContext context,
                           final SmoothStreamingURI adjustedUri,
                           final int tryCount,
                           final FragmentDownloadController controller,
                           final DownloadListener listener,
                           final AccessTokenRetrievalPolicy accessTokenRetrievalPolicy,
                           final EdgeDeliveryTokenAuthListener tokenAuthListener) {
        // Only stores the values. Nothing is asked of the controller until a getter needs the
        // resolved parameters.
        mController = controller;
        mAccessTokenRetrievalPolicy = accessTokenRetrievalPolicy;
        mListener = listener;
        mTokenAuthListener = tokenAuthListener;
        mContext = context;
        mTryCount = tryCount;
        mUri = adjustedUri;
    }

    @Nonnull
    public String getUrl() {
        initDownloadParams();
        return getAdjustedUri().getAbsoluteUrl(getManifestUrl().getUrl());
    }

    @Nonnull
    public Map<String, String> getHeaders() {
        initDownloadParams();
        return getAdjustedUri().getDownloadHeaders();
    }

    @Nonnull
    public Map<String, String> getQueryParameters() {
        // This request never adds query parameters of its own; whatever the URL needs comes from
        // getUrl.
        return Collections.emptyMap();
    }

    public long getExpectedDownloadSize() {
        // Goes through getAdjustedUri, so even this size lookup triggers the first controller
        // call.
        return getAdjustedUri().getDownloadChunkSize();
    }

    public long getTimeoutInNanos() {
        initDownloadParams();
        // The timeout comes from the resolved parameters. mTimeOutInNanos is only an input to
        // getDownloadParameters.
        return mDownloadParams.getSlowFragmentTimeoutInNanos();
    }

    @Nonnull
    public DownloadCallback getDownloadCallback() {
        return (inputStream, inputStreamLength) -> {
            // Both lookups resolve parameters if needed, so mManifestUrl is set before the direct
            // field reads below.
            SmoothStreamingURI adjustedUri = getAdjustedUri();
            URL baseUrl = URLUtils.nullWhenMalformed(adjustedUri.getAbsoluteUrl(getManifestUrl().getUrl()));

            // DASH fragments are validated and stored directly by the content store, without a growable buffer.
            if (ContentUrl.isDashUrl(mManifestUrl)) {
                mContentStore.validateAndStoreFragment(mContext, adjustedUri, inputStream, inputStreamLength, mValidator, mManifestUrl.getUrl());
                return;
            }
            // Null until opened, so the finally block still works when openValidatedStream throws;
            // closeQuietly accepts null.
            InputStream bufferedInputStream = null;
            // Taken outside the try, so if the pool throws there is no buffer to release. The DASH
            // path above returns first and never takes a pool buffer.
            GrowableBuffer buffer = mBufferPool.requestResource();
            try {
                bufferedInputStream = mValidator.openValidatedStream(inputStream, inputStreamLength, mUri.getStream().isAudio(), buffer, baseUrl);
                mContentStore.storeFragment(mContext, adjustedUri, bufferedInputStream, inputStreamLength, mManifestUrl.getUrl());
            } finally {
                // Released on every path, success or failure, so a failed validation or store does
                // not leak pool buffers.
                mBufferPool.releaseResource(buffer);
                Closeables.closeQuietly(bufferedInputStream);
            }
        };
    }

    @Nonnull
    public DownloadListener getListener() {
        return mListener;
    }

    @Nullable
    public EdgeDeliveryTokenAuthListener getEdgeDeliveryTokenAuthListener() {
        return mTokenAuthListener;
    }

    @Nonnull
    public DownloadRequestPriority getPriority() {
        // Recomputed on every call from the current play position, so the result changes as
        // playback moves.
        return mPrioritizationUtils.computeFragmentPriority(mContext.getEffectiveSessionType(),
                getAdjustedUri(), mContext.getState().getPlayPositionInNanos());
    }

    @Nonnull
    public DownloadRequestPriority getEnqueuePriority() {
        // Read once into a local so the null check and the return see the same value. A priority
        // from setEnqueuePriority wins; otherwise the live priority is used.
        DownloadRequestPriority enqueuePriority = mEnqueuePriority;
        if (enqueuePriority != null) {
            return enqueuePriority;
        }

        return getPriority();
    }

    @Nullable
    public AccessTokenRetrievalPolicy getAccessTokenRetrievalPolicy() {
        return mAccessTokenRetrievalPolicy;
    }

    public void setEnqueuePriority(@Nonnull final DownloadRequestPriority priority) {
        mEnqueuePriority = Preconditions.checkNotNull(priority, "enqueuePriority");
    }

    /** Gets the manifest server url. */
    public ContentUrl getManifestUrl() {
        initDownloadParams();
        return mManifestUrl;
    }

    /** Gets the fragment URI. */
    public SmoothStreamingURI getAdjustedUri() {
        initDownloadParams();

        return mDownloadParams.getSmoothStreamingURI();
    }

    protected synchronized void initDownloadParams() {
        // Synchronized and guarded by the null check, so once a non-null result is stored, the
        // controller is not queried again, even from several threads.
        if (mDownloadParams == null) {
            mDownloadParams = mController.getDownloadParameters(mUri, mTryCount, mTimeOutInNanos);
            mManifestUrl = mController.getManifestUrl();
        }
    }
    /**
     * Stats tag derived from the fragment's codec FourCC.
     * Required for traffic attributing.
     */
    @Override
    public int getStatsTag() {
        // Uses the URI resolved by the controller, not mUri.
        return getStatsTagFromFourCC(getAdjustedUri().getQualityLevel().getFourCC());
    }

    /**
     * Whether redirects for the URL should be automatically followed or not.
     * @return whether to allow redirects.
     */
    @Override
    public boolean shouldAllowHttpRedirects() {
        return mShouldAllowHttpRedirects;
    }

    /**
     * Whether Content-Encoding compression should be disabled for the request.
     * @return True if Content-Encoding compression should be disabled.
     */
    @Override
    public boolean shouldDisableCompression() {
        return true;
    }

    /**
     * Whether redirects for the URL should be persisted in the local HTTP cache.
     * @return False to not persist redirects to the cache.
     */
    @Override
    public boolean shouldPersistHttpRedirects() {
        return false;
    }

    /**
     * Whether compressed bytes should be automatically uncompressed in-place.
     * @return True if compressed bytes should be automatically uncompressed in-place.
     */
    @Override
    public boolean shouldUncompressResponse() {
        return true;
    }

    /**
     * Whether the response should be cached by the HTTP client library or not.
     * @return False if the response should not be cached by the HTTP client library.
     */
    @Override
    public boolean shouldUseHttpResponseCache() {
        return false;
    }

    /**
     * Provides the edge delivery token supplier of the current content URL.
     *
     * @return A supplier, or null if there is no content URL selector.
     */
    @Override
    public Supplier<EdgeDeliveryToken> getAccessTokenSupplier() {
        // Reads the selector's current content URL at call time, not the mManifestUrl captured by
        // initDownloadParams.
        ContentUrlSelector contentUrlSelector = mContext.getContentUrlSelector();
        if (contentUrlSelector != null) {
            return contentUrlSelector.getCurrentContentUrl().getEdgeDeliveryTokenSupplier();
        }

        return null;
    }

    /**
     * Resets the access token status of the content selector.
     *
     * @param accessToken Newly updated access token
     */
    @Override
    public void resetAccessTokenSupplier(@Nonnull final EdgeDeliveryToken accessToken) {
        // Without a selector this does nothing and the token is dropped.
        ContentUrlSelector contentUrlSelector = mContext.getContentUrlSelector();
        if (contentUrlSelector != null) {
            contentUrlSelector.getCurrentContentUrl().resetEdgeDeliveryTokenSupplier(accessToken);
        }
    }

    /**
     * Maps a codec FourCC to a traffic stats tag.
     * @return Stats tag for the codec, or the default tag if the codec is unknown or empty.
     */
    static int getStatsTagFromFourCC(final String codecIdStr) {
        // Default tag, returned for null, empty or unrecognised FourCCs.
        int tag = 268435456;

        // Skipping null and empty input means neither lookup below ever receives them.
        if (!Strings.isNullOrEmpty(codecIdStr)) {
            final AudioStreamType audioCodecId = AudioStreamType.Companion.fromFourCC(codecIdStr);
            final VideoStreamType videoCodecId = ExternalFourCCMapper.INSTANCE.mapVideoCodecToStreamType(codecIdStr);
            // Audio matches are tested before video ones, so a FourCC that maps on both sides gets
            // the audio tag. The three AAC variants share one tag.
            if (audioCodecId == AudioStreamType.DDP) {
                tag = 268439235;
            } else if (audioCodecId == AudioStreamType.AACH
                    || audioCodecId == AudioStreamType.AACHV2
                    || audioCodecId == AudioStreamType.AACL) {
                tag = 268438188;
            } else if (videoCodecId == VideoStreamType.H264) {
                tag = 268436068;
            } else if (videoCodecId == VideoStreamType.H265) {
                tag = 268436069;
            } else if (videoCodecId == VideoStreamType.AV01) {
                tag = 268436070;
            }
        }

        return tag;
    }
}
