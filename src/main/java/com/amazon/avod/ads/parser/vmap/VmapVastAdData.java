package com.amazon.avod.ads.parser.vmap;

import com.amazon.avod.ads.parser.vast.VastDocument;

import javax.annotation.Nullable;

/**
 * Parsed VAST document with information about each ad in the VAST document
 */
public class VmapVastAdData {
    private final VastDocument mVastDocument;

    /**
     * The parsed document may be null, so callers of getVastDocument must check it before use.
     */
    public VmapVastAdData(@Nullable final VastDocument vastDocument) {
        mVastDocument = vastDocument;
    }

    @Nullable
    public VastDocument getVastDocument() {
        return mVastDocument;
    }
}
