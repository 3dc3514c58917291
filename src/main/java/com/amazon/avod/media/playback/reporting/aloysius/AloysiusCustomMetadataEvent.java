/*
 * Holds caller-supplied string key-value metadata as a CustomMetadata media event. The constructor
 * null-checks the map and runs it once through JSONUtils.truncateMap with the key and value length
 * limits below, and getMetadata returns that processed map, not the map passed in.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.util.JSONUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * A container for customer-produced metadata that needs to be reported to Aloysius.
 */
public class AloysiusCustomMetadataEvent implements MediaEvent {

    /**
     * Limits of 50 for values here and 50 for keys on the next line, both passed to
     * JSONUtils.truncateMap.
     */
    private static final int CUSTOM_METADATA_VALUE_STRING_LENGTH = 50;
    private static final int CUSTOM_METADATA_KEY_STRING_LENGTH = 50;

    private final ImmutableMap<String, String> mMetadata;

    /**
     * @param metadata key-value String pairs of metadata from the customer
     */
    public AloysiusCustomMetadataEvent(@Nonnull final ImmutableMap<String, String> metadata) {
        Preconditions.checkNotNull(metadata, "metadata");
        // Processing happens only here, so getMetadata does no work per call and returns the same
        // map instance every time.
        mMetadata = getFormattedMetadataFromMap(metadata);
    }

    /**
     * Returns metadata.
     * @return metadata.
     */
    @Nonnull
    public ImmutableMap<String, String> getMetadata() {
        return mMetadata;
    }


    @Override
    @Nonnull
    public MediaEventType getMediaEventType() {
        return MediaEventType.CustomMetadata;
    }

    @Nonnull
    private ImmutableMap<String, String> getFormattedMetadataFromMap(@Nonnull final ImmutableMap<String, String> metadata) {
        return JSONUtils.truncateMap(metadata, CUSTOM_METADATA_KEY_STRING_LENGTH, CUSTOM_METADATA_VALUE_STRING_LENGTH);
    }
}
