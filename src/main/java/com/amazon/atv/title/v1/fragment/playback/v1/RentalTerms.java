/*
 * Turns a JSON object describing rental terms into an immutable RentalTerms value, either from a
 * Jackson tree node or from a streaming JsonParser. Both parse paths fill a mutable Builder one
 * field at a time and then call build, which wraps the nullable builder fields in Guava Optionals.
 * A JsonContractException from one field is logged through ServiceTypesProxy and parsing goes on
 * with the next field, so a bad field keeps its default instead of failing the whole object. Each
 * public parse call runs inside a profiler trace that is ended in a finally block.
 */
package com.amazon.atv.title.v1.fragment.playback.v1;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Immutable holder whose fields are set once, in the private constructor, from a Builder. The
 * equals, hashCode and toString methods cover the same three fields, so instances compare and hash
 * by value.
 */
public class RentalTerms {
    /**
     * Absent when the JSON leaves out timeRemaining or gives it as null; otherwise it holds the
     * value returned by the nested ExpirationTimestamp parser.
     */
    public final Optional<ExpirationTimestamp> timeRemaining;
    /**
     * Primitive, so it cannot record absence: it is false both when the key is missing and when a
     * null value was rejected and logged during parsing.
     */
    public final boolean isStarted;
    /**
     * Absent for a missing or null watchWindowMillis; for a number such as 5000 it holds the Long
     * produced by the long parser.
     */
    public final Optional<Long> watchWindowMillis;

