package com.amazon.avod.util.json;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Parses polymorphic JSON objects.
 *
 * Used when the object determined by JSON could be one of several subclasses.
 * The parser selects the explicit parser for the subclass, and lets that
 * explicit parser do the parsing.
 *
 * @param <T> Type of object being parsed.
 */
public class PolymorphicJsonParser<T> extends JacksonJsonParserBase<T> {

    /**
     * Chooses the concrete parser for each node from its keyword fields.
     */
    @Nonnull
    private final ParserMapFunction<T> mParserMapFunction;

    @Nonnull
    private final ServiceTypesProxy mServiceTypesProxy;

    /**
    * PolymorphicJsonParser Constructor.
    *
    * Builds the object of type T by parsing a JsonNode or JSON file using one
    * of a mapping of JSON fields to parsers.
    *
    * Uses the ServiceTypes instance from ServiceTypesProxy.
    *
    * @param objectMapper ObjectMapper instance.
    * @param parserMapFunction Interface which maps from the JsonNode to the object type.
    */
    protected PolymorphicJsonParser(@Nonnull ObjectMapper objectMapper, @Nonnull final ParserMapFunction<T> parserMapFunction) {
        this(objectMapper, parserMapFunction, ServiceTypesProxy.getInstance());
    }

    /**
     * PolymorphicJsonParser Constructor.
     *
     * Builds the object of type T by parsing a JsonNode or JSON file using one
     * of a mapping of JSON fields to parsers.
     *
     * Accepts any ServiceTypes instance.
     *
     * @param objectMapper ObjectMapper instance.
     * @param parserMapFunction Interface which maps from the JsonNode to the object type.
     * @param serviceTypesProxy the ServiceTypes instance used to trace parsing
     */
    protected PolymorphicJsonParser(@Nonnull ObjectMapper objectMapper, @Nonnull final ParserMapFunction<T> parserMapFunction,
                          @Nonnull ServiceTypesProxy serviceTypesProxy) {
        super(objectMapper);
        mParserMapFunction = Preconditions.checkNotNull(parserMapFunction, "parserMapFunction");
        mServiceTypesProxy = Preconditions.checkNotNull(serviceTypesProxy, "serviceTypesProxy");
    }

    @Nonnull
    @Override
    public final T parse(@Nonnull final JsonNode node) throws IOException, JsonParseException, JsonContractException {
        // The whole node, keyword fields included, goes to the chosen parser. A failed lookup
        // throws JsonContractException before any parsing.
        return mParserMapFunction.apply(mObjectMapper, node).parse(node);
    }

    @Nonnull
    @Override
    public final T parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

        // The trace starts before validation so that failed parses are timed too. The finally
        // block always closes it.
        final Object time = mServiceTypesProxy.beginTrace("%s:Parse", getClass().getCanonicalName());

        try {
            // The parser must sit on START_OBJECT. readTree then consumes the whole object,
            // leaving the stream after its closing brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            final JsonNode participatingObject = mObjectMapper.readTree(parser);

            // Because the start token was checked, readTree yields an object node. Calling parse
            // with it selects the JsonNode overload, which picks the concrete parser.
            return parse((ObjectNode) participatingObject);
        } finally {
            mServiceTypesProxy.endTrace(time);
        }
    }
}
