/*
 * Wraps exactly one interactive ad and rejects null at construction, so getActionableAd always
 * returns a non-null value.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class IvaVastExtension {
    private final IvaVastActionableAd mActionableAd;

    public IvaVastExtension(@Nonnull final IvaVastActionableAd actionableAd) {
        this.mActionableAd = Preconditions.checkNotNull(actionableAd, "actionableAd");
    }

    @Nonnull
    public IvaVastActionableAd getActionableAd() {
        return mActionableAd;
    }
}
