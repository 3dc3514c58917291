package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdCreativeHolderNode;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastInlineNonLinearAds;
import com.amazon.avod.ads.parser.vast.VastNonLinearAds;
import com.amazon.avod.ads.parser.vast.VastWrapperNonLinear;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A Non-Linear Ads Creative.
 */
public class CreativeNonLinearAds extends Creative {

    /**
     * The list of NonLinearAds.
     */
    private final List<CreativeNonLinear> mNonLinearAds;

    /**
     * Whether this NonLinearAds is displayable.
     */
    private final boolean mDisplayable;

    /**
     * Constructor for a new CreativeNonLinearAds.
     *
     * @param adCreativeHolderNode AD creative holder node.
     * @param httpClient The client to use for sending beacons.
     * @param nonLinearAds The Non-Linear Ads object.
     * @param vastVersion the version of the Vast document
     */
    public CreativeNonLinearAds(
            @Nonnull final AdCreativeHolderNode adCreativeHolderNode,
            @Nonnull final AdHttpClient httpClient,
            @Nonnull final VastNonLinearAds nonLinearAds,
            @Nullable final String vastVersion) {

        // The holder node and client are null-checked before the superclass receives them;
        // nonLinearAds has no check of its own and is read here for its tracking events, so a null
        // one throws NullPointerException.
        super(Preconditions.checkNotNull(adCreativeHolderNode),
                Preconditions.checkNotNull(httpClient),
                nonLinearAds.getTrackingEvents(),
                vastVersion);

        mNonLinearAds = Lists.newLinkedList();
        // Only the inline subtype is displayable; any other VastNonLinearAds is treated as a
        // wrapper and reports false.
        mDisplayable = nonLinearAds instanceof VastInlineNonLinearAds;

        // Keep mDisplayable assigned above this loop: each child receives this object before the
        // constructor returns, and any field assigned later would still be unset from the child's
        // view.
        for (final VastWrapperNonLinear nonLinear : nonLinearAds.getNonLinearAds()) {
            mNonLinearAds.add(new CreativeNonLinear(getHttpClient(), this, nonLinear));
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CreativeType getCreativeType() {
        return CreativeType.nonlinear;
    }

    /**
     * Gets whether this is a displayable `InlineNonLinearAds` object.
     *
     * @return true if displayable, false if wrapper.
     */
    @Override
    public boolean isDisplayable() {
        return mDisplayable;
    }

    /**
     * Gets the list of NonLinearAds.
     *
     * @return The list of NonLinearAds.
     */
    @Nonnull
    public List<CreativeNonLinear> getNonLinearAds() {
        // Returns the internal list itself rather than a copy, so changes made by callers change
        // this creative.
        return mNonLinearAds;
    }

}
