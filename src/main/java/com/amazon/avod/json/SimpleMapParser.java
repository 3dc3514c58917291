package com.amazon.avod.json;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.json.JacksonJsonStreamParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonValidator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A simple map parser for JSON maps of the form
 * <pre>
 *   {
 *         "map_key_1" : "map_value_1",
 *         "map_key_2" : "map_value_2",
 *         ...
 *   }
 * </pre>
 * 
 * The only thing special this class does is it can flatten nested JSON maps into a one level map provided
 * no collisions occur, or it will skip null values if it can't figure out how to serialize them.
 * For example, for the above map the keys will be of the form "map_key_1_sub_key" for the key and "sub_value"
 * for the value. Top level keys will take precendence over nested keys.
 */
public class SimpleMapParser implements JacksonJsonStreamParser<ImmutableMap<String, String>> {
    
    /**
     * Applied only to scalar values, never to keys or array elements.
     */
    private final Function<String, String> mValueTransform;

    /**
     * Constructs a parser that will try to apply the given function to each value that is encountered
     * when iterating the map entries.
     */
    public SimpleMapParser(@Nonnull final Function<String, String> valueTransform) {
        mValueTransform = Preconditions.checkNotNull(valueTransform, "valueTransform");
    }

    @Nonnull
    @Override
    public ImmutableMap<String, String> parse(@Nonnull final JsonParser parser)
            throws IOException, JsonContractException {
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
        
        final ImmutableMap.Builder<String, String> topLevelBuilder = ImmutableMap.builder();
        // Nested maps are held back and merged after all top-level keys are known, so top-level
        // keys can win collisions.
        final ImmutableMap.Builder<String, ImmutableMap<String, String>> nestedBuilder = ImmutableMap.builder();
        
        while (true) {
            final JsonToken token = parser.nextToken();
            if (!JsonValidator.isInsideObject(token)) {
                break;
            } else if (token != JsonToken.FIELD_NAME) {
                continue;
            }
            
            final String key = parser.getCurrentName().intern();
            final JsonToken subToken = parser.nextToken();
            if (subToken == JsonToken.START_OBJECT) {
                // The recursive call flattens deeper levels first. For example,
                // {"a":{"b":{"c":"x"}}} yields "a_b_c" = "x", and the transform applies there too.
                nestedBuilder.put(key, parse(parser));
            } else if (subToken == JsonToken.START_ARRAY) {
                JsonToken elementToken;
                // Non-string elements, including nested objects and arrays, are skipped whole.
                // "tags":["x","y"] yields "tags_x" and "tags_y", both "true".
                while ((elementToken = parser.nextToken()) != null && elementToken != JsonToken.END_ARRAY) {
                    if (elementToken == JsonToken.VALUE_STRING) {
                        topLevelBuilder.put(key + "_" + parser.getText(), "true");
                    } else {
                        parser.skipChildren();
                    }
                }
            } else {
                // JSON null reaches the transform as the text "null". An entry is skipped only
                // when the transform itself returns null.
                final String value = mValueTransform.apply(parser.getText());
                if (value == null) {
                    DLog.warnf("Skipping over null value for key %s", key);
                    continue;
                }
                topLevelBuilder.put(key, value);
            }
        }
        
        final ImmutableMap.Builder<String, String> fullMapBuilder = ImmutableMap.builder();
        final ImmutableMap<String, String> topLevelMap = topLevelBuilder.build();
        // Top-level entries go in first. A key repeated at the top level makes build() throw
        // IllegalArgumentException.
        fullMapBuilder.putAll(topLevelMap);
        // flatten nested maps
        final ImmutableMap<String, ImmutableMap<String, String>> nestedMaps = nestedBuilder.build();
        for (Map.Entry<String, ImmutableMap<String, String>> entry : nestedMaps.entrySet()) {
            String flattenedKey = entry.getKey();
            for (Map.Entry<String, String> subEntry : entry.getValue().entrySet()) {
                String recursiveFlattenedKey = flattenedKey + "_" + subEntry.getKey();
                
                // Only top-level keys are checked. Two nested maps producing the same flattened
                // key, such as "a":{"b_c"} and "a_b":{"c"}, make build() throw.
                if (!topLevelMap.containsKey(recursiveFlattenedKey)) {
                    fullMapBuilder.put(recursiveFlattenedKey, subEntry.getValue());
                }
            }
        }
        
        return fullMapBuilder.build();
    }

}
