package com.amazon.avod.ads.api.internal;

/**
 * A interface that defines the creatives held in a VAST ad. Only one or the other of
 * wrapper and inline if both. But may contain none if Error VAST markup.
 */
public interface AdCreativeHolder extends AdNode {
    /**
     * @return true if this holder contains companions and the companions are required
     *         for rendering the ad.
     */
    boolean hasRequiredCompanion();
}
