package com.amazon.avod.ads.api;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A VAST XML tree node representing text data within the XML tree. This is not an attribute on an
 * element.<br><br>
 *
 * Example: &lt;Foo&gt;Text data within a Foo element.&lt;Foo&gt;
 */
public class TextNodeData implements TextNode {

    /**
     * The value of the node.
     */
    private final String mValue;

    /**
     * Constructor for a new node object containing raw text data from a VAST response.
     *
     * @param value The raw text data from within the XML tree. Cannot be null.
     */
    public TextNodeData(
            @Nonnull final String value) {

        // A null value throws NullPointerException naming "value"; an empty string is accepted. As
        // a result getValue never returns null.
        mValue = Preconditions.checkNotNull(value, "value");
    }

    @Override
    @Nonnull
    public String getValue() {
        return mValue;
    }

    @Override
    public NodeType getNodeType() {
        return NodeType.Text;
    }
}
