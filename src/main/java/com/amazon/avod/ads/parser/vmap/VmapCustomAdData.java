package com.amazon.avod.ads.parser.vmap;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds a VMAP custom ad source: a required template type string and optional ad data kept as a
 * plain string.
 */
public class VmapCustomAdData {
    private final String mTemplateType;
    private final String mAdData;

    public VmapCustomAdData(@Nonnull final String templateType, @Nullable final String adData) {
        // A null template type throws NullPointerException here, so getTemplateType never returns
        // null.
        mTemplateType = Preconditions.checkNotNull(templateType, "templateType");
        mAdData = adData;
    }

    @Nonnull
    public String getTemplateType() {
        return mTemplateType;
    }

    @Nullable
    public String getAdData() {
        return mAdData;
    }
}
