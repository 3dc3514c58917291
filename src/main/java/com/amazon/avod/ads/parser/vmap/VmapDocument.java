package com.amazon.avod.ads.parser.vmap;

import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The VMAP Document represents all the information about a set of advertising insertions whose content is stored by
 * VAST Documents.  This is the top-level object for parsing VMAP.
 * <p/>
 * VMAP Documents contain interface for representing meta data about ad(s) that should be played at any point in a show.
 */
public class VmapDocument {
    private final String mVersion;
    private final List<VmapAdBreak> mAdBreaks;
    private final List<VmapExtension> mExtensions;

    public VmapDocument(@Nonnull final String version, @Nullable final List<VmapAdBreak> adBreaks,
                            @Nullable final List<VmapExtension> extensions) {
        mVersion = Preconditions.checkNotNull(version, "version");
        // Both lists are stored as given, without a copy or empty default. Callers must null-check
        // getAdBreaks and getExtensions, and changes to the passed lists show through.
        mAdBreaks = adBreaks;
        mExtensions = extensions;
    }

    /**
     * The VMAP version of the document
     */
    @Nonnull
    public String getVersion() {
        return mVersion;
    }

    @Nullable
    public List<VmapAdBreak> getAdBreaks() {
        return mAdBreaks;
    }

    @Nullable
    public List<VmapExtension> getExtensions() {
        return mExtensions;
    }
}
