/*
 * Holds one restriction challenge (message, type, PIN length, profileAci string and an optional
 * fallback challenge) and reads it from JSON, either as a parsed tree or from a streaming Jackson
 * parser. Both Parser paths fill a mutable Builder field by field. A field whose value raises
 * JsonContractException is logged and skipped, and the immutable object is then built; its
 * constructor rejects a null message, type or profileAci. The fallback challenge is read by
 * calling parse again on the nested value, so a chain of alternatives is parsed recursively, each
 * level in its own trace.
 */
package com.amazon.atvplaybackresource.restrictionchallenges;

import com.amazon.atvplaybackresource.restrictions.ChallengeType;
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
 * Instances do not change once built. Equality and hash cover all five fields, so two challenges
 * are equal only if their nested alternatives are equal too.
 */
public class ChallengeDetails {
    /**
     * Required: the constructor throws NullPointerException if the builder left this null.
     */
    @Nonnull
    public final String localisedMessage;
    /**
     * Absent when the JSON field is missing, null or failed to parse. Otherwise it holds another
     * full challenge, which may itself carry an alternative.
     */
    @Nonnull
    public final Optional<ChallengeDetails> alternativeChallenge;
    @Nonnull
    public final ChallengeType type;
    /**
     * This is a primitive, so input without pinLength, or with a pinLength that failed to parse,
     * yields 0 rather than an error.
     */
    public final int pinLength;
    @Nonnull
    public final String profileAci;

