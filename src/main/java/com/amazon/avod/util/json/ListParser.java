package com.amazon.avod.util.json;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Parses json into {@link ImmutableList}s.
 * @param <T> The type of objects in the list.
 */
public class ListParser<T> implements JacksonJsonParser<ImmutableList<T>> {
    @Nonnull private final JacksonJsonParser<T> mEntryParser;
    @Nonnull private final ServiceTypesProxy mServiceTypesProxy;

    /**
     * Create a new parser.
     * 
     * @param entryParser A parser which can be used to translate json entries into entries in the resulting {@link ImmutableList}. This value
     *        must not be null.
     */
    public static <U> ListParser<U> newParser(final JacksonJsonParser<U> entryParser) {
        return new ListParser<U>(entryParser, ServiceTypesProxy.getInstance());
    }

    /**
     * Construct a new parser.
     * 
     * @param entryParser A parser which can be used to translate json entries into entries in the resulting {@link ImmutableList}. This value
     *        must not be null.
     * @param serviceTypesProxy Reports entries that failed to parse. This value must not be null.
     */
    private ListParser(@Nonnull final JacksonJsonParser<T> entryParser, @Nonnull final ServiceTypesProxy serviceTypesProxy) {
        mEntryParser = Preconditions.checkNotNull(entryParser, "entryParser");
        mServiceTypesProxy = Preconditions.checkNotNull(serviceTypesProxy, "serviceTypesProxy");
    }

    /**
     * {@inheritDoc}
     * 
     * @throws JsonContractException Thrown if the JsonNode is not an array.
     */
    @Nonnull
    @Override
    public ImmutableList<T> parse(@Nonnull final JsonNode node) throws IOException, JsonParseException, JsonContractException {
        Preconditions.checkNotNull(node, "node");
        
        // A non-array node fails the whole call, whereas failures inside entries below only drop
        // those entries.
        if (!node.isArray()) {
            throw new JsonContractException("Can't parse a non-array json node to list");
        }

        final ImmutableList.Builder<T> builder = ImmutableList.<T>builder();
        for (final JsonNode entryNode: node) {
            try {
                // JSON null elements are not skipped on this path; they reach the entry parser
                // like any other node.
                builder.add(mEntryParser.parse(entryNode));
            } catch (JsonContractException jce) {
                // Only JsonContractException is swallowed: the entry is reported and left out, so
                // the result can be shorter than the input. IOException and JsonParseException
                // still abort the whole parse.
                mServiceTypesProxy.exception(jce, "Encountered JsonContractException parsing list entry; will drop from the list");
            }
        }

        return builder.build();
    }

    /**
     * {@inheritDoc}
     * 
     * Null entries and entries that fail to parse are dropped from the list.
     */
    @Nonnull
    @Override
    public ImmutableList<T> parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
        Preconditions.checkNotNull(parser, "parser");
        
        final ImmutableList.Builder<T> builder = ImmutableList.<T>builder();
        // The parser is expected to sit on START_ARRAY, and the first nextToken moves to the first
        // element. The loop stops at END_ARRAY or end of input.
        while (JsonValidator.isInsideArray(parser.nextToken())) {
            try {
                // JSON null elements are dropped silently, without calling the entry parser or
                // reporting anything.
                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                    continue;
                }
                // The entry parser must leave the parser on its element's last token, because the
                // loop resumes from wherever it stopped.
                builder.add(mEntryParser.parse(parser));
            } catch (JsonContractException jce) {
                mServiceTypesProxy.exception(jce, "Encountered JsonContractException parsing list entry; will drop from the list");
                // Skips the dropped element's children, if the failure left the parser on its start.
                parser.skipChildren();
            }
        }

        return builder.build();
    }
}
