/*
 * Represents one parsed VAST Extension element in two ways: as a generic element node, through the
 * name, attributes, children and text node required by the Extension interface, and as typed
 * values such as minimum ad length, skip offset, content metadata and two flags. The shorter
 * constructor delegates to the full one, so only the full constructor assigns fields. Name,
 * attributes and children are checked for null, and every other value is stored as given.
 * getNodeType reports an element for every instance.
 */
package com.amazon.avod.ads.parser.vast;

import com.amazon.avod.ads.api.Attribute;
import com.amazon.avod.ads.api.Extension;
import com.amazon.avod.ads.api.Node;
import com.amazon.avod.ads.api.NodeType;
import com.amazon.avod.ads.api.TextNode;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class to hold Vast Extension data. Instances of this class are immutable.
 */
public class VastExtension implements Extension {

    /**
     * Holds the raw type string; VastExtensionType.equals(String) can compare it against the known
     * type names.
     */
    private final String mExtensionType;
    private final String mXMLData;
    private final VastTimeSpan mMinAdLength;
    private final VastExtensionSkipOffset mSkipOffset;
    private final String mTitle;
    private final String mContentType;
    private final String mContentSubType;
    private final String mName;
    private final List<Attribute> mAttributes;
    private final List<Node> mChildren;
    /**
     * Stored without a null check in the full constructor; only the convenience constructor
     * declares this list Nonnull.
     */
    private final List<String> mDeviceAttestationOriginURLs;
    private final TextNode mTextNode;
    private final boolean mHasGoAdFreeExtension;
    /**
     * Boxed so that an absent value stays null instead of 0.
     */
    private final Long mButtonShowTime;
    private final boolean mHasAdFeedbackExtension;

    /*
     * Convenience constructor with empty attributes and children and no text node.
     */
    public VastExtension(
            @Nullable final String extensionType, 
            @Nullable final String xmlData, 
            @Nullable final VastTimeSpan minAdLength,
            @Nullable final VastExtensionSkipOffset skipOffset,
            @Nullable final String title, 
            @Nonnull final String name, 
            @Nullable final String contentType, 
            @Nullable final String contentSubType,
            final boolean hasGoAdFreeExtension, 
            @Nonnull final List<String> deviceAttestationOriginURLs,
            @Nullable final Long buttonShowTime,
            final boolean hasAdFeedbackExtension) {
        // Creates new ArrayLists on each call, so instances built here never share attribute or
        // child lists, and the text node is null. The argument order differs between the two
        // constructors: contentType and contentSubType follow name here but follow textNode in the
        // full constructor.
        this(extensionType, xmlData, minAdLength, skipOffset, title, name,
                Lists.<Attribute>newArrayList(),
                Lists.<Node>newArrayList(),
                null, contentType, contentSubType, hasGoAdFreeExtension, deviceAttestationOriginURLs, buttonShowTime, hasAdFeedbackExtension);
    }

    public VastExtension(
            @Nullable final String extensionType, 
            @Nullable final String xmlData, 
            @Nullable final VastTimeSpan minAdLength,
            @Nullable final VastExtensionSkipOffset skipOffset,
            @Nullable final String title,
            @Nonnull final String name,
            @Nonnull final List<Attribute> attributes,
            @Nonnull final List<Node> children,
            @Nullable final TextNode textNode,
            @Nullable final String contentType, 
            @Nullable final String contentSubType,
            final boolean hasGoAdFreeExtension,
            @Nullable final List<String> deviceAttestationOriginURLs,
            @Nullable final Long buttonShowTime,
            final boolean hasAdFeedbackExtension) {
        mExtensionType = extensionType;
        mXMLData = xmlData;
        mMinAdLength = minAdLength;
        mSkipOffset = skipOffset;
        mTitle = title;
        mContentType = contentType;
        mContentSubType = contentSubType;
        // These three are the only checked arguments; a null makes construction fail with a
        // NullPointerException whose message is the parameter name.
        mName = Preconditions.checkNotNull(name, "name");
        mAttributes = Preconditions.checkNotNull(attributes, "attributes");
        mChildren = Preconditions.checkNotNull(children, "children");
        mDeviceAttestationOriginURLs = deviceAttestationOriginURLs;
        mTextNode = textNode;
        mHasGoAdFreeExtension = hasGoAdFreeExtension;
        mButtonShowTime = buttonShowTime;
        mHasAdFeedbackExtension = hasAdFeedbackExtension;
    }

    @Nullable
    public String getExtensionType() {
        return mExtensionType;
    }

    @Nullable
    public String getContentType() {
        return mContentType;
    }

    @Nullable
    public String getContentSubType() {
        return mContentSubType;
    }

    @Nullable
    public String getXMLData() {
        return mXMLData;
    }

    @Nullable
    public VastTimeSpan getMinAdLength() {
        return mMinAdLength;
    }

    @Nullable
    public Long getButtonShowTime() {
        return mButtonShowTime;
    }

    @Nonnull
    public List<String> getDeviceAttestationOriginURLs() {
        return mDeviceAttestationOriginURLs;
    }

    @Nullable
    public VastExtensionSkipOffset getSkipOffset() {
        return mSkipOffset;
    }

    public boolean hasGoAdFreeExtension() {
        return mHasGoAdFreeExtension;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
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
        return mTextNode;
    }

    /**
     * Returns Element for every instance, whether or not a text node or children were supplied.
     */
    @Override
    public NodeType getNodeType() {
        return NodeType.Element;
    }

    public boolean hasAdFeedbackExtension() {
        return mHasAdFeedbackExtension;
    }
}
