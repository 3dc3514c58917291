package com.amazon.pvtelemetryclientsdkjava.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Custom Jackson deserializer for MutableMap fields.
 * Ensures that JSON objects are always deserialized to mutable HashMap instances.
 *
 * Usage:
 * @JsonDeserialize(using = MutableMapDeserializer.class)
 * public Map<String, String> myMutableMap;
 */
public class MutableMapDeserializer extends JsonDeserializer<Map<?, ?>> {
    
    /**
     * One shared delegate serves every field that uses this deserializer.
     */
    private static final MutableCollectionDeserializer delegate = new MutableCollectionDeserializer();
    
    @Override
    public Map<?, ?> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Use our general collection deserializer and cast to Map
        Object result = delegate.deserialize(p, ctxt);
        // Any result that is not a Map yields an empty HashMap, whether a JSON array, a scalar or
        // null. Such input is discarded and raises no error.
        if (result instanceof Map) {
            return (Map<?, ?>) result;
        } else {
            return new HashMap<>(); // Fallback
        }
    }
}
