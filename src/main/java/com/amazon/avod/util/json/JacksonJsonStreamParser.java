package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Parses json objects from a Jackson json stream.
 * 
 * This interface defines the most basic type of JSON parser - it only supports reading from raw
 * json streams.
 */
public interface JacksonJsonStreamParser<T> {
    /**
     * Parses an object from the provided json stream.
     * 
     * @param parser A non-null parser.
     * @return A valid object (never null).
     * @throws IOException Something failed reading the json stream.
     * @throws JsonParseException Failing to read out the json stream. Probably invalid json, but
     *             could be an I/O error.
     * @throws JsonContractException We were able to parse the bytes out of the stream into json,
     *             but the json didn't translate to an object that is usable (or the parser couldn't
     *             construct an object for some reason).
     */
    @Nonnull
    T parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException;
}
