package com.amazon.avod.ads.parser.vast;

import javax.annotation.Nullable;

/**
 * A VAST Creative element, inline or wrapper, holding one creative (linear, non-linear ads or
 * companion ads).
 */
public interface VastCreativeHolder {
    /**
     * @return the creative, or null when the element has none
     */
    @Nullable
    Object getCreative();
}
