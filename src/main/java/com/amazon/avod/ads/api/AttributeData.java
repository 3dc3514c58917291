package com.amazon.avod.ads.api;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Represents a named attribute value.
 */
public class AttributeData implements Attribute {
    private final String mName;
    private final String mValue;

    /**
     * Creates a new instance of AttributeData.
     * @param name The name of the attribute.
     * @param value The value of the attribute.
     */
    public AttributeData(@Nonnull final String name, @Nonnull final String value) {
        // A null name or value fails here with a NullPointerException naming the argument, which
        // lets the getters honour @Nonnull. Empty strings are accepted.
        mName = Preconditions.checkNotNull(name, "name");
        mValue = Preconditions.checkNotNull(value, "value");
    }

    /**
     * @return the name of this attribute.
     */
    @Override
    @Nonnull
    public String getName() {
        return mName;
    }

    /**
     * @return the value of this attribute.
     */
    @Override
    @Nonnull
    public String getValue() {
        return mValue;
    }

    /** {@inheritDoc} */
    @Override
    public NodeType getNodeType() {
        // Always Attribute, whatever the name or value.
        return NodeType.Attribute;
    }
}
