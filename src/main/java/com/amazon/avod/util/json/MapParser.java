package com.amazon.avod.util.json;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Parses json into {@link ImmutableMap}s.
 * @param <K> The key type of the map.
 * @param <V> The value type of the map.
 */
public class MapParser<K, V> implements JacksonJsonParser<ImmutableMap<K, V>> {
    @Nonnull private final JacksonJsonParser<K> mKeyParser;
    @Nonnull private final JacksonJsonParser<V> mValueParser;
    @Nonnull private final ServiceTypesProxy mServiceTypesProxy;

    /**
     * Create a new parser.
     * 
     * @param keyParser A parser which can be used to translate json field names into keys in the resulting {@link ImmutableMap}. This value
     *        must not be null.
     * @param valueParser A parser which can be used to translate json values into values in the resulting {@link ImmutableMap}. This value
     *        must not be null.
     */
    public static <T, U> MapParser<T, U> newParser(final JacksonJsonParser<T> keyParser, final JacksonJsonParser<U> valueParser) {
        return new MapParser<T, U>(keyParser, valueParser, ServiceTypesProxy.getInstance());
    }
    
    /**
     * Construct a new parser.
     * 
     * @param keyParser A parser which can be used to translate json field names into keys in the resulting {@link ImmutableMap}. This value
     *        must not be null.
     * @param valueParser A parser which can be used to translate json values into values in the resulting {@link ImmutableMap}. This value
     *        must not be null.
     * @param serviceTypesProxy Reports entries that failed to parse. This value must not be null.
     */
    private MapParser(
        @Nonnull final JacksonJsonParser<K> keyParser,
        @Nonnull final JacksonJsonParser<V> valueParser,
        @Nonnull final ServiceTypesProxy serviceTypesProxy) {
        mKeyParser = Preconditions.checkNotNull(keyParser, "keyParser");
        mValueParser = Preconditions.checkNotNull(valueParser, "valueParser");
        mServiceTypesProxy = Preconditions.checkNotNull(serviceTypesProxy, "serviceTypesProxy");
    }

    /**
     * {@inheritDoc}
     * @throws JsonContractException Thrown if the JsonNode is not an object node.
     */
    @Nonnull
    @Override
    public ImmutableMap<K, V> parse(@Nonnull final JsonNode node) throws IOException, JsonParseException, JsonContractException {
        Preconditions.checkNotNull(node, "node");
        
        // A non-object node fails the whole call, whereas contract failures within entries only
        // drop those entries.
        if (!node.isObject()) {
            throw new JsonContractException("Can't parse a non-object type into a map");
        }

        final ImmutableMap.Builder<K, V> builder = ImmutableMap.<K, V>builder();
        Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> entry = it.next();
            // Field names are wrapped as TextNode so the key parser's tree-based parse sees them
            // like any other string value.
            TextNode key = new TextNode(entry.getKey());
            JsonNode value = entry.getValue();
            // JSON null values drop the entry silently, without calling either parser or
            // reporting.
            if (!value.isNull()) {
                try {
                    // Both key and value are parsed before put, so a contract failure in either
                    // drops the entry. Two field names that the key parser maps to the same key
                    // make build() throw IllegalArgumentException, failing the whole call.
                    builder.put(mKeyParser.parse(key), mValueParser.parse(value));
                } catch (JsonContractException jce) {
                    mServiceTypesProxy.exception(jce, "Encountered JsonContractException parsing map entry; will drop from the map");
                }
            }
        }

        return builder.build();
    }

    /**
     * {@inheritDoc}
     * @throws JsonParseException Thrown if the current JsonParser does not point at the start of a JsonObject.
     */
    @Nonnull
    @Override
    public ImmutableMap<K, V> parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
        Preconditions.checkNotNull(parser, "parser");
        // Unlike the stream path of ListParser, this checks that the parser starts on
        // START_OBJECT.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
        
        final ImmutableMap.Builder<K, V> builder = ImmutableMap.<K, V>builder();
        JsonToken token;
        while (JsonValidator.isInsideObject(token = parser.nextToken())) {
            // Only a field name starts an entry. Any other token seen at this level is passed over
            // one token at a time.
            if (token != JsonToken.FIELD_NAME) {
                continue;
            }

            try {
                // The key parser is called while the parser sits on FIELD_NAME and must not
                // advance it, because the next line steps onto the value.
                final K key = mKeyParser.parse(parser);
                parser.nextToken();
                // JSON null values drop the entry silently, matching the tree-based parse above.
                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                    continue;
                }
                // The value parser must finish on the value's last token, so the next nextToken()
                // gives the following FIELD_NAME or END_OBJECT. Duplicate keys make build() throw
                // IllegalArgumentException.
                builder.put(key, mValueParser.parse(parser));
            } catch (JsonContractException jce) {
                mServiceTypesProxy.exception(jce, "Encountered JsonContractException parsing map entry; will drop from the map");
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    parser.nextToken();
                }
                // Skips the dropped value's children, if the failure left the parser on its start.
                parser.skipChildren();
            }
        }

        return builder.build();
    }
}
