package com.amazon.avod.ads.parser.vast;

import com.amazon.avod.ads.parser.parsers.VastError;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Extends XmlPullParserException to include a VastError instance.
 * <p>
 * Because it uses a VastError, this requires knowledge of Vast and in particular VastError
 * protocol. If a more generic XmlPullParserException is required, simply throw that with a
 * description of the error.
 */
public class VastException extends XmlPullParserException {
    private final VastError mVastError;

    /**
     * Constructor. The exception message is the error's string form.
     */
    public VastException(@Nonnull final VastError vastError) {
        // The error's toString() becomes the exception message. A null vastError throws
        // NullPointerException in this call, before the field is set.
        super(vastError.toString());
        mVastError = vastError;
    }

    /**
     * @return the vastError
     */
    @Nonnull
    public VastError getVastError() {
        // Never null when the constructor was given a non-null error.
        return mVastError;
    }
}
