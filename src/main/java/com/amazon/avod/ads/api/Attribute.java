package com.amazon.avod.ads.api;

import javax.annotation.Nonnull;

/**
 * Interface of an Attribute to an Ad element for <attribute name="" value=""/>.
 */
public interface Attribute extends Node {
    /**
     * Returns the attribute name.
     *
     * @return attribute name.
     */
    @Nonnull
    String getName();

    /**
     * Returns the attribute value.
     *
     * @return attribute value.
     */
    @Nonnull
    String getValue();
}
