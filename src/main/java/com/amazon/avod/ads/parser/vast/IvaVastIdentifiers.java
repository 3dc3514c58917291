/*
 * Holds an interactive ad's impression, bid, creative and ad ids. They are set through the nested
 * builder's chained setters and copied into final fields by the constructor. Every id is optional:
 * none is checked, and any setter that is not called leaves its id null.
 */
package com.amazon.avod.ads.parser.vast;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Identifiers of an interactive ad: impression, bid, creative and ad ids.
 */

public class IvaVastIdentifiers {
    private final String mImpressionId;
    private final String mBidId;
    private final String mCreativeId;
    private final String mAdId;

    @Nullable
    public String getImpressionId() {
        return mImpressionId;
    }

    @Nullable
    public String getBidId() {
        return mBidId;
    }

    @Nullable
    public String getCreativeId() {
        return mCreativeId;
    }

    @Nullable
    public String getAdId() {
        return mAdId;
    }

    /**
     * This constructor is public, so an identifiers object can also be made from a builder
     * directly. Values set on the builder afterwards do not reach this object.
     */
    public IvaVastIdentifiers(@Nonnull final IvaVastIdentifiersBuilder ivaVastIdentifiersBuilder) {
        this.mImpressionId = ivaVastIdentifiersBuilder.mImpressionId;
        this.mBidId = ivaVastIdentifiersBuilder.mBidId;
        this.mCreativeId = ivaVastIdentifiersBuilder.mCreativeId;
        this.mAdId = ivaVastIdentifiersBuilder.mAdId;
    }


    public static class IvaVastIdentifiersBuilder {
        private String mImpressionId;
        private String mBidId;
        private String mCreativeId;
        private String mAdId;

        /**
         * Accepts null, which clears a value set earlier.
         */
        public IvaVastIdentifiersBuilder impressionId(@Nullable final String impressionId) {
            this.mImpressionId = impressionId;
            return this;
        }

        public IvaVastIdentifiersBuilder bidId(@Nullable final String bidId) {
            this.mBidId = bidId;
            return this;
        }

        public IvaVastIdentifiersBuilder creativeId(@Nullable final String creativeId) {
            this.mCreativeId = creativeId;
            return this;
        }

        public IvaVastIdentifiersBuilder adId(@Nullable final String adId) {
            this.mAdId = adId;
            return this;
        }

        /**
         * Each call creates a new object from the values set so far, so one builder can produce
         * several.
         */
        public IvaVastIdentifiers build() {return new IvaVastIdentifiers(this);};
    }

}
