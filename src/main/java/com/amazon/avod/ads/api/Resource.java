package com.amazon.avod.ads.api;

import com.amazon.avod.ads.parser.vast.VastResource;
import com.amazon.avod.ads.parser.vast.VastResourceHTML;
import com.amazon.avod.ads.parser.vast.VastResourceIFrame;
import com.amazon.avod.ads.parser.vast.VastResourceStatic;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An object that has the resource type and resource content. There are different resource types, from HTML
 * to iframe URL to static URL. The actual resource content (e.g., URL for static HTML) can be retrieved using the
 * `getResourceContent` method.
 */
public class Resource {

    /** The content type used for iframe and HTML resources. */
    private static final String DEFAULT_CONTENT_TYPE = "text/html";

    /**
     * The resource type.
     */
    private final ResourceType mType;

    /**
     * The content type of the resource.
     */
    private final String mContentType;

    /**
     * The content.
     */
    private final String mResourceContent;

    /**
     * Constructor.
     *
     * @param vastResource The inner Resource object.
     */
    public Resource(final VastResource vastResource) {
        // Types are tried in the order static, iframe, HTML. A static resource keeps its own
        // creative type, while iframe and HTML are given text/html.
        if (vastResource instanceof VastResourceStatic) {
            final VastResourceStatic vastResourceStatic = (VastResourceStatic) vastResource;
            mType = ResourceType.STATIC_URL;
            mContentType = vastResourceStatic.getCreativeType();
            mResourceContent = vastResourceStatic.getUri().toString();
        } else if (vastResource instanceof VastResourceIFrame) {
            final VastResourceIFrame vastResourceIFrame = (VastResourceIFrame) vastResource;
            mType = ResourceType.IFRAME_URL;
            mContentType = DEFAULT_CONTENT_TYPE;
            mResourceContent = vastResourceIFrame.getUri().toString();
        } else if (vastResource instanceof VastResourceHTML) {
            final VastResourceHTML vastResourceHTML = (VastResourceHTML) vastResource;
            mType = ResourceType.HTML;
            mContentType = DEFAULT_CONTENT_TYPE;
            mResourceContent = vastResourceHTML.getHTML();
        } else {
            // Any other resource, including null, leaves every field null so the checks below
            // throw NullPointerException. A null from a getter, such as a missing creative type,
            // fails the same way, so a built Resource always has all three values.
            mType = null;
            mContentType = null;
            mResourceContent = null;
        }
        Preconditions.checkNotNull(mType);
        Preconditions.checkNotNull(mContentType);
        Preconditions.checkNotNull(mResourceContent);
    }

    /**
     * Gets the resource type.
     *
     * @return The resource type.
     */
    @Nonnull
    public ResourceType getResourceType() {
        return mType;
    }

    /**
     * Gets the content type of this resource.
     *
     * @return The content type.
     */
    @Nonnull
    public String getContentType() {
        return mContentType;
    }

    /**
     * Gets the actual resource content.
     *
     * @return The content.
     */
    @Nonnull
    public String getResourceContent() {
        return mResourceContent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The resource content itself is left out of this summary.
        return MoreObjects.toStringHelper(getClass())
                .add("Resource Type", getResourceType())
                .add("Content Type", getContentType())
                .toString();
    }

}
