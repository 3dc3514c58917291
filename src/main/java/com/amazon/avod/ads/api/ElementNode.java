package com.amazon.avod.ads.api;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A VAST XML tree node representing an element or tag.
 */
public interface ElementNode extends Node {

    /**
     * Returns the name of this node. This is the VAST XML tag element name.
     * Will never be null or empty.
     *
     * @return The name or tag of this node. Never null or empty.
     */
    @Nonnull String getName();

    /**
     * Gets the attributes this node possesses. This is a collection of Attribute objects who contain
     * the core data of this node. Will never be null, but could be empty.
     *
     * @return A list of attributes for this node. Never null, but could be empty.
     */
    @Nonnull List<Attribute> getAttributes();

    /**
     * Gets the text node, or the text between the open and close tag of this node. This is not the
     * name of this node.
     *
     * Example: <Parent>This is text.</Parent>
     *
     * @return the text node of the XML element. Could be null.
     */
    @Nullable TextNode getTextNode();

    /**
     * Gets a list of child nodes.
     *
     * @return the child nodes of the XML element.
     */
    @Nonnull List<Node> getChildren();

}
