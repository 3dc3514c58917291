/*
 * Describes a timing model as a required time type plus an optional reference time, and parses it
 * from JSON. The Parser reads the type with an enum parser over TimeType and the reference time
 * with the shared date parser. It works from either a JsonNode tree or a streaming JsonParser,
 * each wrapped in a ServiceTypesProxy trace. Field failures are reported and skipped and only the
 * type is required; the Builder's build() yields an immutable value in which a missing reference
 * time becomes Optional.absent().
 */
package com.amazon.avod.xray;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Defines a model for a TimingModel.
 */
public class TimingModel {
    /**
     * Absent when the JSON omitted referenceTime, set it to null or held a value the date parser
     * rejected.
     */
    public final Optional<Date> referenceTime;

    public final TimeType type;

    private TimingModel(Builder builder) {
        // fromNullable keeps referenceTime optional, while type must be set or Guava's check
        // throws NullPointerException.
        referenceTime = Optional.fromNullable(builder.referenceTime);
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof TimingModel)) {
            return false;
        }

        TimingModel rhs = (TimingModel)other;
        // Compares both fields, matching hashCode; an absent reference time equals only another
        // absent one.
        return Objects.equal(referenceTime, rhs.referenceTime)
            && Objects.equal(type, rhs.type)
            ;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(referenceTime, type);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("referenceTime", referenceTime)
                .add("type", type)
                .toString();
    }

    /**
     * Mutable holder for the fields of a TimingModel.
     */
    public static class Builder {
        /**
         * Left null when no reference time was parsed; the constructor then stores
         * Optional.absent().
         */
        public Date referenceTime;
        public TimeType type;
        public Builder() {}

        /**
         * Throws NullPointerException when type is still null.
         */
        public TimingModel build() {
            return new TimingModel(this);
        }
    }

    /**
     * Parser for the TimingModel model.
     */
    public static class Parser extends JacksonJsonParserBase<TimingModel> {
        /**
         * Both parsers are fixed at construction and reused for every parse; the date parser is a
         * shared singleton.
         */
        private final SimpleParsers.DateParser mTimestampParser;
        private final EnumParser<TimeType> mTimeTypeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTimestampParser = SimpleParsers.DateParser.INSTANCE;
            mTimeTypeParser = EnumParser.newParser(TimeType.class);
        }

        @Override
        @Nonnull
        public TimingModel parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The finally block closes the trace whether parseInternal returns or throws.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTrace = serviceTypesProxy
                    .beginTrace("TimingModel:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy
                        .endTrace(parseTrace);
            }
        }

        @Override
        @Nonnull
        public TimingModel parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            // Streaming counterpart; the caller must leave the parser on this object's
            // START_OBJECT token.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTrace = serviceTypesProxy
                    .beginTrace("TimingModel:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy
                        .endTrace(parseTrace);
            }
        }

        @Nonnull
        private TimingModel parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Guards that the node is a JSON object before its field names are walked.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TimingModel");
            final Builder builder = new Builder();

            final Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);

                try {
                    switch(fieldName) {
                        case "referenceTime":
                            // A null or unparseable reference time is tolerated: it stays null and
                            // ends up absent.
                            builder.referenceTime = fieldValue.isNull() ? null
                                    : mTimestampParser.parse(fieldValue);
                            break;
                        case "type":
                            // A null type leaves the builder's type null, which the check below
                            // reports.
                            builder.type = fieldValue.isNull() ? null
                                    : mTimeTypeParser.parse(fieldValue);
                            break;
                        // Unknown fields are ignored; a tree needs no skipping.
                        default:
                            // Don't consider this an error, just continue
                    }
                } catch (JsonContractException e) {
                    // Reports the failing field and continues, so a bad referenceTime does not
                    // stop type from being read.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing TimingModel so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // The only required field; an object carrying just referenceTime reaches here with
            // type null.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }

        @Nonnull
        private TimingModel parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the current token must be START_OBJECT; the loop reads tokens while
            // JsonValidator says the object is still open.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                // Only FIELD_NAME tokens begin a field; other tokens are passed over.
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Steps onto the value so that the null test and the parsers start at the value
                // token.
                jsonParser.nextToken();
                final JsonToken fieldValueToken = jsonParser.getCurrentToken();

                try {
                    switch(fieldName) {
                        case "referenceTime":
                            // The VALUE_NULL check keeps the date parser from ever seeing a null
                            // token.
                            builder.referenceTime = fieldValueToken == JsonToken.VALUE_NULL ? null
                                    : mTimestampParser.parse(jsonParser);
                            break;
                        case "type":
                            builder.type = fieldValueToken == JsonToken.VALUE_NULL ? null
                                    : mTimeTypeParser.parse(jsonParser);
                            break;
                        default:
                            // Skips an unknown nested object or array whole so its inner names are
                            // not read as fields of this model.
                            jsonParser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // Duplicate keys are applied in stream order; a later failing value leaves the
                    // earlier one in place.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing TimingModel so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // Same required check as the tree path.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }

    }
}
