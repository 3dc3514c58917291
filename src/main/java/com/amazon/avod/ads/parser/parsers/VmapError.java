package com.amazon.avod.ads.parser.parsers;

import javax.annotation.Nonnull;

/**
 * Errors found while parsing {@code AdSource}, each with a preformatted error message.
 */
public enum VmapError {
    /**
     * The message is fixed here. Callers read it through getErrorMessage.
     */
    ADSOURCE_MULTIPLE_CHILD_TAGS("AdSource: There should be be exactly 1 child tag for <AdSource>");

    private final String mErrorMessage;

    VmapError(@Nonnull final String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
