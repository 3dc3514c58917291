/*
 * Reads a JSON genre object, with an optional string "code" and an optional "subGenres" list whose
 * elements are themselves genre objects, into an immutable tree of Genre values. Parser handles
 * both a Jackson tree node and a streaming JsonParser. Each path traces the call, fills Builder
 * member by member, and turns nulls into absent Optionals. The sub-genre list is parsed by this
 * same Parser, so nesting is handled by recursion. Unknown members are skipped, and a member that
 * throws a JsonContractException is reported and left unset.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Only Builder.build can construct an instance, so each node of the tree is immutable once built.
 */
public class Genre
{
    /**
     * Each element is a Genre with its own subGenres, so a value forms a tree. Absent covers both
     * a missing member and a JSON null.
     */
    public final Optional<ImmutableList<Genre>> subGenres;
    public final Optional<String> code;

    private Genre(@Nonnull final Builder builder)
    {
        // Null builder fields become Optional.absent(). The list is an ImmutableList shared with
        // the builder.
        subGenres = Optional.fromNullable(builder.subGenres);
        code = Optional.fromNullable(builder.code);
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }
        if (!(object instanceof Genre))
        {
            return false;
        }
        final Genre casted = (Genre) object;
        // Comparing subGenres calls Genre.equals on each element, so equality compares whole
        // subtrees in list order. hashCode below recurses the same way.
        return Objects.equal(subGenres, casted.subGenres)
            && Objects.equal(code, casted.code);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(subGenres, code);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("subGenres", subGenres)
                .add("code", code)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<Genre>
    {
        /**
         * The element parser is this Parser itself, so each entry of "subGenres" is parsed by the
         * same code as its parent. Each level of nesting adds one level of recursion.
         */
        private final ListParser<Genre> mGenresParser = ListParser.newParser(this);
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
        }

        @Override
        @Nonnull
        public Genre parse(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            // endTrace in the finally block closes the trace even when parsing throws.
            final Object trace = proxy.beginTrace("Genre:ParseTree");
            try
            {
                return parseInternal(objectNode);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public Genre parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            final Object trace = proxy.beginTrace("Genre:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        /**
         * Tree form. Example: {"code":"a","subGenres":[{"code":"b"}]} yields code Optional.of("a")
         * and one sub-genre whose code is Optional.of("b") and whose subGenres is absent.
         */
        @Nonnull
        private Genre parseInternal(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException
        {
            // A non-object node throws here, outside the per-member catch. A non-object element
            // inside subGenres reaches this check through the recursive list parser.
            JsonParsingUtils.throwIfNotObject(objectNode, "Genre");

            final Builder builder = new Builder();

            for (final Iterator<String> i = objectNode.fieldNames(); i.hasNext(); )
            {
                final String field = i.next();
                final JsonNode node = objectNode.get(field);

                try
                {
                    switch (field)
                    {
                        case "subGenres":
                            // If any nested genre throws a JsonContractException out of the list
                            // parser, this whole subGenres member stays unset. Siblings parsed
                            // before the failure are not kept.
                            builder.subGenres = (node.isNull()) ? null : mGenresParser.parse(node);
                            break;
                        case "code":
                            builder.code = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        default:
                            // Ignore unknown field
                            break;
                    }
                }
                catch(JsonContractException jce)
                {
                    // Absorb the exception, carry on parsing.
                    ServiceTypesProxy.getInstance().exception(jce, field + " failed to parse when parsing Genre so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Members that were missing or failed remain null and come out absent.
            return builder.build();
        }

        /**
         * Streaming form. Requires the current token to be this object's START_OBJECT. Nested
         * genres re-enter this method through the list parser.
         */
        @Nonnull
        private Genre parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken nextToken;
            while (JsonValidator.isInsideObject(nextToken = parser.nextToken()))
            {
                // Only a field name starts a member. Other tokens are stepped over.
                if (nextToken != JsonToken.FIELD_NAME)
                {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves onto the value, so the null test and the parsers read the value token.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();

                try
                {
                    switch (fieldName)
                    {
                        case "subGenres":
                            // On VALUE_NULL no parser runs, and the next loop iteration steps past
                            // the null token.
                            builder.subGenres = (valueToken == JsonToken.VALUE_NULL) ? null : mGenresParser.parse(parser);
                            break;
                        case "code":
                            builder.code = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        // skipChildren consumes an unknown member's nested object or array, so its
                        // contents are not read as this genre's members. It does nothing for
                        // scalars.
                        default:
                            // Ignore unknown field
                            parser.skipChildren();
                            break;
                    }
                }
                catch(JsonContractException jce)
                {
                    // Absorb the exception, carry on parsing.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing Genre so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

    }

    /**
     * Public mutable fields that Parser writes directly. A null field means unset.
     */
    public static class Builder {
        public ImmutableList<Genre> subGenres;
        public String code;

        /**
         * Each call creates a new immutable node from the current field values.
         */
        @Nonnull
        public Genre build()
        {
            return new Genre(this);
        }
    }
}
