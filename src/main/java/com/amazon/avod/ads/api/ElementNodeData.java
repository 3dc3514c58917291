package com.amazon.avod.ads.api;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A VAST XML tree node representing an element or tag.
 */
public class ElementNodeData implements ElementNode {

    /**
     * The node's name.
     */
    private final String mName;

    /**
     * The attributes of the node.
     */
    private final List<Attribute> mAttributes;

    /**
     * The children of the node.
     */
    private final List<Node> mChildren;

    /**
     * The text node of the node.
     */
    private TextNode mTextNode;

    /**
     * Constructor.
     * @param name the name of the xml tag
     */
    public ElementNodeData(@Nonnull final String name) {
        // Starts with new mutable lists and no text node, so attributes and children can be added
        // later through the getters.
        this(name, Lists.newArrayList(), Lists.newArrayList(), null);
    }

    /**
     * Constructor for a new VAST xml tree node.
     *
     * @param name       the name of the xml tag
     * @param attributes the list of attributes associated with the xml tag
     * @param children   the list of nodes who are children of this node.
     * @param textNode   the text node of the parent
     */
    public ElementNodeData(
            @Nonnull final String name,
            @Nonnull final List<Attribute> attributes,
            @Nonnull final List<Node> children,
            @Nullable final TextNode textNode) {

        // The lists are stored as given, not copied, so the caller and this node share them.
        mName = Preconditions.checkNotNull(name, "name");
        mAttributes = Preconditions.checkNotNull(attributes, "attributes");
        mChildren = Preconditions.checkNotNull(children, "children");
        mTextNode = textNode;

    }

    @Override
    @Nonnull
    public String getName() {
        return mName;
    }

    @Override
    @Nonnull
    public List<Attribute> getAttributes() {
        return mAttributes;
    }

    @Override
    @Nonnull
    public List<Node> getChildren() {
        return mChildren;
    }

    @Override
    @Nullable
    public TextNode getTextNode() {
        // Null when the node was built without text and setTextNode has not been called.
        return mTextNode;
    }

    @Override
    public NodeType getNodeType() {
        return NodeType.Element;
    }

    /**
     * Sets the node's text node.
     * @param textNode the text node of the xml tag.
     */
    public void setTextNode(@Nonnull final TextNode textNode) {
        // Unlike the constructor, this rejects null, so a text node can be replaced but never
        // cleared.
        mTextNode = Preconditions.checkNotNull(textNode, "textNode");
    }
}
