/*
 * Models a JSON object with a required boolean, showOnPlayStart, and an optional long,
 * sourceTimeLastShow, and parses it from either a streaming JsonParser or a JsonNode tree. Each
 * path fills a Builder through a matching parseHelper overload, reports fields that throw
 * JsonContractException to ServiceTypesProxy and carries on, then checks only showOnPlayStart
 * before calling build(). The constructor requires showOnPlayStart to be non-null and wraps
 * sourceTimeLastShow in a Guava Optional, so a missing or null time becomes absent instead of an
 * error. Each public parse call runs inside a begin/end trace.
 */
package com.amazon.pv.liveexplore;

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
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type with a required flag and an optional time; both take part in equals, hashCode and
 * toString.
 */
public class TimedNotification  {
    /** Whether or not this notification shall be displayed when the play session starts*/
    @Nonnull
    public final Boolean showOnPlayStart;

    /**
     * Absent when the key is missing, null or failed to parse; a present value is whatever Long
     * the JSON gave, with no range check in this class.
     */
    @Nonnull
    public final Optional<Long> sourceTimeLastShow;

    private TimedNotification(@Nonnull Builder builder) {
        // The two fields are handled differently: a null showOnPlayStart throws
        // NullPointerException here, while a null sourceTimeLastShow becomes Optional.absent().
        this.showOnPlayStart = Preconditions.checkNotNull(builder.showOnPlayStart, "Unexpected null field: showOnPlayStart");
        this.sourceTimeLastShow = Optional.fromNullable(builder.sourceTimeLastShow);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TimedNotification)) {
            return false;
        }
        TimedNotification other = (TimedNotification) o;
        // Boxed Boolean and Optional<Long> are compared by value, so two notifications parsed from
        // identical JSON are equal.
        return Objects.equal(this.showOnPlayStart, other.showOnPlayStart) &&
               Objects.equal(this.sourceTimeLastShow, other.sourceTimeLastShow);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.showOnPlayStart, this.sourceTimeLastShow);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("showOnPlayStart", this.showOnPlayStart)
            .add("sourceTimeLastShow", this.sourceTimeLastShow).toString();
    }

    /**
     * showOnPlayStart must be set before build(); sourceTimeLastShow may stay null.
     */
    @NotThreadSafe
    public static class Builder {
        /** Whether or not this notification shall be displayed when the play session starts*/
        @Nullable
        public Boolean showOnPlayStart;

        @Nullable
        public Long sourceTimeLastShow;

        public TimedNotification build() {
            return new TimedNotification(this);
        }
    }

    /** Parser/converter for JSON to TimedNotification. */
    public static class Parser extends JacksonJsonParserBase<TimedNotification> {

        /**
         * Both scalar parsers are the shared INSTANCE objects, set once in the constructor and
         * never replaced.
         */
        @Nonnull
        private final SimpleParsers.BooleanParser mBooleanParser;

        @Nonnull
        private final SimpleParsers.LongParser mLongParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            this.mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            this.mLongParser = SimpleParsers.LongParser.INSTANCE;
        }

        /** Note: we'll only update the builder when the parsing succeeded
          * (i.e. when no JsonContractException was thrown). */
        private void parseHelper(@Nonnull final Builder builder, @Nonnull final String fieldName,
                                 @Nonnull final JsonNode node) throws JsonContractException, IOException {

            switch (fieldName) {
                case "showOnPlayStart":
                // Tree mode: a JSON null stores null, which later fails the required check; any
                // other node goes to BooleanParser, which may throw JsonContractException before
                // assigning.
                builder.showOnPlayStart = node.isNull() ? null : mBooleanParser.parse(node);
                break;
                case "sourceTimeLastShow":
                // A null here only makes the Optional absent; a value BooleanParser or LongParser
                // rejects is reported by the caller and leaves the field unchanged.
                builder.sourceTimeLastShow = node.isNull() ? null : mLongParser.parse(node);
                break;

            default:
                // Unknown fields are not an error.
                break;
            }
        }

        /** Note: we'll only update the builder when the parsing succeeded
          * (i.e. when no JsonContractException was thrown). */
        private void parseHelper(@Nonnull final Builder builder, @Nonnull final String fieldName,
                                 @Nonnull final JsonParser parser) throws JsonContractException, IOException {

            // The caller has already advanced onto the value, so this token is the value, for
            // example VALUE_NULL or VALUE_TRUE.
            final JsonToken currentToken = parser.getCurrentToken();
            switch (fieldName) {
                case "showOnPlayStart":
                // A repeated key overwrites the earlier value, and a later null clears an earlier
                // true or false.
                builder.showOnPlayStart = currentToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                break;
                case "sourceTimeLastShow":
                // Treated like the boolean, but a null here is allowed and just yields an absent
                // Optional after build.
                builder.sourceTimeLastShow = currentToken == JsonToken.VALUE_NULL ? null : mLongParser.parse(parser);
                break;

            default:
                // Unknown fields are not an error; skip over their value.
                parser.skipChildren();
                break;
            }
        }

        @Nonnull
        @Override
        public TimedNotification parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace in the finally block receives this handle, so the trace is closed even when
            // parsing throws.
            Object result = serviceTypesProxy.beginTrace("TimedNotification:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(result);
            }
        }

        @Nonnull
        private TimedNotification parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // Expect to be positioned at the start of an object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Parse through each field
            while (true) {
                // Reads tokens until isInsideObject rejects one; only FIELD_NAME tokens lead to a
                // parseHelper call.
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Advances from the key to its value; parseHelper expects to start on the
                    // value token.
                    parser.nextToken();
                    try {
                        parseHelper(builder, fieldName, parser);
                    } catch (JsonContractException ex) {
                        // Only JsonContractException is caught, so a malformed field is dropped
                        // while IOException and JsonParseException still end the parse.
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing TimedNotification so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Only showOnPlayStart is checked: {"sourceTimeLastShow": 42} reaches this point with
            // showOnPlayStart null, while {"showOnPlayStart": false} passes and builds with
            // sourceTimeLastShow absent.
            JsonParsingUtils.checkNotNull(builder.showOnPlayStart, this, "showOnPlayStart");

            return builder.build();
        }

        @Nonnull
        @Override
        public TimedNotification parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object result = serviceTypesProxy.beginTrace("TimedNotification:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(result);
            }
        }

        @Nonnull
        private TimedNotification parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // A node that is not an object is rejected before a Builder is made.
            JsonParsingUtils.throwIfNotObject(node, "TimedNotification");
            final Builder builder = new Builder();
            // Each key is read once from the tree, so the streaming path's question of repeated
            // keys does not come up here.
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode child = node.get(fieldName);
                try {
                    parseHelper(builder, fieldName, child);
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing TimedNotification so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The same required check as the streaming path, run before build() so that a missing
            // flag does not reach the constructor's NullPointerException.
            JsonParsingUtils.checkNotNull(builder.showOnPlayStart, this, "showOnPlayStart");
            return builder.build();
        }
    }

}
