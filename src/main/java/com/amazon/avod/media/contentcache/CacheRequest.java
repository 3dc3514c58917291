/*
 * Immutable request to cache some video, built only through the nested Builder. asBuilder and
 * newBuilder(CacheRequest) copy every field into a fresh builder, so derived requests are made by
 * swapping one value and rebuilding. unrollByAudioTrack and trimToFirstAudioTrack work this way,
 * replacing only the VideoSpecification. equals and hashCode cover seven values: spec, options,
 * source, entitlement, priority, deferral flag and cache level. Cache priority and submission time
 * are carried along but never compared.
 */
package com.amazon.avod.media.contentcache;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.video.sdk.content.CacheLevel;
import com.amazon.video.sdk.content.CachePriority;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * This is an immutable representation of a request to download some video.
 * This Request refers to a VideoSpecification, and also includes information about defaults and download priority.
 *
 */
public class CacheRequest {
    /**
     * Required: build() throws NullPointerException if the builder never received a spec. This is
     * the one field the unroll and trim helpers replace.
     */
    private final VideoSpecification mVideoSpec;
    /**
     * Required and checked non-null at construction, like the spec; part of equality and the hash.
     */
    private final VideoOptions mVideoOptions;

    /**
     * Download priority of this request.
     */
    private final int mPriority;

    /**
     * Copied unchanged into every request derived through asBuilder, and compared in equals.
     */
    private final boolean mIsDeferrable;
    /**
     * General information about the video being downloaded.
     * This is generally used only for DLogging information.
     */
    private final String mSource;

    /**
     * A flag indicating whether or not we know the customer to be entitled as of cache-time.
     */
    private final boolean mIsEntitledToWatch;

    /**
     * Describes what chunks of this video to cache (see CacheLevel).
     */
    private final CacheLevel mCacheLevel;

    /**
     * CachePriority describes the priority this request should have (see CachePriority).
     */
    private final CachePriority mCachePriority;

    /**
     * Time when this CacheRequest got submitted to the cache.
     */
    private final TimeSpan mRequestSubmissionTime;

    /**
     * Only spec, options and source are null-checked, so build() fails fast when spec or options
     * were never set. Source defaults to "unknown" and fails only if it is explicitly set to null;
     * the remaining values are taken as given.
     */
    private CacheRequest(final Builder builder) {
        mVideoSpec = Preconditions.checkNotNull(builder.mVideoSpec);
        mVideoOptions = Preconditions.checkNotNull(builder.mVideoOptions);
        mSource = Preconditions.checkNotNull(builder.mSource);
        mIsEntitledToWatch = builder.mIsEntitledToWatch;
        mPriority = builder.mPriority;
        mIsDeferrable = builder.mIsDeferrable;
        mCacheLevel = builder.mCacheLevel;
        mCachePriority = builder.mCachePriority;
        mRequestSubmissionTime = builder.mRequestSubmissionTime;
    }

    /**
     * @return The Video Specification for this video.
     */
    public @Nonnull VideoSpecification getVideoSpecification() {
        return mVideoSpec;
    }

    public @Nonnull VideoOptions getVideoOptions() {
        return mVideoOptions;
    }

    /**
     * @return The Download priority for this request.
     */
    public int getPriority() {
        return mPriority;
    }

    public boolean isEntitledToWatch() {
        return mIsEntitledToWatch;
    }

    /**
     * @return A string describing this source for the purpose of DLogging.
     */
    public @Nonnull String getSource() {
        return mSource;
    }

    /*
     * @return the current flag with the cache manager for deferring
     */
    public boolean isDeferrable(){
        return mIsDeferrable;
    }

    public @Nonnull CacheLevel getCacheLevel() {
        return mCacheLevel;
    }

    public @Nonnull CachePriority getCachePriority() {
        return mCachePriority;
    }

    public @Nonnull TimeSpan getRequestSubmissionTime() {
        return mRequestSubmissionTime;
    }

    /**
     * Makes one request per VideoSpecification returned by the spec's own unrollByAudioTrack, in
     * that order. Each is a full copy of this request with only the spec swapped, so priorities,
     * cache level and submission time are shared with this request.
     */
    public ImmutableList<CacheRequest> unrollByAudioTrack() {
        final ImmutableList.Builder<CacheRequest> builder = new ImmutableList.Builder<>();
        for (VideoSpecification vs : getVideoSpecification().unrollByAudioTrack()) {
            builder.add(asBuilder().setVideoSpecification(vs).build());
        }
        return builder.build();
    }