    /**
     * Guava's checkNotNull throws NullPointerException with the given message for a null
     * localisedMessage, type or profileAci. A null alternativeChallenge becomes Optional.absent().
     */
    private ChallengeDetails(final Builder builder) {
        this.localisedMessage =
            Preconditions.checkNotNull(builder.localisedMessage, "Unexpected null field: localisedMessage");
        this.alternativeChallenge = Optional.fromNullable(builder.alternativeChallenge);
        this.type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        this.pinLength = builder.pinLength;
        this.profileAci = Preconditions.checkNotNull(builder.profileAci, "Unexpected null field: profileAci");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ChallengeDetails)) {
            return false;
        }

        final ChallengeDetails that = (ChallengeDetails) obj;
        // pinLength is autoboxed for Objects.equal. alternativeChallenge is compared through
        // Optional equality, which recurses into the nested challenge's equals.
        return Objects.equal(this.localisedMessage, that.localisedMessage)
                && Objects.equal(this.alternativeChallenge, that.alternativeChallenge)
                && Objects.equal(this.type, that.type)
                && Objects.equal(this.pinLength, that.pinLength)
                && Objects.equal(this.profileAci, that.profileAci);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(this.localisedMessage,
                                this.alternativeChallenge,
                                this.type,
                                this.pinLength,
                                this.profileAci);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("localisedMessage", this.localisedMessage)
                          .add("alternativeChallenge", this.alternativeChallenge)
                          .add("type", this.type)
                          .add("pinLength", this.pinLength)
                          .add("profileAci", this.profileAci)
                          .toString();
    }

    /**
     * Mutable holder written by the parsers. Any field left unset stays null (0 for pinLength).
     * build can be called more than once, each time creating a separate object from the current
     * values.
     */
    public static class Builder {
        public String localisedMessage;
        public ChallengeDetails alternativeChallenge;
        public ChallengeType type;
        public int pinLength;
        public String profileAci;

        public ChallengeDetails build() {
            return new ChallengeDetails(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ChallengeDetails> {
        /**
         * Both string parsers refer to the same StringParser.INSTANCE; the two fields only name
         * the role each one plays.
         */
        private final EnumParser<ChallengeType> mChallengeTypeParser = EnumParser.newParser(ChallengeType.class);
        private final SimpleParsers.StringParser mLocalisedMessageParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mProfileAciParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public ChallengeDetails parse(@Nonnull final JsonNode json)
                throws IOException, JsonContractException {
            // The token from beginTrace must be handed back to endTrace. The finally block closes
            // the trace whether parsing returns or throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("ChallengeDetails:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public ChallengeDetails parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            // Streaming entry point. The parser must already sit on this object's START_OBJECT
            // token, which parseInternal checks.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("ChallengeDetails:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private ChallengeDetails parseInternal(@Nonnull final JsonNode json)
                throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read.
            JsonParsingUtils.throwIfNotObject(json, "ChallengeDetails");
            final Builder builder = new Builder();
            // Each field is handled in its own try, so one bad value does not stop the remaining
            // fields from being read.
            for (final Iterator<String> fieldIter = json.fieldNames(); fieldIter.hasNext(); ) {
                final String fieldName = fieldIter.next();
                final JsonNode child = json.get(fieldName);
                try {
                    switch (fieldName) {
                        case "localisedMessage":
                            // An explicit JSON null is stored as null, the same as a missing
                            // field, so the required checks below treat both alike.
                            builder.localisedMessage = child.isNull() ? null : mLocalisedMessageParser.parse(child);
                            break;
                        case "alternativeChallenge":
                            // Recurses through the public parse, so a nested alternative is traced
                            // and validated as a full ChallengeDetails. A JsonContractException
                            // from it is caught below and leaves the alternative absent.
                            builder.alternativeChallenge = child.isNull() ? null : parse(child);
                            break;
                        case "type":
                            builder.type = child.isNull() ? null : mChallengeTypeParser.parse(child);
                            break;
                        case "pinLength":
                            // An int cannot hold null, so null is turned into a
                            // JsonContractException. The catch below logs it and pinLength keeps
                            // its earlier value; for example, input with "pinLength": null ends
                            // with pinLength 0.
                            if (child.isNull()) {
                                throw new JsonContractException("primitive field pinLength can't be null");
                            }
                            builder.pinLength = SimpleParsers.parsePrimitiveInt(child);
                            break;
                        case "profileAci":
                            builder.profileAci = child.isNull() ? null : mProfileAciParser.parse(child);
                            break;
                        default:
                            // Ignore unknown fields.
                            break;
                    }
                } catch (final JsonContractException exception) {
                    // Only JsonContractException is absorbed here: it is reported with the field
                    // name, and the loop moves on with that builder field unchanged. IOException
                    // and runtime exceptions propagate to the caller.
                    ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing ChallengeDetails so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The required checks run after every field is read, so field order in the JSON does
            // not matter. If a null still reaches build, the constructor throws
            // NullPointerException.
            JsonParsingUtils.checkNotNull(builder.localisedMessage, this, "localisedMessage");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.pinLength, this, "pinLength");
            JsonParsingUtils.checkNotNull(builder.profileAci, this, "profileAci");
            return builder.build();

        }
        @Nonnull
        private ChallengeDetails parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller has already advanced the parser onto this object's
            // START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // The loop needs each branch to leave the cursor on the last token of its value, so
            // that the next nextToken lands on the following field name or the closing token.
            for (JsonToken token = parser.nextToken();
                     JsonValidator.isInsideObject(token);
                     token = parser.nextToken()) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = parser.getCurrentName();
                        // Moves from the field name onto its value. childToken is that value's
                        // first token and is used to spot an explicit null.
                        parser.nextToken();
                        final JsonToken childToken = parser.getCurrentToken();
                        try {
                        // A repeated field name overwrites the earlier value, because each
                        // occurrence assigns to the builder again.
                        switch (fieldName) {
                            case "localisedMessage":
                                builder.localisedMessage =
                                        childToken == JsonToken.VALUE_NULL ? null : mLocalisedMessageParser.parse(
                                            parser);
                                break;
                            case "alternativeChallenge":
                                builder.alternativeChallenge = childToken == JsonToken.VALUE_NULL ? null : parse(parser);
                                break;
                            case "type":
                                builder.type = childToken == JsonToken.VALUE_NULL ? null : mChallengeTypeParser.parse(
                                            parser);
                                break;
                            case "pinLength":
                                if (childToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field pinLength can't be null");
                                }
                                builder.pinLength = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            case "profileAci":
                                builder.profileAci = childToken == JsonToken.VALUE_NULL ? null : mProfileAciParser.parse(
                                            parser);
                                break;
                            default:
                                // Ignore unknown fields: skip the value and its nested children.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException exception) {
                        // Same policy as the tree path: log the failure, keep the earlier builder
                        // value and continue with the next token.
                        ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing ChallengeDetails so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                        break;
                    default:
                        // No other token types are expected
                        break;
                }
            }
            // Same required-field checks as the tree path, applied once the closing token ends the
            // loop.
            JsonParsingUtils.checkNotNull(builder.localisedMessage, this, "localisedMessage");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.pinLength, this, "pinLength");
            JsonParsingUtils.checkNotNull(builder.profileAci, this, "profileAci");
            return builder.build();

        }
    }
}
