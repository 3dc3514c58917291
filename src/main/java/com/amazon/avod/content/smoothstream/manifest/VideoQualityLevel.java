package com.amazon.avod.content.smoothstream.manifest;

/**
 * Extension of QualityLevel for video stream quality levels.
 */
public interface VideoQualityLevel extends QualityLevel {
    /**
     * Redeclares QualityLevel's height and width getters with unchanged signatures.
     */
    @Override
    int getMaxHeight();

    @Override
    int getMaxWidth();

    boolean isHD();
}
