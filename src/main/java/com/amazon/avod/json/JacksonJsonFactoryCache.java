/*
 * One JsonFactory created when the class loads. Any feature change made on it reaches every parser
 * and generator built from it.
 */
package com.amazon.avod.json;

import com.fasterxml.jackson.core.JsonFactory;

/**
 * Holds the one Jackson {@link JsonFactory} of the process. A factory is thread-safe and costly to
 * build, so every parser and generator is created from this instance.
 */
public final class JacksonJsonFactoryCache {
    public static final JsonFactory JSON_FACTORY = new JsonFactory();

    private JacksonJsonFactoryCache() {
    }
}
