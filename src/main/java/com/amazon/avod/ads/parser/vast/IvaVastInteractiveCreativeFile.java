/*
 * Describes the file behind an interactive creative: its URL as a plain string, the API framework
 * it uses, its type string and an optional template id. The URL, framework and type are checked
 * for null at construction, so their getters always return non-null values. Only the template id
 * may be null.
 */
package com.amazon.avod.ads.parser.vast;

import com.amazon.avod.ads.parser.vast.iva.v4.IvaInteractiveCreativeFramework;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaTemplateId;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The URL of an interactive creative, with its type, API framework and optional template id.
 */

public class IvaVastInteractiveCreativeFile {

    private final String mCreativeUrl;
    private final IvaInteractiveCreativeFramework mApiFramework;
    private final String mType;
    private final IvaTemplateId mIvaTemplateId;

    public IvaVastInteractiveCreativeFile(@Nonnull final String creativeUrl,
                                          @Nonnull final IvaInteractiveCreativeFramework apiFramework,
                                          @Nonnull final String type) {
        // Delegates to the four-argument constructor with a null template id.
        this(creativeUrl, apiFramework, type, null);
    }

    public IvaVastInteractiveCreativeFile(@Nonnull final String creativeUrl,
                                          @Nonnull final IvaInteractiveCreativeFramework apiFramework,
                                          @Nonnull final String type,
                                          @Nullable final IvaTemplateId ivaTemplateId) {
        // The checks run in parameter order, so the first null among URL, framework and type
        // decides which name the NullPointerException reports.
        this.mCreativeUrl = Preconditions.checkNotNull(creativeUrl, "creativeUrl");
        this.mApiFramework = Preconditions.checkNotNull(apiFramework, "apiFramework");
        this.mType = Preconditions.checkNotNull(type, "type");
        this.mIvaTemplateId = ivaTemplateId;
    }

    @Nonnull public String getCreativeUrl() {
        return mCreativeUrl;
    }

    @Nonnull public IvaInteractiveCreativeFramework getCreativeApiFramework() {
        return mApiFramework;
    }

    @Nonnull public String getCreativeType() {
        return mType;
    }

    @Nullable public IvaTemplateId getIvaTemplateId() {
        return mIvaTemplateId;
    }
}
