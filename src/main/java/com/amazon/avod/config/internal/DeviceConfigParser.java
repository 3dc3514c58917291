/*
 * Reads one JSON object from a streaming Jackson parser and returns the string map held under its
 * "additionalConfig" field. The parser must be positioned on the object's start token. The loop
 * walks each field until the object closes: it hands the map value to KeyValueEntryParser and
 * skips every other field's value whole. When the field is absent, an empty map is returned
 * instead of null.
 */
package com.amazon.avod.config.internal;

import com.amazon.avod.json.KeyValueEntryParser;
import com.amazon.avod.util.json.JacksonJsonStreamParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonValidator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * JSON parser for additionalConfig key in the GetAppStartupConfig service response
 */
public class DeviceConfigParser implements JacksonJsonStreamParser<ImmutableMap<String, String>> {
    /**
     * Returned when no additionalConfig entry is present
     */
    private static final ImmutableMap<String, String> EMPTY_MAP = ImmutableMap.of();

    private final KeyValueEntryParser mMapParser = new KeyValueEntryParser();

    @Nonnull
    @Override
    public ImmutableMap<String, String> parse(@Nonnull final JsonParser parser) throws IOException, JsonContractException {
        // Callers must already have advanced the parser onto the object's opening token.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
        JsonToken token = parser.nextToken();
        ImmutableMap<String, String> parsedDeviceConfigMap = null;

        while (JsonValidator.isInsideObject(token)) {
            if (token == JsonToken.FIELD_NAME) {
                final String fieldName = parser.getCurrentName();
                // Moves onto the field's value, so that both the map parser and skipChildren start
                // at that value; skipChildren passes over a nested object or array entirely.
                parser.nextToken();

                if("additionalConfig".equals(fieldName)) {
                    // If the field appears more than once, the last occurrence wins.
                    parsedDeviceConfigMap = mMapParser.parse(parser);
                } else {
                    parser.skipChildren();
                }
            }
            token = parser.nextToken();
        }

        // parsedDeviceConfigMap stays null only when no "additionalConfig" field was seen.
        return MoreObjects.firstNonNull(parsedDeviceConfigMap, EMPTY_MAP);

    }
}
