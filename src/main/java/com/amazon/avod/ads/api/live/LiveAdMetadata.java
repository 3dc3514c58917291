/*
 * Holds a live ad's id, its extensions, an optional templated tracker and an optional version.
 * Objects can only be made through Builder because the constructor is private. The builder checks
 * that the id is non-empty both when it is set and again in build. build copies the builder's
 * extension list, so changing the builder later does not change objects already built.
 * getExtensions hands out a read-only view of that copy.
 */
package com.amazon.avod.ads.api.live;

import com.amazon.avod.ads.api.livetracking.Extension;
import com.amazon.avod.ads.api.livetracking.TemplatedEventTracker;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LiveAdMetadata {
    private String mLiveAdId;
    private List<Extension> mExtensions;
    private TemplatedEventTracker mTemplatedEventTracker;
    private String mVersion;

    private LiveAdMetadata() { }

    public static Builder builder() {
        return new Builder();
    }

    public String getLiveAdId() {
        return mLiveAdId;
    }

    /**
     * Wraps the private copy made in build, so callers cannot add or remove extensions through the
     * returned list.
     */
    public List<Extension> getExtensions() {
        return Collections.unmodifiableList(mExtensions);
    }

    public TemplatedEventTracker getTemplatedEventTracker() {
        return mTemplatedEventTracker;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mLiveAdId", mLiveAdId)
                .add("mExtensions", mExtensions)
                .add("mTemplatedEventTracker", mTemplatedEventTracker)
                .add("mVersion", mVersion)
                .toString();
    }

    /**
     * For building LiveAdMetadata objects
     */
    public static class Builder {
        /**
         * Starts empty, so calling build without ever calling extensions() yields an empty list,
         * never null.
         */
        private List<Extension> mExtensions = new ArrayList<>();
        private String mLiveAdId;
        private TemplatedEventTracker mTemplatedEventTracker;
        private String mVersion;

        private Builder() {
        }

        public Builder liveAdId(@Nonnull final String liveAdId) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(liveAdId), "liveAdId can't be empty");
            mLiveAdId = liveAdId;
            return this;
        }

        /**
         * Replaces any earlier extensions instead of appending, and copies the elements so later
         * edits to the caller's list are not seen.
         */
        public Builder extensions(@Nonnull final List<Extension> extensions) {
            Preconditions.checkNotNull(extensions, "extensions can't be null");
            mExtensions.clear();
            mExtensions.addAll(extensions);
            return this;
        }

        public Builder templatedEventTracker(@Nullable final TemplatedEventTracker templatedEventTracker) {
            mTemplatedEventTracker = templatedEventTracker;
            return this;
        }

        public Builder version(@Nullable final String version) {
            mVersion = version;
            return this;
        }

        /**
         * Can be called more than once; each result gets its own extension list copy, so objects
         * from the same builder do not share a list.
         */
        public LiveAdMetadata build() {
            // Create LiveAdMetadata object
            final LiveAdMetadata liveAdMetadata = new LiveAdMetadata();
            liveAdMetadata.mExtensions = new ArrayList<>(mExtensions);

            // Checked again here because liveAdId() may never have been called; in that case this
            // throws IllegalArgumentException and no object is returned.
            Preconditions.checkArgument(!Strings.isNullOrEmpty(mLiveAdId), "mLiveAdId can't be empty");
            liveAdMetadata.mLiveAdId = mLiveAdId;

            liveAdMetadata.mTemplatedEventTracker = mTemplatedEventTracker;
            liveAdMetadata.mVersion = mVersion;
            return liveAdMetadata;
        }

    }
}
