/*
 * Parses a JSON object whose "offers" key holds a list of TVOD acquisitions into an immutable
 * wrapper holding an optional ImmutableList. The nested Parser reads either a Jackson tree node or
 * a streaming JsonParser and hands the list to a ListParser built around TvodAcquisition.Parser,
 * so each element is parsed by that class's per-field logic. Both paths fill a Builder and call
 * build, which wraps the list with Optional.fromNullable. Other keys are ignored, and each public
 * parse call is wrapped in a ServiceTypesProxy trace.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
 * List of TVOD acquisition options representation in an object.
 */
public class TvodAcquisitions {

    /**
     * Absent when the key is missing, when it holds JSON null, or when parsing the list threw
     * JsonContractException; otherwise present with the parsed list.
     */
    @Nonnull
    public final Optional<ImmutableList<TvodAcquisition>> offers;

    private TvodAcquisitions(final Builder builder) {
        // Keeps the builder's list reference; because the type is ImmutableList, the list cannot
        // be changed through this field.
        offers = Optional.fromNullable(builder.offers);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TvodAcquisitions)) {
            return false;
        }
        final TvodAcquisitions other = (TvodAcquisitions) o;
        // Delegates to Optional and ImmutableList equality, which compare the lists element by
        // element in order.
        return Objects.equal(offers, other.offers);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(offers);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("offers", offers)
                .toString();
    }

    /**
     * Builder for {@link TvodAcquisitions}.
     */
    public static class Builder {
        /**
         * A null here becomes absent in the built value.
         */
        public ImmutableList<TvodAcquisition> offers;

        public TvodAcquisitions build() {
            return new TvodAcquisitions(this);
        }
    }

    /**
     * Parser for {@link TvodAcquisitions}.
     */
    public static class Parser extends JacksonJsonParserBase<TvodAcquisitions> {
        // Available parsers
        private final ListParser<TvodAcquisition> mTvodAcquisitionListParser;

        /**
         * Creates a new {@link com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition.TvodAcquisitions.Parser}
         * instance.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // One TvodAcquisition.Parser is built with the same mapper and reused for every
            // element of every list this parser reads.
            mTvodAcquisitionListParser = ListParser.newParser(new TvodAcquisition.Parser(mapper));
        }

        @Nonnull
        @Override
        public TvodAcquisitions parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parseInternal throws.
            final Object trace = proxy.beginTrace("TvodAcquisitions:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public TvodAcquisitions parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("TvodAcquisitions:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private TvodAcquisitions parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // This sits outside the per-field try, so a non-object node reaches the caller as an
            // exception instead of a logged field failure.
            JsonParsingUtils.throwIfNotObject(node, "TvodAcquisitions");
            final Builder builder = new Builder();
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode value = node.get(fieldName);
                // Only JsonContractException is caught; if "offers" fails, builder.offers keeps
                // its earlier value, usually null, and the parse still returns a result.
                try {
                    switch (fieldName) {
                        case "offers": {
                            builder.offers = value.isNull() ? null : mTvodAcquisitionListParser.parse(value);
                            break;
                        }
                        // Unknown keys are ignored; the tree is already fully read, so nothing
                        // needs skipping.
                        default: {
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing TvodAcquisitions so we may drop this from "
                            + "the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private TvodAcquisitions parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Requires the current token to be START_OBJECT before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each branch must leave the parser on the last token of its value so that nextToken
            // reaches the next field name or the end of the object.
            for (JsonToken token = parser.nextToken();
                 JsonValidator.isInsideObject(token);
                 token = parser.nextToken()) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = parser.getCurrentName();
                        // Moves onto the value; for "offers" this is normally START_ARRAY, or
                        // VALUE_NULL for an explicit null.
                        parser.nextToken();
                        final JsonToken currentToken = parser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "offers": {
                                    // Example: {"offers": null} leaves offers absent, while
                                    // {"offers": [{"rank": 1}]} passes the array to the list
                                    // parser and yields a present list.
                                    builder.offers = currentToken == JsonToken.VALUE_NULL ? null : mTvodAcquisitionListParser.parse(parser);
                                    break;
                                }
                                default: {
                                    // Skips an unknown nested object or array in one step; on a
                                    // scalar value this does nothing.
                                    parser.skipChildren();
                                    break;
                                }
                            }
                        } catch (final JsonContractException e) {
                            // After a failed list parse, this skips the value only if the parser
                            // still sits on the token that opens it; the failure is then reported
                            // and the loop moves on.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(e, fieldName
                                    + " failed to parse when parsing TvodAcquisitions so we may drop this from "
                                    + "the response (if field was required). Will try to continue parsing.");
                        }
                        // Tokens other than FIELD_NAME are ignored by the outer switch.
                        break;
                }
            }
            return builder.build();
        }
    }
}
