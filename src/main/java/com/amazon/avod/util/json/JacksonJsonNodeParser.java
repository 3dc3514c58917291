package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Parser that turns a Jackson JsonNode into an object.
 * @param <T> Type of object that can be parsed by implementing parser.
 */
public interface JacksonJsonNodeParser<T> {
    
    /**
     * Parse the provided JsonNode into an object.
     * 
     * @param jsonNode JsonNode containing information for a specific object.
     * @return The parsed object.
     * @throws IOException if an error occurs reading the data or parsing it.
     * @throws JsonParseException if the JSON cannot be parsed in the expected format.
     * @throws JsonContractException if the JSON cannot be parsed into the expected object.
     */
    @Nonnull
    T parse(@Nonnull final JsonNode jsonNode)
            throws IOException, JsonParseException, JsonContractException;
}
