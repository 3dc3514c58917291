/*
 * Holds one rating that cannot be selected plus an optional reason, and reads it from JSON. Parser
 * accepts either a parsed JsonNode tree or a streaming JsonParser. Both paths fill a Builder field
 * by field and treat an explicit JSON null like a missing key, then require rating before build().
 * Each public parse call is wrapped in a trace that is opened and closed through
 * ServiceTypesProxy.
 */
package com.amazon.atv.parentalcontrols;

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

/**
 * A rating that cannot be chosen in the international parental controls settings, with the reason why when the service gives one.
 */
public class UnavailableRating {
    /**
     * Never null once built, because the constructor rejects a null rating.
     */
    public final String rating;
    /**
     * Absent when the key was missing, null, or failed to parse.
     */
    public final Optional<String> reason;

    /**
     * Private, so only Builder.build() creates instances; a null rating throws
     * NullPointerException with the field name in the message.
     */
    private UnavailableRating(@Nonnull final Builder builder) {
        this.rating = Preconditions.checkNotNull(builder.rating, "Unexpected null field: rating");
        this.reason = Optional.fromNullable(builder.reason);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UnavailableRating)) {
            return false;
        }
        final UnavailableRating other = (UnavailableRating) obj;
        // Optional fields compare by presence and value: absent equals absent, and present values
        // compare with equals.
        return Objects.equal(this.rating, other.rating) && Objects.equal(this.reason, other.reason);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.rating, this.reason);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("rating", this.rating)
                .add("reason", this.reason)
                .toString();
    }

    /**
     * Fields are public and read only at build(), so one builder can produce several instances,
     * each reflecting the values set at that moment.
     */
    public static class Builder {
        public String rating;
        public String reason;

        @Nonnull
        public UnavailableRating build() {
            return new UnavailableRating(this);
        }
    }

    /**
     * Reads a UnavailableRating from a tree or a stream. Unknown keys are ignored; a field that breaks its
     * contract is reported and left unset, and a required field left unset fails the parse.
     */
    public static class Parser extends JacksonJsonParserBase<UnavailableRating> {
        private final SimpleParsers.StringParser mRatingParser;
        private final SimpleParsers.StringParser mReasonParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mRatingParser = SimpleParsers.StringParser.INSTANCE;
            mReasonParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public UnavailableRating parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("UnavailableRating:ParseTree");
            // The finally block closes the trace even when parsing throws, so each beginTrace is
            // paired with an endTrace.
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public UnavailableRating parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("UnavailableRating:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * Rejects a non-object root, then visits every key of the node; each child is a separate
         * node, so nothing needs skipping. A contract failure on one key is reported, and the loop
         * moves on with that field left unset. Example: {"rating":"R","reason":null,"x":[1]}
         * yields rating R with reason absent, and x is ignored.
         */
        @Nonnull
        private UnavailableRating parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "UnavailableRating");
            final UnavailableRating.Builder builder = new UnavailableRating.Builder();
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "rating":
                            builder.rating = childNode.isNull() ? null : mRatingParser.parse(childNode);
                            break;
                        case "reason":
                            builder.reason = childNode.isNull() ? null : mReasonParser.parse(childNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Logged through the proxy instead of thrown, so one bad optional field does
                    // not lose the whole object; a bad rating still fails at the required check.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing UnavailableRating so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.rating, this, "rating");
            return builder.build();
        }

        /**
         * The caller must leave the stream on the object's START_OBJECT token. The loop then reads
         * key and value pairs until isInsideObject returns false for the next token. A repeated
         * key overwrites the earlier value, and a later null clears it.
         */
        @Nonnull
        private UnavailableRating parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final UnavailableRating.Builder builder = new UnavailableRating.Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only FIELD_NAME tokens start a pair; anything else is passed over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the value so that the null test and the field parser both start at
                // it.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "rating":
                            builder.rating = currentToken == JsonToken.VALUE_NULL ? null : mRatingParser.parse(parser);
                            break;
                        case "reason":
                            builder.reason = currentToken == JsonToken.VALUE_NULL ? null : mReasonParser.parse(parser);
                            break;
                        default:
                            // Skips an object or array value in one step, so its inner keys are
                            // not read by this loop as keys of UnavailableRating; for a scalar
                            // value this does nothing.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Passes over whatever container the failed parser left unread before the loop
                    // advances to the next key.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing UnavailableRating so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.rating, this, "rating");
            return builder.build();
        }
    }
}
