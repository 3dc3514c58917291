/*
 * Pairs the list asins with a refMarkerPrefix string; instances appear in ClickstreamEvent's
 * impressions list and are written as they are in its body.
 */
package com.amazon.pvtelemetryclientsdkjava.types.clickstream;

import com.amazon.pvtelemetryclientsdkjava.util.MutableCollectionDeserializer;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

public class ClickstreamImpression {

    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    @JsonDeserialize(using = MutableCollectionDeserializer.class)
    private final List<String> asins;

    private final String refMarkerPrefix;

    // Default constructor
    public ClickstreamImpression() {
        // The no-argument constructor starts asins as an empty ArrayList rather than null, so
        // getAsins does not return null for instances made this way.
        this.asins = new ArrayList<>();
        this.refMarkerPrefix = null;
    }

    // Parameterized constructor
    public ClickstreamImpression(List<String> asins, String refMarkerPrefix) {
        this.asins = asins;
        this.refMarkerPrefix = refMarkerPrefix;
    }

    public List<String> getAsins() {
        return asins;
    }

    public String getRefMarkerPrefix() {
        return refMarkerPrefix;
    }
}
