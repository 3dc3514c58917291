/*
 * Models a streaming option that pairs an optional asin string with a required DisplayTreatments
 * value, and parses it from JSON. The Parser builds its own DisplayTreatments.Parser from the same
 * ObjectMapper and hands the nested value to it on both the JsonNode tree path and the streaming
 * JsonParser path. Each path traces its work, fills a Builder, checks that displayTreatments was
 * set, then builds. The private constructor turns a null asin into an absent Optional and rejects
 * a null displayTreatments.
 */
package com.amazon.atv.title.v1.fragment.playback.v2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Streaming Option corresponding to video asin and required Display Treatment.
 */
public class StreamingOption {
    @Nonnull
    public final Optional<String> asin;

    /**
     * Never null once built; a missing, null or swallowed-on-failure "displayTreatments" prevents
     * construction.
     */
    @Nonnull
    public final DisplayTreatments displayTreatments;

    private StreamingOption(@Nonnull final StreamingOption.Builder builder) {
        asin = Optional.fromNullable(builder.asin);
        // Guava throws NullPointerException with this message for a null builder value, so no
        // StreamingOption lacks displayTreatments.
        displayTreatments = Preconditions.checkNotNull(builder.displayTreatments,
            "Unexpected null field: displayTreatments");
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof StreamingOption)) {
            return false;
        }

        final StreamingOption casted = (StreamingOption) other;
        return Objects.equal(asin, casted.asin)
            && Objects.equal(displayTreatments, casted.displayTreatments);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(asin, displayTreatments);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("asin", asin)
            .add("displayTreatments", displayTreatments)
            .toString();
    }
    

    public static class Parser extends JacksonJsonParserBase<StreamingOption> {
        private final DisplayTreatments.Parser mDisplayTreatmentsParser;
        private final SimpleParsers.StringParser mbasicStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The nested parser shares this parser's ObjectMapper and lives as long as this
            // Parser, serving every object it parses.
            mDisplayTreatmentsParser = new DisplayTreatments.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public StreamingOption parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            // The finally below calls endTrace with this token on every exit, including thrown
            // exceptions.
            Object beginTask = instance.beginTrace("StreamingOption:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                instance.endTrace(beginTask);
            }
        }

        @Override
        @Nonnull
        public StreamingOption parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            Object beginTask = instance.beginTrace("StreamingOption:Parse");
            try {
                return parseInternal(parser);
            } finally {
                instance.endTrace(beginTask);

            }
        }

        @Nonnull
        private StreamingOption parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "StreamingOption");

            final Builder builder = new Builder();

            // Keys are taken in the tree's order; only "asin" and "displayTreatments" are read,
            // and all others fall through the empty default.
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = node.get(fieldName);

                try {
                    switch (fieldName) {
                    case "asin":
                        builder.asin = fieldNode.isNull() ? null : mbasicStringParser.parse(fieldNode);
                        break;
                    case "displayTreatments":
                        // A JSON null skips the nested parser and leaves the field null, which the
                        // required check after the loop then catches.
                        builder.displayTreatments =
                            fieldNode.isNull() ? null : mDisplayTreatmentsParser.parse(fieldNode);
                        break;
                    default:
                    }
                } catch (final JsonContractException ex) {
                    // A JsonContractException from one field, such as one raised by the nested
                    // displayTreatments parser, is reported and swallowed, leaving that field
                    // unchanged so later keys still get parsed.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " "
                                                              + "failed to parse when parsing StreamingOption so we "
                                                              + "may drop this from the response (if field was "
                                                              + "required). Will try to continue parsing.");
                }
            }

            // Checked only after all keys are seen, since displayTreatments may come before or
            // after asin; e.g. {"asin":"A"} reaches here with the field still null.
            JsonParsingUtils.checkNotNull(builder.displayTreatments, this, "displayTreatments");

            return builder.build();
        }

        @Nonnull
        private StreamingOption parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Requires the caller to have positioned the parser on START_OBJECT before calling.
            JsonValidator.checkEqual(
                JsonToken.START_OBJECT,
                parser.getCurrentToken(),
                parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Tokens other than field names are passed over; values are consumed inside the
                // switch, so the next iteration normally lands on the next field name or the
                // object's end.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                
                // Advances from the key to its value so each delegate parser starts on the value's
                // first token.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                    case "asin":
                        builder.asin = nextToken == JsonToken.VALUE_NULL
                            ? null
                            : mbasicStringParser.parse(parser);
                        break;
                    case "displayTreatments":
                        // The nested parser reads from the same stream starting at the value's
                        // first token, so where it leaves the parser decides where this loop
                        // resumes.
                        builder.displayTreatments = nextToken == JsonToken.VALUE_NULL
                            ? null
                            : mDisplayTreatmentsParser.parse(parser);
                        break;
                    default:
                        // Unknown object or array values are skipped to their matching end token;
                        // scalar values need no skipping.
                        parser.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // After a failure, if the parser is still on an opening token, the whole value
                    // is skipped so its inner tokens are not read as fields of this option.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " "
                                                              + "failed to parse when parsing StreamingOption so we "
                                                              + "may drop this from the response (if field was "
                                                              + "required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.displayTreatments, this, "displayTreatments");

            return builder.build();
        }
    }
    
    /**
     * Fields are public so both parseInternal methods assign them directly; build reads them at
     * call time.
     */
    public static class Builder {
        @Nullable
        public String asin;

        @Nullable
        public DisplayTreatments displayTreatments;

        public StreamingOption build() {
            return new StreamingOption(this);
        }
    }
}
