package com.amazon.avod.userdownload;

import com.amazon.avod.json.JacksonCache;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Util class to support working with a sessionContext.
 */
public class DownloadSessionContextUtil {
    /**
     * Convert the contents of a given json dictionary into a map.
     * 
     * @param json Serialized JSON representation of a map into a JSON encoded string
     * @return A map containing the same input that's encoded by the given json string
     */
    public static @Nonnull Map<String, String> JSONToMap(@Nonnull final String json) {
        try {
            // A null json throws NullPointerException rather than IllegalArgumentException,
            // because only IOException is caught. Unparseable JSON, or JSON that is not an object
            // of string values, surfaces as IllegalArgumentException wrapping the cause.
            return JacksonCache.OBJECT_MAPPER.readValue(Preconditions.checkNotNull(json, "json"), new TypeReference<HashMap<String, String>>() {});
        } catch (final IOException e) {
            throw new IllegalArgumentException("json", e);
        }
    }
    
    /**
     * Returns a JSON string version of the specified map.
     * 
     * @param sessionContext Key value pairs of strings that will be serialized into a JSON encoded string.
     * @return a JSON string version of the specified map
     */
    public static @Nonnull String mapToJSON(@Nonnull final Map<String, String> sessionContext) {
        try {
            // This check sits inside the try, but its NullPointerException is not a
            // JsonProcessingException and escapes unwrapped.
            Preconditions.checkNotNull(sessionContext, "sessionContext");
            return JacksonCache.OBJECT_MAPPER.writeValueAsString(sessionContext); 
        } catch (final JsonProcessingException e) {
            throw new IllegalArgumentException("sessionContext", e);
        }
    }
}
