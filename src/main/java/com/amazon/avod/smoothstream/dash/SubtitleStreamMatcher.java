package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.smoothstream.manifest.StreamType;

import javax.annotation.Nullable;

/**
 * Language and role may be null, so implementations must handle streams lacking either.
 */
interface SubtitleStreamMatcher {

    /**
     * @param type type of stream to check for matching
     * @param language language of stream to check for matching
     * @param role role of stream to check for matching
     * @return true if the stream matches, false if it doesn't
     */
    boolean match(StreamType type, @Nullable String language, @Nullable String role);
}
