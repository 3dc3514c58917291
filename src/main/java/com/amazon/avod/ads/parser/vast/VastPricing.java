/*
 * Pairs a pricing model with a currency, both required and checked for null on construction. The
 * model is one of four fixed charge kinds.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.util.Currency;

import javax.annotation.Nonnull;

public class VastPricing {
    
    public enum VastPricingModel {
        CPM,
        CPC,
        CPE,
        CPV,
    }
    
    private final VastPricingModel mPricingModel;
    private final Currency mCurrency;
    
    public VastPricing(final @Nonnull VastPricingModel pricingModel, final @Nonnull Currency currency) {
        // A null model or currency throws NullPointerException naming the argument.
        mPricingModel = Preconditions.checkNotNull(pricingModel, "pricingModel");
        mCurrency = Preconditions.checkNotNull(currency, "currency");
    }
    
    public @Nonnull VastPricingModel getPricingModel() {
        return mPricingModel;
    }
    
    public @Nonnull Currency getCurrency() {
        return mCurrency;
    }
}
