package com.amazon.avod.ads.api;

import javax.annotation.Nonnull;

/**
 * A node of a VAST XML tree: an element or the text inside one.
 */
public interface Node {
    /**
     * @return what kind of node this is. Never null.
     */
    @Nonnull NodeType getNodeType();
}
