package com.amazon.avod.content.image;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Used to represent the functional capabilities of stream indexes so that the base class can
 * define the implementation.
 */
public interface ImageStreamIndexInterface extends StreamIndex {
    /**
     * The downloaders filter this array and treat its first entry as the finest quality.
     */
    @Nonnull
    ImageQualityLevelInterface[] getSortedImageQualityLevels(@Nonnull String periodId);
    
    int getNumPeriods();
    
    @Nonnull
    Set<String> getAllPeriodIds();
    
    @Nonnull
    String getImageUrl(@Nullable final String periodId, @Nonnull final QualityLevel qualityLevel, final int imageNumberBitStart, @Nonnull final String cdnUrl);
}
