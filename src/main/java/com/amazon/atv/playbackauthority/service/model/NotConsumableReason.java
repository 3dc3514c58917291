/*
 * Holds a reason that something cannot be consumed: a required message and type, plus an optional
 * downstream reason, built from JSON by the nested Parser. Each of the two Parser entry points
 * wraps the same field-by-field logic in a trace. One reads a Jackson tree node and the other a
 * streaming token parser. Both fill a mutable Builder, check the two required fields and then call
 * build(). The Builder is the only way to create an instance, and its constructor turns a null
 * downstream reason into an absent Optional while rejecting a null message or type.
 */
package com.amazon.atv.playbackauthority.service.model;

import com.amazon.atv.playbackauthority.service.NotConsumableReasonType;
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
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 *
 * Classname is NotConsumableReason
 */
public class NotConsumableReason {
    /**
     * Absent both when the JSON omits downstreamReason and when it sends an explicit null, so
     * callers cannot tell those two cases apart.
     */
    @Nonnull
    public final Optional<String> downstreamReason;

    @Nonnull
    public final String message;

    @Nonnull
    public final NotConsumableReasonType type;

    /**
     * Preconditions.checkNotNull throws NullPointerException with the given text if message or
     * type is still null, so even a Builder filled by hand cannot produce an instance missing a
     * required field.
     */
    private NotConsumableReason(@Nonnull final Builder builder) {
        downstreamReason = Optional.fromNullable(builder.downstreamReason);
        message = Preconditions.checkNotNull(builder.message, "Unexpected null field: message");
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
    }

    /**
     * A parser for the JSON format representing {@link NotConsumableReason}.
     */
    public static class Parser extends JacksonJsonParserBase<NotConsumableReason> {
        /**
         * Maps the JSON value of the type field onto NotConsumableReasonType constants; it is
         * created once per Parser and reused on every call.
         */
        private final EnumParser<NotConsumableReasonType> mNotConsumableReasonTypeParser = EnumParser.newParser(NotConsumableReasonType.class);

        /**
         * Both string fields read through the same shared StringParser instance, held under a
         * separate name per field.
         */
        private final SimpleParsers.StringParser mdownstreamReasonStringParser = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mmessageStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public NotConsumableReason parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parsing throws, so each beginTrace is
            // paired with an endTrace.
            final Object trace = serviceTypesProxy.beginTrace("NotConsumableReason:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public NotConsumableReason parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("NotConsumableReason:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private NotConsumableReason parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "NotConsumableReason");

            final Builder builder = new Builder();

            // Field names not matched by the switch fall through with no effect, so extra fields
            // in the input do not break parsing.
            for (final Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
                final String name = it.next();
                final JsonNode value = root.get(name);
                try {
                    switch (name) {
                        case "downstreamReason": {
                            // An explicit JSON null is stored as null instead of going to the
                            // string parser, which leaves downstreamReason absent in the result.
                            builder.downstreamReason = value.isNull() ? null : mdownstreamReasonStringParser.parse(value);
                            break;
                        }
                        case "message": {
                            builder.message = value.isNull() ? null : mmessageStringParser.parse(value);
                            break;
                        }
                        case "type": {
                            builder.type = value.isNull() ? null : mNotConsumableReasonTypeParser.parse(value);
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // A field whose value fails its contract is reported and left unset in the
                    // builder, and the loop moves on to the next field instead of failing the
                    // whole object.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing NotConsumableReason "
                            + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are checked only after every field has been visited, so a message or
            // type that was missing, null, or failed to parse above is caught here, before build()
            // reaches its own null checks.
            JsonParsingUtils.checkNotNull(builder.message, this, "message");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }

        @Nonnull
        private NotConsumableReason parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already sit on the object's start token; the loop below then reads
            // tokens until the object ends.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            for (JsonToken currentToken = jp.nextToken(); JsonValidator.isInsideObject(currentToken); currentToken = jp.nextToken()) {
                // Only field-name tokens start a field; any other token at this level is passed
                // over.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = jp.getCurrentName();
                // Advances from the name to its value, so the null test and the field parser both
                // see the value token.
                jp.nextToken();
                currentToken = jp.getCurrentToken();

                try {
                    switch (name) {
                        case "downstreamReason": {
                            // If downstreamReason appears more than once, the last value read
                            // wins, because each occurrence overwrites the builder field.
                            builder.downstreamReason = currentToken == JsonToken.VALUE_NULL ? null : mdownstreamReasonStringParser.parse(jp);
                            break;
                        }
                        case "message": {
                            builder.message = currentToken == JsonToken.VALUE_NULL ? null : mmessageStringParser.parse(jp);
                            break;
                        }
                        case "type": {
                            builder.type = currentToken == JsonToken.VALUE_NULL ? null : mNotConsumableReasonTypeParser.parse(jp);
                            break;
                        }
                        default: {
                            // Skips the whole value of an unknown field: for an object or array
                            // this moves past its nested tokens so the next nextToken lands on the
                            // following field, and for a scalar it does nothing.
                            jp.skipChildren();
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // When the failed value is still at the start of an object or array, its
                    // nested tokens are skipped so the loop stays aligned on this object's fields.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing NotConsumableReason "
                            + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.message, this, "message");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }
    }

    @Nonnull
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof NotConsumableReason)) {
            return false;
        }

        final NotConsumableReason that = (NotConsumableReason) other;

        // Objects.equal treats two nulls as equal, and downstreamReason compares as an Optional,
        // so two absent reasons match.
        return Objects.equal(downstreamReason, that.downstreamReason) && Objects.equal(message, that.message) && Objects.equal(type, that.type);
    }

    @Nonnull
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hashCode(downstreamReason, message, type);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("downstreamReason", downstreamReason).add("message", message).add("type", type).toString();
    }

    public static class Builder {
        /**
         * Public mutable fields that the parser sets directly; each build() call returns a new
         * instance from the current values, so one builder can be reused.
         */
        public String downstreamReason;
        public String message;
        public NotConsumableReasonType type;

        public NotConsumableReason build() {
            return new NotConsumableReason(this);
        }
    }
}
