package com.amazon.avod.ads.api.live;

import com.amazon.avod.json.JacksonCache;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.annotation.Nonnull;

/**
 * Parses the json payload into the ASP Object Model.
 */
public class AspAdMetadataModelParser {
    /**
     * The shared Jackson mapper, which reads the model's property names; malformed JSON or a
     * missing metadata object throws JsonProcessingException.
     */
    private static final ObjectMapper objectMapper = JacksonCache.OBJECT_MAPPER;

    public static AspDataModel parse(@Nonnull final String jsonString) throws JsonProcessingException {
        return objectMapper.readValue(jsonString, AspDataModel.class);
    }
}
