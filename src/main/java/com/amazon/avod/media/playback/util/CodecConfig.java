package com.amazon.avod.media.playback.util;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * CodecConfig represents the common codec meta data shared by audio and video codecs.
 */
public class CodecConfig {
    private final String mFourCC;

    /**
     * Constructor
     * @param fourCC specifies the codec type.
     */
    public CodecConfig(@Nonnull final String fourCC) {
        // fourCC must be exactly four ASCII characters. Null throws NullPointerException, and any
        // other length or a non-ASCII character throws IllegalArgumentException.
        Preconditions.checkNotNull(fourCC);
        Preconditions.checkArgument(fourCC.length() == 4, "fourCC is not 4 characters long.");
        Preconditions.checkArgument(CharMatcher.ascii().matchesAllOf(fourCC), "fourCC is not in the ASCII range.");
        mFourCC = fourCC;
    }

    /**
     * @return the codec type of the CodecConfig object.
     */
    @Nonnull
    public String getFourCC() {
        return mFourCC;
    }
}
