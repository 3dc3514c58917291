package com.amazon.pvtelemetryclientsdkjava.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom Jackson deserializer for MutableList fields.
 * Ensures that JSON arrays are always deserialized to mutable ArrayList instances.
 *
 * Usage:
 * @JsonDeserialize(using = MutableListDeserializer.class)
 * public List<String> myMutableList;
 */
public class MutableListDeserializer extends JsonDeserializer<List<?>> {
    
    /**
     * One shared delegate serves every field that uses this deserializer.
     */
    private static final MutableCollectionDeserializer delegate = new MutableCollectionDeserializer();
    
    @Override
    public List<?> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Use our general collection deserializer and cast to List
        Object result = delegate.deserialize(p, ctxt);
        // Any result that is not a List yields an empty ArrayList, whether a JSON object, a scalar
        // or null. Such input is discarded and raises no error.
        if (result instanceof List) {
            return (List<?>) result;
        } else {
            return new ArrayList<>(); // Fallback
        }
    }
}