    /**
     * Optional.fromNullable turns each null builder field into Optional.absent(), which lets
     * callers tell a missing value from a present one.
     */
    private RentalTerms(Builder builder) {
        this.timeRemaining = Optional.fromNullable(builder.timeRemaining);
        this.isStarted = builder.isStarted;
        this.watchWindowMillis = Optional.fromNullable(builder.watchWindowMillis);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RentalTerms)) {
            return false;
        }
        final RentalTerms other = (RentalTerms) obj;
        // Optionals compare by presence and contents, and isStarted is boxed for Objects.equal, so
        // two instances parsed from equivalent JSON are equal.
        return Objects.equal(this.timeRemaining, other.timeRemaining)
                 && Objects.equal(this.isStarted, other.isStarted)
                 && Objects.equal(this.watchWindowMillis, other.watchWindowMillis)
                ;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps the equals/hashCode contract
        // when instances are used in sets or as map keys.
        return Objects.hashCode(timeRemaining, isStarted, watchWindowMillis);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timeRemaining", timeRemaining)
                .add("isStarted", isStarted)
                .add("watchWindowMillis", watchWindowMillis)
                .toString();
    }

    // ================================ Builder class =====================================
    public static class Builder {
        /**
         * Public fields with no checks, left null or false until a parser assigns them. An
         * untouched Builder builds an instance with both Optionals absent and isStarted false.
         */
        public ExpirationTimestamp timeRemaining;
        public boolean isStarted;
        public Long watchWindowMillis;

        /**
         * Reads the builder's fields at the moment of the call, so calling build again after
         * changing a field gives a separate instance.
         */
        public RentalTerms build() {
            return new RentalTerms(this);
        }
    }

    // ================================ Parser class =====================================
    public static class Parser extends JacksonJsonParserBase<RentalTerms> {

        /**
         * Built with the same ObjectMapper and reused for every timeRemaining value this parser
         * meets; the long parser is a shared singleton instance.
         */
        private final ExpirationTimestamp.Parser mExpirationTimestampParser;
        private final SimpleParsers.LongParser mLongParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mExpirationTimestampParser = new ExpirationTimestamp.Parser(mapper);
            mLongParser = SimpleParsers.LongParser.INSTANCE;
        }

        @Override
        public @Nonnull RentalTerms parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy _profiler = ServiceTypesProxy.getInstance();
            // The token from beginTrace identifies this trace and must be handed back to endTrace;
            // the finally block ends the trace even when parsing throws.
            final Object _timerToken = _profiler.beginTrace("RentalTerms:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                _profiler.endTrace(_timerToken);
            }
        }

        @Override
        public @Nonnull RentalTerms parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy _profiler = ServiceTypesProxy.getInstance();
            final Object _timerToken = _profiler.beginTrace("RentalTerms:Parse");
            try {
                return parseInternal(parser);
            } finally {
                _profiler.endTrace(_timerToken);
            }
        }

        private @Nonnull RentalTerms parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a node that is not an object before any field is read. This check sits
            // outside the per-field try block, so its JsonContractException reaches the caller
            // instead of being logged.
            JsonParsingUtils.throwIfNotObject(node, "RentalTerms");
            final Builder builder = new Builder();

            // Visits each field name of the object node. A name that matches no case below is
            // ignored, because this switch has no default branch.
            for(final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldPropertyName = it.next();
                final JsonNode fieldValueNode = node.get(fieldPropertyName);
                try {
                    switch(fieldPropertyName) {
                        case "timeRemaining": {
                            builder.timeRemaining = fieldValueNode.isNull() ? null
                                        : mExpirationTimestampParser.parse(fieldValueNode);
                            break;
                                }

                        case "watchWindowMillis": {
                            builder.watchWindowMillis = fieldValueNode.isNull() ? null
                                        : mLongParser.parse(fieldValueNode);
                            break;
                                }

                        case "isStarted":
                            // A null isStarted is reported as a contract violation instead of
                            // being stored. The caught exception leaves isStarted at false, or at
                            // whatever value an earlier assignment gave it.
                            if (fieldValueNode.isNull()) { throw new JsonContractException("primitive field isStarted can't be null"); }
                            builder.isStarted = SimpleParsers.parsePrimitiveBoolean(fieldValueNode);
                            break;

                    }
                } catch(final JsonContractException ex) {
                    // Only JsonContractException is caught here, one field at a time: it is logged
                    // and the loop moves on, while an IOException still ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldPropertyName
                            +" failed to parse when parsing RentalTerms so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // Fields that were never seen, or whose parse failed, keep the builder defaults; for
            // example {"isStarted": null} builds isStarted false with both Optionals absent.
            return builder.build();
        }

        private @Nonnull RentalTerms parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Checks that START_OBJECT is at the current token pointed by the parser (without advancing the parser)
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Loops through the object's fields, skipping the children of unknown ones
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                // Only a FIELD_NAME token starts a field; any other token reached at this point is
                // passed over.
                if(parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                // Kept for the switch and for the log message in the catch block.
                final String fieldPropertyName = parser.getCurrentName();
                // Advances the parser past the field name - to the start of the field value
                parser.nextToken();
                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    switch(fieldPropertyName) {
                        case "timeRemaining": {
                            // The value token is checked for VALUE_NULL before the nested parser
                            // is called, so a null never reaches that parser and is stored as
                            // absent.
                            builder.timeRemaining = fieldValueToken == JsonToken.VALUE_NULL ? null
                                        : mExpirationTimestampParser.parse(parser);
                            break;
                                }

                        case "watchWindowMillis": {
                            builder.watchWindowMillis = fieldValueToken == JsonToken.VALUE_NULL ? null
                                        : mLongParser.parse(parser);
                            break;
                                }

                        case "isStarted":
                            if (fieldValueToken == JsonToken.VALUE_NULL) { throw new JsonContractException("primitive field isStarted can't be null"); }
                            builder.isStarted = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;

                        // Unknown keys are skipped whole: for an object or array value,
                        // skipChildren jumps to the closing token, so the next nextToken lands on
                        // the following field; for a scalar it does nothing.
                        default:
                            // For unknown properties, we skip any potential children
                            parser.skipChildren();
                            break;
                    }
                } catch(final JsonContractException ex) {
                    // After a failed value, skipChildren moves past any remaining structure if the
                    // parser still stands on the value's start token, so the next nextToken
                    // carries on at this object's level.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldPropertyName
                            +" failed to parse when parsing RentalTerms so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // A later duplicate key overwrites the earlier value in the builder, because each case
            // assigns without condition.
            return builder.build();
        }
    }
}
