/*
 * Wraps an HTML resource string with a flag telling whether the markup is XML-encoded. Both values
 * are stored as given and returned by the getters.
 */
package com.amazon.avod.ads.parser.vast;

import javax.annotation.Nullable;

public class VastResourceHTML implements VastResource {

    private final @Nullable boolean mXmlEncoded;
    private final @Nullable String mHTML;

    public VastResourceHTML(final @Nullable boolean xmlEncoded, final @Nullable String HTML) {
        mXmlEncoded = xmlEncoded;
        mHTML = HTML;
    }

    public @Nullable boolean isXmlEncoded() {
        return mXmlEncoded;
    }

    public @Nullable String getHTML() {
        return mHTML;
    }
}
