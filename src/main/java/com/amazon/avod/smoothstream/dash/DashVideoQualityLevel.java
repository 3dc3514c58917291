/*
 * Specializes a DASH representation as video: the dimensions come unchanged from the base class's
 * native reads, and the HD decision is handed to DashManifestUtil with the representation's height
 * and width.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.smoothstream.DashManifestUtil;

import javax.annotation.Nonnull;

/**
 * Represents a DASH video quality level.
 */
public class DashVideoQualityLevel extends DashQualityLevel implements VideoQualityLevel {

    public DashVideoQualityLevel(@Nonnull final DashManifestJni manifestJni,
                                 final long qualityLevelReference,
                                 final boolean usesSegmentTemplate) {
        super(manifestJni, qualityLevelReference, usesSegmentTemplate);
    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public boolean isHD() {
        // Reads both dimensions on every call, so each isHD check costs two native manifest
        // lookups.
        return DashManifestUtil.isHDQuality(getMaxHeight(), getMaxWidth());
    }
}
