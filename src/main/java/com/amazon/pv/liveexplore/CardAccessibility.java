/*
 * Parses a JSON object into an immutable CardAccessibility holding one required string, context,
 * and three optional strings. The tree and streaming overloads each fill a local Builder through a
 * single shared string parser. A field whose value fails to parse is reported and skipped, and
 * context must be present before Builder.build runs the private constructor. The constructor wraps
 * overviewName, fullViewName and additionalMetadata in Optional, so null or missing inputs become
 * Optional.absent().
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

/**
 * On a built instance context is never null; the other three fields are never null references but
 * may be absent.
 */
public class CardAccessibility {

    public final String context;

    public final Optional<String> overviewName;

    public final Optional<String> fullViewName;

    public final Optional<String> additionalMetadata;

    /**
     * Fields start null and are assigned only when their key appears; in the streaming path a
     * repeated key overwrites the earlier value.
     */
    public static class Builder {
        public String context;
        public String overviewName;
        public String fullViewName;
        public String additionalMetadata;

        /**
         * The constructor throws NullPointerException if context is still null.
         */
        public CardAccessibility build() {
            return new CardAccessibility(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<CardAccessibility> {

        /**
         * One string parser instance serves all four fields, since every field here is a plain
         * string.
         */
        @Nonnull private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(final @Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public CardAccessibility parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // The trace wraps the whole parse and is closed in finally, so a thrown exception
            // still ends it.
            final ServiceTypesProxy timer = ServiceTypesProxy.getInstance();
            final Object tracer = timer.beginTrace("CardAccessibility:ParseTree");

            try {
                return parseInternal(rootNode);
            } finally {
                timer.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public CardAccessibility parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy timer = ServiceTypesProxy.getInstance();
            final Object tracer = timer.beginTrace("CardAccessibility:Parse");

            try {
                return parseInternal(parser);
            } finally {
                timer.endTrace(tracer);
            }
        }

        /**
         * Iterates the tree's keys. Names outside the switch fall through with no default and are
         * simply ignored.
         */
        @Nonnull
        private CardAccessibility parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            // A root that is not an object, such as an array or a string, is rejected before a
            // Builder is made.
            JsonParsingUtils.throwIfNotObject(rootNode, "CardAccessibility");
            final Builder builder = new Builder();
            for (Iterator<String> fieldIterator = rootNode.fieldNames(); fieldIterator.hasNext();) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldValue = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "context": {
                            final String context;
                            // A JSON null is kept as null without calling the string parser, so
                            // {"context": null} reaches the required check below as if context
                            // were missing.
                            if (!fieldValue.isNull()) {
                                context = mStringParser.parse(fieldValue);
                            } else {
                                context = null;
                            }
                            builder.context = context;
                            break;
                        }
                        case "overviewName": {
                            final String overviewName;
                            if (!fieldValue.isNull()) {
                                overviewName = mStringParser.parse(fieldValue);
                            } else {
                                overviewName = null;
                            }
                            builder.overviewName = overviewName;
                            break;
                        }
                        case "fullViewName": {
                            final String fullViewName;
                            if (!fieldValue.isNull()) {
                                fullViewName = mStringParser.parse(fieldValue);
                            } else {
                                fullViewName = null;
                            }
                            builder.fullViewName = fullViewName;
                            break;
                        }
                        case "additionalMetadata": {
                            final String additionalMetadata;
                            if (!fieldValue.isNull()) {
                                additionalMetadata = mStringParser.parse(fieldValue);
                            } else {
                                additionalMetadata = null;
                            }
                            builder.additionalMetadata = additionalMetadata;
                            break;
                        }
                    }
                } catch (JsonContractException parsingErr) {
                    // Reporting instead of rethrowing means a bad optional field just ends up
                    // absent. A bad context, though, stays null and so fails the check after the
                    // loop.
                    ServiceTypesProxy.getInstance().exception(parsingErr,
                            fieldName + " failed to parse when parsing CardAccessibility "
                                    + "so we may drop this from the response (if field was required). "
                                    + "Will try to continue parsing.");
                }
            }

            // Only context is required. The check comes after the loop because the key may appear
            // anywhere in the object, and it gives JsonParsingUtils a chance to handle a missing
            // context before the constructor's own Preconditions check.
            JsonParsingUtils.checkNotNull(builder.context, this, "context");

            return builder.build();
        }

