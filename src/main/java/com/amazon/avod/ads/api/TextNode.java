package com.amazon.avod.ads.api;

import javax.annotation.Nonnull;

/**
 * A VAST XML tree node representing text data within the XML tree. This is not an attribute on an
 * element.<br><br>
 *
 * Example: &lt;Foo&gt;Text data within a Foo element.&lt;Foo&gt;
 */
public interface TextNode extends Node {

    /**
     * Gets the raw text data associated with this node. Will never be null.
     *
     * @return The text data of the tree node.
     */
    @Nonnull String getValue();
}
