package com.amazon.avod.media.framework.config.profiles.parsers;

import javax.annotation.Nonnull;

/*
 ProfileResultParser
  Simple interface for parsing a single result.
 */
public interface ProfileResultParser <T> {
    /**
     * Parses a single result.
     * @param result parses a single result according to the parser's specific output structure
     * @return the parsed value
     */
    public T parse(@Nonnull final String result);
}
