/*
 * Wraps the single showCountdownTimer flag of cuepoint playlist metadata, which Jackson reads from
 * JSON while ignoring unknown properties.
 */
package com.amazon.avod.content.urlvending;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CuepointPlaylistMetadataInfo {
    private final boolean mShowCountdownTimer;

    @JsonCreator
    public CuepointPlaylistMetadataInfo(@JsonProperty("showCountdownTimer") final boolean showCountdownTimer) {
        mShowCountdownTimer = showCountdownTimer;
    }

    /**
     * The get prefix maps to the bean property name showCountdownTimer, the same name as the
     * creator property.
     */
    public boolean getShowCountdownTimer() {
        return mShowCountdownTimer;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("showCountdownTimer", getShowCountdownTimer()).toString();
    }
}
