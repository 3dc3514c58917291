/*
 * Streams a JSON object, reads only its "values" array and turns each {key, value} element into
 * one map entry, skipping every other field. parse drives the field loop, parseMapValues walks the
 * array and EntryParser reads one element. An element that breaks the contract is logged and
 * dropped while the remaining elements continue. The caller must leave the parser on the object's
 * START_OBJECT.
 */
package com.amazon.avod.json;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JacksonJsonStreamParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Parses a JSON object whose "values" array holds entries of form {key: X, value: Y} into an immutable map.
 */
public class KeyValueEntryParser implements JacksonJsonStreamParser<ImmutableMap<String, String>> {
    
    private final EntryParser mEntryParser = new EntryParser();

    @Override
    @Nonnull
    public ImmutableMap<String, String> parse(@Nonnull final JsonParser parser)
            throws IOException, JsonContractException {

        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
        final ImmutableMap.Builder<String, String> propertiesBuilder = ImmutableMap.builder();

        while (true) {
            JsonToken token = parser.nextToken();

            if (!JsonValidator.isInsideObject(token)) {
                // ImmutableMap.Builder.build throws if two entries share a key, so duplicate keys
                // in "values" fail the whole parse.
                return propertiesBuilder.build();
            } else if (token != JsonToken.FIELD_NAME) {
                continue;
            }

            final String currentName = parser.getCurrentName();
            // Moves onto the field's value, so parseMapValues starts on START_ARRAY and
            // skipChildren can skip an object or array value whole.
            parser.nextToken();
            if ("values".equals(currentName)) {
                parseMapValues(parser, propertiesBuilder);
            } else {
                // skipChildren does nothing for a scalar; the next nextToken call steps past it.
                parser.skipChildren();
            }
        }
    }

    private void parseMapValues(@Nonnull final JsonParser parser,
            @Nonnull final ImmutableMap.Builder<String, String> builder)
                    throws IOException, JsonContractException {

        // A "values" field that is not an array throws JsonContractException out of parse.
        JsonValidator.checkEqual(JsonToken.START_ARRAY, parser.getCurrentToken(), parser);

        // Each call places the parser on an element's first token, which EntryParser checks is
        // START_OBJECT.
        while (JsonValidator.isInsideArray(parser.nextToken())) {
            try {
                builder.put(mEntryParser.parse(parser));
            } catch (JsonContractException ex) {
                DLog.exceptionf(ex,
                        "Encountered JsonContractException parsing list entry for additionalConfig; will drop from the list");
            }
        }
    }

    private static class EntryParser implements JacksonJsonParser<Map.Entry<String, String>> {

        @Override
        @Nonnull
        public Map.Entry<String, String> parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {

            // Tree variant; asText turns numeric or boolean nodes into text, e.g. 5 becomes "5".
            return new AbstractMap.SimpleEntry<>(node.get("key").asText(), node.get("value").asText());
        }

        @Override
        @Nonnull
        public Map.Entry<String, String> parse(@Nonnull final JsonParser parser)
                throws IOException, JsonContractException {

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken token = parser.nextToken();
            String key = null;
            String value = null;

            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName().intern();
                    if ("key".equals(fieldName)) {
                        parser.nextToken();
                        // getText returns the scalar's text, so "value": true is stored as "true".
                        key = parser.getText();
                    } else if ("value".equals(fieldName)) {
                        parser.nextToken();
                        value = parser.getText();
                    } else {
                        // Fields other than key and value are ignored, with nested objects skipped
                        // whole.
                        JsonParsingUtils.skipIfNestedObject(parser.nextToken(), parser);
                    }
                }

                // The loop ends on the element's closing token, so the array loop's next nextToken
                // lands on the following element.
                token = parser.nextToken();
            }

            // An element lacking key or value is rejected here; the key itself is passed as the
            // label for the value check.
            JsonParsingUtils.checkNotNull(key, this, "key");
            JsonParsingUtils.checkNotNull(value, this, key);

            return new AbstractMap.SimpleEntry<>(key, value);
        }
    }
}
