/*
 * Parses one JSON object describing a TVOD acquisition into an immutable value with an optional
 * offer type, optional offer metadata and optional rank. The nested Parser accepts either a
 * Jackson tree node or a streaming JsonParser. Both paths fill a mutable Builder field by field
 * and then call build, which wraps each field with Optional.fromNullable. A missing key or a JSON
 * null therefore ends up absent, and so does a value whose parse throws JsonContractException,
 * unless the same key was read successfully earlier. Unknown keys are ignored. Offer metadata is
 * handed to TvodOfferMetadata.Parser, built from the same ObjectMapper, and each public parse call
 * is wrapped in a ServiceTypesProxy trace.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.acquisitions.TvodOfferType;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances come only from Builder.build because the constructor is private, and every field is a
 * non-null Optional.
 */
public class TvodAcquisition {

    @Nonnull
    public final Optional<TvodOfferType> tvodOfferType;

    @Nonnull
    public final Optional<TvodOfferMetadata> tvodOfferMetadata;

    @Nonnull
    public final Optional<Integer> rank;

    /**
     * Copies the builder's field references at build time, so reassigning builder fields
     * afterwards does not change an instance that was already built.
     */
    private TvodAcquisition(final Builder builder) {
        tvodOfferType = Optional.fromNullable(builder.tvodOfferType);
        tvodOfferMetadata = Optional.fromNullable(builder.tvodOfferMetadata);
        rank = Optional.fromNullable(builder.rank);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TvodAcquisition)) {
            return false;
        }
        final TvodAcquisition other = (TvodAcquisition) o;
        // Guava Optional equality compares the contained values, so two instances with the same
        // field both absent compare equal on that field.
        return Objects.equal(tvodOfferType, other.tvodOfferType)
                && Objects.equal(tvodOfferMetadata, other.tvodOfferMetadata)
                && Objects.equal(rank, other.rank);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hashCode(tvodOfferType, tvodOfferMetadata, rank);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("tvodOfferType", tvodOfferType)
                .add("tvodOfferMetadata", tvodOfferMetadata)
                .add("rank", rank)
                .toString();
    }

    /**
     * Builder for {@link TvodAcquisition}.
     */
    public static class Builder {
        /**
         * A null here becomes absent in the built value; build can be called more than once, and
         * each call returns a new instance with the current values.
         */
        public TvodOfferType tvodOfferType;
        public TvodOfferMetadata tvodOfferMetadata;
        public Integer rank;

        public TvodAcquisition build() {
            return new TvodAcquisition(this);
        }
    }

    /**
     * Parser for {@link TvodAcquisition}.
     */
    public static class Parser extends JacksonJsonParserBase<TvodAcquisition> {
        // Available parsers
        private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final EnumParser<TvodOfferType> mTvodOfferTypeParser = EnumParser.newParser(TvodOfferType.class);
        /**
         * Created in the constructor because it needs the ObjectMapper, unlike the integer and
         * enum parsers above.
         */
        private final TvodOfferMetadata.Parser mTvodOfferMetadataParser;

        /**
         * Creates a new {@link com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition.TvodAcquisition.Parser}
         * instance.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mTvodOfferMetadataParser = new TvodOfferMetadata.Parser(mapper);
        }

        @Nonnull
        @Override
        public TvodAcquisition parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parseInternal throws, so no trace is left
            // open on a failed parse.
            final Object trace = proxy.beginTrace("TvodAcquisition:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public TvodAcquisition parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The caller must have the parser positioned on the object's START_OBJECT token, as
            // parseInternal checks before reading any field.
            final Object trace = proxy.beginTrace("TvodAcquisition:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private TvodAcquisition parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // This sits outside the per-field try, so whatever it throws goes to the caller rather
            // than being logged and skipped.
            JsonParsingUtils.throwIfNotObject(node, "TvodAcquisition");
            final Builder builder = new Builder();
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode value = node.get(fieldName);
                // Catching per field means one bad field is reported and left unset while the
                // remaining keys still parse; IOException is not caught and ends the whole parse.
                try {
                    switch (fieldName) {
                        case "tvodOfferType": {
                            // JSON null is mapped to null here instead of being passed to the enum
                            // parser, so the built value has tvodOfferType absent.
                            builder.tvodOfferType = value.isNull() ? null : mTvodOfferTypeParser.parse(value);
                            break;
                        }
                        case "tvodOfferMetadata": {
                            builder.tvodOfferMetadata = value.isNull() ? null : mTvodOfferMetadataParser.parse(value);
                            break;
                        }
                        case "rank": {
                            builder.rank = value.isNull() ? null : mIntegerParser.parse(value);
                            break;
                        }
                        // Unknown keys need no skipping here because the tree has already been
                        // read in full.
                        default: {
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing TvodAcquisition so we may drop this from "
                            + "the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private TvodAcquisition parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Requires the current token to be START_OBJECT before the loop reads the first field
            // name.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // The loop relies on each branch leaving the parser on the last token of its value, so
            // the next nextToken lands on the next FIELD_NAME or on the token that ends the
            // object.
            for (JsonToken token = parser.nextToken();
                 JsonValidator.isInsideObject(token);
                 token = parser.nextToken()) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = parser.getCurrentName();
                        // Advances from the field name to the value's first token, for example
                        // VALUE_NULL, VALUE_NUMBER_INT or START_OBJECT.
                        parser.nextToken();
                        final JsonToken currentToken = parser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "tvodOfferType": {
                                    builder.tvodOfferType = currentToken == JsonToken.VALUE_NULL ? null : mTvodOfferTypeParser.parse(parser);
                                    break;
                                }
                                case "tvodOfferMetadata": {
                                    builder.tvodOfferMetadata = currentToken == JsonToken.VALUE_NULL ? null : mTvodOfferMetadataParser.parse(parser);
                                    break;
                                }
                                case "rank": {
                                    // Example: {"rank": null} gives VALUE_NULL, builder.rank stays
                                    // null, and the result has rank absent; {"rank": 3} gives rank
                                    // present with 3.
                                    builder.rank = currentToken == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(parser);
                                    break;
                                }
                                default: {
                                    // For an unknown key, skipChildren jumps over a whole nested
                                    // object or array and does nothing on a scalar. With {"extra":
                                    // {"a": 1}, "rank": 2}, the loop next lands on "rank".
                                    parser.skipChildren();
                                    break;
                                }
                            }
                        } catch (final JsonContractException e) {
                            // skipChildren moves past the value only when the current token opens
                            // an object or array, which keeps the outer loop aligned before the
                            // failure is reported and parsing continues.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(e, fieldName
                                    + " failed to parse when parsing TvodAcquisition so we may drop this from "
                                    + "the response (if field was required). Will try to continue parsing.");
                        }
                        // Tokens other than FIELD_NAME fall through the outer switch and are
                        // ignored.
                        break;
                }
            }
            return builder.build();
        }
    }
}
