/*
 * Holds one vendor extension from a VMAP document: its required type string and its XML content as
 * optional raw text.
 */
package com.amazon.avod.ads.parser.vmap;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A vendor defined extension to the VMAP Document
 */
public class VmapExtension {
    private final String mExtensionType;
    private final String mXMLData;

    public VmapExtension(@Nonnull final String extensionType, @Nullable final String xmlData) {
        // A null type throws NullPointerException here; xmlData may be null, so callers must check
        // getXMLData.
        mExtensionType = Preconditions.checkNotNull(extensionType, "extensionType");
        mXMLData = xmlData;
    }

    @Nonnull
    public String getExtensionType() {
        return mExtensionType;
    }

    @Nullable
    public String getXMLData() {
        return mXMLData;
    }
}
