package com.amazon.avod.ads.parser.vmap;

import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;

/**
 * Pairs a template type with the URI. Both are null-checked, so neither getter returns null.
 */
public class VmapAdTagURI {
    private final VmapAdTagURITemplateType mTemplateType;
    private final URI mUri;

    public VmapAdTagURI(@Nonnull final VmapAdTagURITemplateType templateType, @Nonnull final URI uri) {
        mTemplateType = Preconditions.checkNotNull(templateType, "templateType");
        mUri = Preconditions.checkNotNull(uri, "uri");
    }

    @Nonnull
    public VmapAdTagURITemplateType getTemplateType() {
        return mTemplateType;
    }

    /**
     * Points to a URI from which ad data can be fetched when ads are inserted.
     */
    @Nonnull
    public URI getUri() {
        return mUri;
    }
}
