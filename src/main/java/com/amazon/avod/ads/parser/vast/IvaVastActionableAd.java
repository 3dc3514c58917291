/*
 * Holds one interactive ad that is assembled by its nested builder; the constructor is private, so
 * instances come only from IvaVastActionableAdBuilder.build(). The builder needs the version up
 * front and checks it for null. The other parts can be set in any order through chained setters.
 * build passes the builder to the constructor, which copies the builder's current field references
 * into final fields. Parts that were never set stay null, and each getter returns the stored
 * reference unchanged.
 */
package com.amazon.avod.ads.parser.vast;

import com.amazon.avod.ads.api.livetracking.TemplatedEventTracker;
import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An interactive ad with its parameters, creative file, identifiers, error URL, block list
 * and event tracker. Built with {@link IvaVastActionableAdBuilder}.
 */

public class IvaVastActionableAd {

    /**
     * Optional payload of the ad; it stays null when the builder's adParameters setter was never
     * called or was given null.
     */
    private final IvaVastAdParameters mAdParameters;
    private final IvaVastInteractiveCreativeFile mInteractiveCreativeFile;
    private final String mImpressionId;
    private final IvaVastIdentifiers mIdentifiers;
    /**
     * Comes from the builder's constructor, which rejects null, so every built ad carries a
     * non-null version.
     */
    private final String mVersion;
    private final URI mErrorUrl;
    private final IvaVastBlockList mBlocklist;
    private final TemplatedEventTracker mTemplatedEventTracker;

    /**
     * Reads the builder's private fields directly, which Java allows for a nested class. Later
     * changes to the builder do not affect an ad that was already built.
     */
    private IvaVastActionableAd(@Nonnull final IvaVastActionableAdBuilder builder) {
        mAdParameters = builder.mAdParameters;
        mInteractiveCreativeFile = builder.mInteractiveCreativeFile;
        mImpressionId = builder.mImpressionId;
        mIdentifiers = builder.mIdentifiers;
        mVersion = builder.mVersion;
        mErrorUrl = builder.mErrorUrl;
        mBlocklist = builder.mBlocklist;
        mTemplatedEventTracker = builder.mTemplatedEventTracker;
    }

    @Nullable public IvaVastAdParameters getAdParameters() {
        return mAdParameters;
    }

    @Nullable public IvaVastInteractiveCreativeFile getInteractiveCreativeFile() {
        return mInteractiveCreativeFile;
    }

    @Nonnull public String getImpressionId() {
        return mImpressionId;
    }

    @Nullable public IvaVastIdentifiers getIdentifiers() {
        return mIdentifiers;
    }

    @Nonnull public String getVersion() {
        return mVersion;
    }

    @Nullable public URI getErrorUrl() {
        return mErrorUrl;
    }

    @Nullable public IvaVastBlockList getBlocklist() {
        return mBlocklist;
    }

    @Nullable public TemplatedEventTracker getTemplatedEventTracker() {
        return mTemplatedEventTracker;
    }

    /**
     * Mutable builder. A field left unset stays null in the built ad, and one builder can call
     * build more than once to get separate ads that share the same part objects.
     */
    public static class IvaVastActionableAdBuilder {
        private IvaVastAdParameters mAdParameters;
        private IvaVastInteractiveCreativeFile mInteractiveCreativeFile;
        private String mImpressionId;
        private IvaVastIdentifiers mIdentifiers;
        private final String mVersion;
        private URI mErrorUrl;
        private IvaVastBlockList mBlocklist;
        private TemplatedEventTracker mTemplatedEventTracker;

        /**
         * The version is the only value fixed at construction, so it is final here and no setter
         * can change it.
         */
        public IvaVastActionableAdBuilder(@Nonnull final String version) {
            this.mVersion = Preconditions.checkNotNull(version, "version");;
        }

        public IvaVastActionableAdBuilder adParameters(@Nullable final IvaVastAdParameters ivaAdParameters) {
            this.mAdParameters = ivaAdParameters;
            return this;
        }

        public IvaVastActionableAdBuilder interactiveCreativeFile(@Nullable final IvaVastInteractiveCreativeFile
                creativeFile) {
            this.mInteractiveCreativeFile = creativeFile;
            return this;
        }

        /**
         * Unlike the other setters, this one rejects null at the call with a NullPointerException
         * instead of storing it.
         */
        public IvaVastActionableAdBuilder impressionId(@Nonnull final String impressionId) {
            this.mImpressionId = Preconditions.checkNotNull(impressionId, "impressionId");
            return this;
        }

        public IvaVastActionableAdBuilder identifiers(@Nullable final IvaVastIdentifiers identifiers) {
            this.mIdentifiers = identifiers;
            return this;
        }

        public IvaVastActionableAdBuilder errorUrl(@Nullable final URI errorUrl) {
            this.mErrorUrl = errorUrl;
            return this;
        }

        public IvaVastActionableAdBuilder blocklist(@Nullable final IvaVastBlockList blocklist) {
            this.mBlocklist = blocklist;
            return this;
        }

        public IvaVastActionableAdBuilder templatedEventTracker(@Nullable final TemplatedEventTracker
                templatedEventTracker) {
            this.mTemplatedEventTracker = templatedEventTracker;
            return this;
        }

        /**
         * Each call creates a new ad from the values set so far.
         */
        public IvaVastActionableAd build() { return new IvaVastActionableAd(this);};
    }
}
