package com.amazon.avod.ads.parser.vast;

import javax.annotation.Nullable;

/**
 * Represents &lt;AdParameters&gt; elements.
 */
public class VastAdParameters {

    /**
     * Records whether the pcdata is XML encoded. The flag is stored as given and does not change
     * the stored text.
     */
    private final boolean mXmlEncoded;
    private final String mAdParameters;

    /**
     * @param xmlEncoded    True for XML encoded string, false otherwise.
     * @param adParameters  Ad parameters pcdata.
     */
    public VastAdParameters(final boolean xmlEncoded, @Nullable final String adParameters) {
        this.mXmlEncoded = xmlEncoded;
        // May be null.
        this.mAdParameters = adParameters;
    }

    /**
     * Determines if the ad parameters are XML encoded.
     * @return  True for XML encoded, false otherwise.
     */
    public boolean isXmlEncoded() {
        return mXmlEncoded;
    }

    /**
     * Gets the ad parameters pcdata.
     * @return Ad parameters pcdata.
     */
    @Nullable
    public String getAdParameters() {
        return mAdParameters;
    }
}