        /**
         * Expects the parser on the object's START_OBJECT token and reads until
         * JsonValidator.isInsideObject rejects a token, leaving the parser on that token.
         */
        @Nonnull
        private CardAccessibility parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken(); (JsonValidator.isInsideObject(token));
                    token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Advancing to the value before the switch means each string parser call reads
                    // the value token, not the key.
                    parser.nextToken();
                    final JsonToken fieldValueToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "context": {
                                final String context;
                                // Testing the token for VALUE_NULL is the streaming counterpart of
                                // isNull on a tree node.
                                if (fieldValueToken != JsonToken.VALUE_NULL) {
                                    context = mStringParser.parse(parser);
                                } else {
                                    context = null;
                                }
                                builder.context = context;
                                break;
                            }
                            case "overviewName": {
                                final String overviewName;
                                if (fieldValueToken != JsonToken.VALUE_NULL) {
                                    overviewName = mStringParser.parse(parser);
                                } else {
                                    overviewName = null;
                                }
                                builder.overviewName = overviewName;
                                break;
                            }
                            case "fullViewName": {
                                final String fullViewName;
                                if (fieldValueToken != JsonToken.VALUE_NULL) {
                                    fullViewName = mStringParser.parse(parser);
                                } else {
                                    fullViewName = null;
                                }
                                builder.fullViewName = fullViewName;
                                break;
                            }
                            case "additionalMetadata": {
                                final String additionalMetadata;
                                if (fieldValueToken != JsonToken.VALUE_NULL) {
                                    additionalMetadata = mStringParser.parse(parser);
                                } else {
                                    additionalMetadata = null;
                                }
                                builder.additionalMetadata = additionalMetadata;
                                break;
                            }
                            default: {
                                // Without this skip, a nested value under an unknown key, say
                                // "hint": {"context": "x"}, would have its inner FIELD_NAME read
                                // by the loop as if it were a key of this object, wrongly setting
                                // context.
                                parser.skipChildren();
                                break;
                            }
                        }
                    } catch (JsonContractException parsingErr) {
                        ServiceTypesProxy.getInstance().exception(parsingErr,
                                fieldName + " failed to parse when parsing CardAccessibility "
                                        + "so we may drop this from the response (if field was required). "
                                        + "Will try to continue parsing.");
                    }
                }
            }

            // Same required check on context as the tree path.
            JsonParsingUtils.checkNotNull(builder.context, this, "context");

            return builder.build();
        }
    }

    /**
     * Reached only through Builder.build.
     */
    private CardAccessibility(final Builder builder) {
        this.context = Preconditions.checkNotNull(builder.context, "Unexpected null field: context");
        this.overviewName = Optional.fromNullable(builder.overviewName);
        this.fullViewName = Optional.fromNullable(builder.fullViewName);
        this.additionalMetadata = Optional.fromNullable(builder.additionalMetadata);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof CardAccessibility)) {
            return false;
        }

        final CardAccessibility other = (CardAccessibility) obj;

        // Two instances are equal when all four fields match; absent Optionals are equal to each
        // other.
        return Objects.equal(this.context, other.context)
                && Objects.equal(this.overviewName, other.overviewName)
                && Objects.equal(this.fullViewName, other.fullViewName)
                && Objects.equal(this.additionalMetadata, other.additionalMetadata);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal instances hash alike.
        return Objects.hashCode(this.context, this.overviewName, this.fullViewName,
                this.additionalMetadata);
    }

    @Override
    public String toString() {
        // Optional fields print wrapped, so an absent overviewName shows as Optional.absent().
        return MoreObjects.toStringHelper(this).add("context", this.context)
                .add("overviewName", this.overviewName).add("fullViewName", this.fullViewName)
                .add("additionalMetadata", this.additionalMetadata).toString();
    }
}
