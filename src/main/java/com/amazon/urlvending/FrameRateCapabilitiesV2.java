/*
 * Reads a JSON object with two optional arrays into an immutable value: "highFrameRateCodecs", a
 * list of Encode enum values, and "formats", a list of FrameRate enum values. Parser handles both
 * a Jackson tree node and a streaming JsonParser. Each path wraps its work in a ServiceTypesProxy
 * trace, fills Builder one member at a time, and calls build, which wraps each list in an
 * Optional. Unknown members are skipped. A member that throws a JsonContractException is reported
 * and left absent, and parsing goes on with the next member.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.urlvending.types.Encode;
import com.amazon.urlvending.types.FrameRate;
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
 * Built only through Builder.build, because the constructor is private.
 */
public class FrameRateCapabilitiesV2
{
    /**
     * Guava ImmutableList, so the list cannot be changed through this object. Absent covers both a
     * missing member and a JSON null.
     */
    public final Optional<ImmutableList<Encode>> highFrameRateCodecs;
    public final Optional<ImmutableList<FrameRate>> formats;

    private FrameRateCapabilitiesV2(@Nonnull final Builder builder)
    {
        // Null builder lists become Optional.absent(). The lists themselves are immutable, so
        // sharing them with the builder does no harm.
        highFrameRateCodecs = Optional.fromNullable(builder.highFrameRateCodecs);
        formats = Optional.fromNullable(builder.formats);
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }
        if (!(object instanceof FrameRateCapabilitiesV2))
        {
            return false;
        }
        final FrameRateCapabilitiesV2 casted = (FrameRateCapabilitiesV2) object;
        // List equality depends on order, so [A,B] and [B,A] make two instances unequal even when
        // they hold the same values.
        return Objects.equal(highFrameRateCodecs, casted.highFrameRateCodecs)
            && Objects.equal(formats, casted.formats);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(highFrameRateCodecs, formats);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("highFrameRateCodecs", highFrameRateCodecs)
                .add("formats", formats)
                .toString();
    }

    /**
     * Both list parsers are created once per Parser instance, each wrapping an EnumParser for its
     * own enum type, and are reused for every document.
     */
    public static class Parser extends JacksonJsonParserBase<FrameRateCapabilitiesV2>
    {
        private final ListParser<Encode> mEncodesParser = ListParser.newParser(EnumParser.newParser(Encode.class));
        private final ListParser<FrameRate> mFrameRatesParser = ListParser.newParser(EnumParser.newParser(FrameRate.class));

        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
        }

        @Override
        @Nonnull
        public FrameRateCapabilitiesV2 parse(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            // The finally block ends the trace whether parseInternal returns or throws.
            final Object trace = proxy.beginTrace("FrameRateCapabilitiesV2:ParseTree");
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
        public FrameRateCapabilitiesV2 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            final Object trace = proxy.beginTrace("FrameRateCapabilitiesV2:Parse");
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
         * Tree form. Example: {"highFrameRateCodecs":null,"formats":[...]} leaves
         * highFrameRateCodecs absent and sets formats from the list parser, provided the list
         * parser does not throw.
         */
        @Nonnull
        private FrameRateCapabilitiesV2 parseInternal(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException
        {
            // Throws before any member is read when the node is not an object. This check lies
            // outside the per-member catch.
            JsonParsingUtils.throwIfNotObject(objectNode, "FrameRateCapabilitiesV2");

            final Builder builder = new Builder();

            for (final Iterator<String> i = objectNode.fieldNames(); i.hasNext(); )
            {
                final String field = i.next();
                final JsonNode node = objectNode.get(field);

                try
                {
                    switch (field)
                    {
                        case "highFrameRateCodecs":
                            // When the list parser throws a JsonContractException, the assignment
                            // never happens and the catch leaves the whole member unset. Elements
                            // parsed before the failure are not kept.
                            builder.highFrameRateCodecs = (node.isNull()) ? null : mEncodesParser.parse(node);
                            break;
                        case "formats":
                            builder.formats = (node.isNull()) ? null : mFrameRatesParser.parse(node);
                            break;
                        default:
                            // Ignore unknown field
                            break;
                    }
                }
                catch(JsonContractException jce)
                {
                    // Absorb the exception, carry on parsing.
                    ServiceTypesProxy.getInstance().exception(jce, field + " failed to parse when parsing FrameRateCapabilitiesV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Members that were never seen, or that failed, stay null in the builder and become
            // absent.
            return builder.build();
        }

        /**
         * Streaming form. Precondition: the parser's current token is this object's START_OBJECT.
         * The loop reads tokens until JsonValidator.isInsideObject rejects the next one.
         */
        @Nonnull
        private FrameRateCapabilitiesV2 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken nextToken;
            while (JsonValidator.isInsideObject(nextToken = parser.nextToken()))
            {
                // Tokens other than field names carry no member, so the loop moves past them.
                if (nextToken != JsonToken.FIELD_NAME)
                {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Advances from the field name to its value. For an array this is START_ARRAY,
                // which the list parsers then read.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();

                try
                {
                    switch (fieldName)
                    {
                        case "highFrameRateCodecs":
                            // On VALUE_NULL no parser runs, and the next nextToken call moves past
                            // the null. If a name appears twice, the later successful value
                            // replaces the earlier one.
                            builder.highFrameRateCodecs = (valueToken == JsonToken.VALUE_NULL) ? null : mEncodesParser.parse(parser);
                            break;
                        case "formats":
                            builder.formats = (valueToken == JsonToken.VALUE_NULL) ? null : mFrameRatesParser.parse(parser);
                            break;
                        // skipChildren is needed for an unknown array or object member, so its
                        // contents are not read as members of this object. It does nothing for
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
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing FrameRateCapabilitiesV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

    }

    /**
     * Public mutable fields that Parser writes directly. A null field means unset.
     */
    public static class Builder {
        public ImmutableList<Encode> highFrameRateCodecs;
        public ImmutableList<FrameRate> formats;

        /**
         * Creates a new immutable instance from the current field values on each call.
         */
        @Nonnull
        public FrameRateCapabilitiesV2 build()
        {
            return new FrameRateCapabilitiesV2(this);
        }
    }
}