    /**
     * Same copy-and-swap as the unroll, keeping every other value, including the original
     * submission time.
     */
    public CacheRequest trimToFirstAudioTrack() {
        return asBuilder()
            .setVideoSpecification(mVideoSpec.trimToFirstAudioTrack())
            .build();
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof CacheRequest)) {
            return false;
        }

        final CacheRequest cr = (CacheRequest) other;
        // Cache priority and submission time are left out, so two requests differing only in those
        // compare equal. hashCode uses the same seven values, which keeps the two consistent.
        return Objects.equal(getVideoSpecification(), cr.getVideoSpecification())
                && Objects.equal(getPriority(), cr.getPriority())
                && Objects.equal(isEntitledToWatch(), cr.isEntitledToWatch())
                && Objects.equal(getSource(), cr.getSource())
                && Objects.equal(isDeferrable(), cr.isDeferrable())
                && Objects.equal(getCacheLevel(), cr.getCacheLevel())
                && Objects.equal(getVideoOptions(), cr.getVideoOptions());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getVideoSpecification(), getVideoOptions(), getSource(), isEntitledToWatch(), getPriority(), isDeferrable(),
                getCacheLevel());
    }

    @Override
    public String toString() {
        // Prints the same seven values that equality uses; cache priority and submission time do
        // not appear in the text.
        return MoreObjects.toStringHelper(this)
                .add("mVideoSpec", getVideoSpecification())
                .add("mVideoOptions", getVideoOptions())
                .add("mSource", mSource)
                .add("mIsEntitledToWatch", mIsEntitledToWatch)
                .add("mPriority", mPriority)
                .add("mIsDeferrable", mIsDeferrable)
                .add("mCacheLevel", mCacheLevel)
                .toString();
    }

    /**
     * Goes through the private copying constructor, so the new builder starts with every value of
     * this request.
     */
    public Builder asBuilder() {
        return CacheRequest.newBuilder(this);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(final @Nonnull CacheRequest cacheRequest) {
        // A null request fails here with the message "request" rather than later inside the
        // copying constructor.
        Preconditions.checkNotNull(cacheRequest, "request");
        return new Builder(cacheRequest);
    }

    /**
     * Mutable accumulator whose setters return this for chaining. Each build() creates a new
     * CacheRequest from the current values, so one builder can yield several requests.
     */
    public static class Builder {
        private VideoSpecification mVideoSpec;
        private VideoOptions mVideoOptions;
        private boolean mIsEntitledToWatch = false;
        private String mSource = "unknown";
        private int mPriority = 0;
        private boolean mIsDeferrable = false;
        private CacheLevel mCacheLevel = CacheLevel.MAX;
        private CachePriority mCachePriority = CachePriority.HIGH;
        /**
         * Taken when the builder is created, not when build() runs, so a builder that is kept and
         * reused stamps every request with its own creation time.
         */
        private TimeSpan mRequestSubmissionTime = TimeSpan.now();

        private Builder() {
        }

        /**
         * Copies all nine values, so build() on an unmodified copy gives a request equal to the
         * source, with the same submission time and cache priority.
         */
        private Builder(final @Nonnull CacheRequest cacheRequest) {
            mVideoSpec = cacheRequest.getVideoSpecification();
            mVideoOptions = cacheRequest.getVideoOptions();
            mIsEntitledToWatch = cacheRequest.isEntitledToWatch();
            mSource = cacheRequest.getSource();
            mPriority = cacheRequest.getPriority();
            mIsDeferrable = cacheRequest.isDeferrable();
            mCacheLevel = cacheRequest.getCacheLevel();
            mCachePriority = cacheRequest.getCachePriority();
            mRequestSubmissionTime = cacheRequest.getRequestSubmissionTime();
        }

        public Builder setVideoSpecification(final VideoSpecification videoSpec) {
            mVideoSpec = videoSpec;
            return this;
        }

        public Builder setVideoOptions(final VideoOptions videoOptions) {
            mVideoOptions = videoOptions;
            return this;
        }

        public Builder setIsEntitledToWatch(final boolean isEntitledToWatch) {
            mIsEntitledToWatch = isEntitledToWatch;
            return this;
        }

        public Builder setSource(final String vssSource) {
            mSource = vssSource;
            return this;
        }

        @Deprecated
        public Builder setPriority(final int priority) {
            mPriority = priority;
            return this;
        }

        /**
         * Runs the constructor's null checks, so a builder made with newBuilder() must have a spec
         * and options set before this call.
         */
        public CacheRequest build() {
            return new CacheRequest(this);
        }

        public Builder setIsDeferrable(final boolean isDeferrable){
            mIsDeferrable = isDeferrable;
            return this;
        }

        public Builder setCacheLevel(final CacheLevel cacheLevel) {
            mCacheLevel = cacheLevel;
            return this;
        }

        public Builder setCachePriority(final CachePriority cachePriority) {
            mCachePriority = cachePriority;
            return this;
        }

        public Builder setRequestSubmissionTime(final TimeSpan requestSubmissionTime) {
            mRequestSubmissionTime = requestSubmissionTime;
            return this;
        }
    }
}
