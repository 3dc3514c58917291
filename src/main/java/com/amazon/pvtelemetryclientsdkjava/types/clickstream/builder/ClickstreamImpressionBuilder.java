/*
 * Accumulates ASINs into an internal list and requires a ref marker prefix before build() creates
 * a ClickstreamImpression. withAsins and withAsin both append, so repeated calls add to the list
 * rather than replace it.
 */
package com.amazon.pvtelemetryclientsdkjava.types.clickstream.builder;

import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamImpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for Clickstream Impression object.
 */
public class ClickstreamImpressionBuilder {
    private final List<String> asins = new ArrayList<>();
    private String refMarkerPrefix;

    public ClickstreamImpressionBuilder withAsins(List<String> asins) {
        // ArrayList.addAll throws NullPointerException for a null list, and duplicates are kept.
        this.asins.addAll(asins);
        return this;
    }

    public ClickstreamImpressionBuilder withAsin(String asin) {
        this.asins.add(asin);
        return this;
    }

    public ClickstreamImpressionBuilder withRefMarkerPrefix(String refMarkerPrefix) {
        this.refMarkerPrefix = refMarkerPrefix;
        return this;
    }

    public ClickstreamImpression build() {
        // Only null is rejected; an empty prefix or an empty ASIN list still builds.
        if (refMarkerPrefix == null) {
            throw new IllegalStateException("refMarkerPrefix is required");
        }
        return new ClickstreamImpression(asins, refMarkerPrefix);
    }
}
