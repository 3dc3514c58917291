package com.amazon.avod.ads.parser.vmap;

import com.amazon.avod.ads.parser.parsers.VmapError;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps a VmapError as an XmlPullParserException whose message is the error's string form, so
 * parser callers can catch it and read the error back.
 */
public class VmapException extends XmlPullParserException {
    private final VmapError mVmapError;

    public VmapException(@Nonnull final VmapError vmapError) {
        super(vmapError.toString());
        mVmapError = vmapError;
    }

    @Nonnull
    public VmapError getVmapError() {
        return mVmapError;
    }
}
