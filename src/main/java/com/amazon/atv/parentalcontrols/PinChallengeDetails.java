/*
 * Models a PIN challenge and builds it from JSON: a restriction type, a message, a PIN length, an
 * optional profile value and an optional nested fallback challenge. Parser reads either a JsonNode
 * tree or a streaming JsonParser. Each path fills a Builder key by key, logs and skips any field
 * whose value throws JsonContractException, then checks type and localisedMessage before build.
 * alternativeChallenge is parsed by calling the same Parser's public parse recursively, so a chain
 * of fallback challenges becomes a chain of instances, each in its own trace span. The constructor
 * makes type and localisedMessage required and wraps the other reference fields in Optional.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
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

public class PinChallengeDetails  {

    /**
     * Required: the constructor's Preconditions.checkNotNull throws NullPointerException with the
     * "Unexpected null field" message if the builder left it null.
     */
    public final TitleRestrictionType type;

    /**
     * Another challenge of the same shape, nested as deep as the JSON goes; absent when the key is
     * missing, null, or failed to parse.
     */
    public final Optional<PinChallengeDetails> alternativeChallenge;

    public final Optional<String> pinProfileACI;

    /**
     * Primitive, so a missing key or a null or unparseable value leaves the builder's default of 0
     * instead of failing the object.
     */
    public final int pinLength;

    /**
     * Required like type, and checked the same way in the constructor.
     */
    public final String localisedMessage;

    private PinChallengeDetails(Builder builder) {
        this.type = com.google.common.base.Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        this.alternativeChallenge = Optional.fromNullable(builder.alternativeChallenge);
        this.pinProfileACI = Optional.fromNullable(builder.pinProfileACI);
        this.pinLength = builder.pinLength;
        // Both required fields are checked here as well as in the parser, so a Builder filled by
        // hand gets the same guarantee.
        this.localisedMessage = com.google.common.base.Preconditions.checkNotNull(builder.localisedMessage, "Unexpected null field: localisedMessage");
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PinChallengeDetails)) {
            return false;
        }
        PinChallengeDetails other = ((PinChallengeDetails) obj);
        // alternativeChallenge is compared through Optional, which recurses into the nested
        // challenge's equals, so two chains are equal only if every level matches; pinLength is
        // boxed for Objects.equal.
        return
            Objects.equal(this.type, other.type) &&
            Objects.equal(this.alternativeChallenge, other.alternativeChallenge) &&
            Objects.equal(this.pinProfileACI, other.pinProfileACI) &&
            Objects.equal(this.pinLength, other.pinLength) &&
            Objects.equal(this.localisedMessage, other.localisedMessage)
        ;
    }

    @Override
    public int hashCode() {
        // Hashes all five fields in order, the same fields equals uses, and likewise recurses into
        // a nested challenge.
        return Objects.hashCode(this.type, this.alternativeChallenge, this.pinProfileACI, this.pinLength, this.localisedMessage);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("type", this.type)
            .add("alternativeChallenge", this.alternativeChallenge)
            .add("pinProfileACI", this.pinProfileACI)
            .add("pinLength", this.pinLength)
            .add("localisedMessage", this.localisedMessage)
            .toString();
    }

    /**
     * Parser for com.amazon.atv.parentalcontrols.PinChallengeDetails
     */
    public static class Parser extends JacksonJsonParserBase<PinChallengeDetails> {

        /**
         * Maps the type value onto TitleRestrictionType constants; the enum parser is built once
         * per Parser instance and reused for every value, nested challenges included.
         */
        private final EnumParser<TitleRestrictionType> mtitleRestrictionTypeParser = EnumParser.newParser(TitleRestrictionType.class);
        private final SimpleParsers.StringParser mpinProfileACIParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mlocalisedMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper parent) {
            super(parent);
        }


        @Override
        @Nonnull
        public PinChallengeDetails parse(@Nonnull JsonNode objectNode) throws IOException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            // Each nested alternativeChallenge comes back through this method, so a document with
            // two fallback levels opens three ParseTree spans, each closed in its own finally
            // block.
            final Object token = tracer.beginTrace("PinChallengeDetails:ParseTree");
            try {
                return parseInternal(objectNode);
            }
            finally {
                tracer.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public PinChallengeDetails parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object token = tracer.beginTrace("PinChallengeDetails:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                tracer.endTrace(token);
            }
        }

        @Nonnull
        private PinChallengeDetails parseInternal(@Nonnull JsonNode objectNode) throws IOException, JsonContractException {
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(objectNode, "PinChallengeDetails");
            final Builder builder = new Builder();
            String fieldName;
            JsonNode node;

            for (Iterator<String> keys = objectNode.fieldNames(); keys.hasNext();) {
                fieldName = keys.next();
                node = objectNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "type":
                            builder.type = node.isNull() ? null : this.mtitleRestrictionTypeParser.parse(node);
                            break;
                        case "alternativeChallenge":
                            // Recursion through the public parse applies the same rules to the
                            // nested object, including the type and localisedMessage checks.
                            builder.alternativeChallenge = node.isNull() ? null : this.parse(node);
                            break;
                        case "pinProfileACI":
                            builder.pinProfileACI = node.isNull() ? null : this.mpinProfileACIParser.parse(node);
                            break;
                        case "pinLength":
                            // A JSON null cannot be stored in an int, so it becomes a
                            // JsonContractException that the catch below logs, and pinLength stays
                            // 0; for example, {"pinLength": null} yields 0.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field pinLength can't be null");
                            }
                            builder.pinLength = SimpleParsers.parsePrimitiveInt(node);
                            break;
                        case "localisedMessage":
                            builder.localisedMessage = node.isNull() ? null : this.mlocalisedMessageParser.parse(node);
                            break;
                    }

                } catch (com.amazon.avod.util.json.JsonContractException ex) {
                    // Logging and continuing leaves a bad optional field absent, while a bad
                    // required field is still caught by the checks after the loop.
                    ServiceTypesProxy.getInstance().exception(ex,
                        fieldName + " failed to parse when parsing PinChallengeDetails so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs only after every key is read, since the keys may come in any order; type and
            // localisedMessage must both be set by then.
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.type, this, "type");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.localisedMessage, this, "localisedMessage");
            return builder.build();
        }

        @Nonnull
        private PinChallengeDetails parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            String fieldName;

            // The parser must sit on the object's START_OBJECT token before the loop starts
            // reading fields.
            com.amazon.avod.util.json.JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                JsonToken token = parser.nextToken();

                // The loop ends the first time isInsideObject returns false for the token just
                // read.
                if (!com.amazon.avod.util.json.JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token == JsonToken.FIELD_NAME) {
                    fieldName = parser.getCurrentName();
                    // Steps onto the value so its token can be tested for VALUE_NULL before a
                    // value parser consumes it.
                    parser.nextToken();
                    token = parser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "type":
                                builder.type = token == JsonToken.VALUE_NULL ? null : this.mtitleRestrictionTypeParser.parse(parser);
                                break;
                            case "alternativeChallenge":
                                // The recursive call picks up at the nested object's START_OBJECT
                                // token, which the checkEqual inside it requires.
                                builder.alternativeChallenge = token == JsonToken.VALUE_NULL ? null : this.parse(parser);
                                break;
                            case "pinProfileACI":
                                builder.pinProfileACI = token == JsonToken.VALUE_NULL ? null : this.mpinProfileACIParser.parse(parser);
                                break;
                            case "pinLength":
                                // Same null rule as the tree path: the error is logged and
                                // pinLength stays 0.
                                if (token == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field pinLength can't be null");
                                }
                                builder.pinLength = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            case "localisedMessage":
                                builder.localisedMessage = token == JsonToken.VALUE_NULL ? null : this.mlocalisedMessageParser.parse(parser);
                                break;
                            default:
                                // For an unknown key, a nested object or array is consumed whole
                                // so the next nextToken reaches the following field; scalar values
                                // need no skipping.
                                parser.skipChildren();
                        }
                    } catch (com.amazon.avod.util.json.JsonContractException ex) {
                        ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing PinChallengeDetails so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Same required-field checks as the tree path, applied once the stream's keys are used
            // up.
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.type, this, "type");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.localisedMessage, this, "localisedMessage");
            return builder.build();
        }
    }

    /**
     * Public mutable fields filled by the parsers; pinLength starts at 0, and build throws
     * NullPointerException unless type and localisedMessage are set.
     */
    public static class Builder {
        public TitleRestrictionType type;
        public PinChallengeDetails alternativeChallenge;
        public String pinProfileACI;
        public int pinLength;
        public String localisedMessage;


        /**
         * Builds immutable instance of <tt>PinChallengeDetails</tt>.
         */
        public PinChallengeDetails build() {
            return new PinChallengeDetails(this);
        }
    }
}
