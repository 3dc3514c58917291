/*
 * Represents a dependency-failure error as a RetryableCSSException subtype and reads it from JSON,
 * either from a JsonNode tree or token by token from a streaming JsonParser. Both public parse
 * methods open a trace span, hand off to a matching parseInternal that fills a Builder, and close
 * the span in a finally block. Only the "message" field is read and other fields are ignored. A
 * field that breaks its JSON contract is reported and left unset instead of failing the whole
 * object. Equality, hashing and field state all come from the superclass.
 */
package com.amazon.atv.schedule.distribution;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class DependencyFailureException extends RetryableCSSException {

    /**
     * Private, so instances come only from Builder.build, which passes the builder's inherited
     * fields to the superclass constructor.
     */
    private DependencyFailureException(final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof DependencyFailureException)) {
            return false;
        }
        final DependencyFailureException that = (DependencyFailureException) other;
        // The instanceof check above keeps other RetryableCSSException subtypes from being equal;
        // past the type check, everything is compared by the superclass.
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode on a single value hashes a one-element array, giving 31 plus the
        // superclass hash (for example 31 + 7 = 38). It stays consistent with equals because both
        // rest only on superclass state.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the result is only the simple class name with
        // empty braces, "DependencyFailureException{}", whatever the message holds.
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);

        return helper.toString();
    }

    public static class Parser extends JacksonJsonParserBase<DependencyFailureException> {
        /**
         * Shared string parser used for the "message" value in both parse paths.
         */
        private final SimpleParsers.StringParser mErrorMessageParser =
                SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public DependencyFailureException parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            // The token returned by beginTrace must be passed back to endTrace; the finally block
            // ends the span even when parsing throws.
            final Object token = service.beginTrace("DependencyFailureException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                service.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public DependencyFailureException parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            final Object token = service.beginTrace("DependencyFailureException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                service.endTrace(token);
            }
        }

        @Nonnull
        private DependencyFailureException parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Rejects non-object input up front, so an array or scalar here throws instead of
            // yielding an empty exception.
            JsonParsingUtils.throwIfNotObject(node, "DependencyFailureException");
            final Builder builder = new Builder();
            for (Iterator<String> iter = node.fieldNames(); iter.hasNext();) {
                final String fieldNameDirty = iter.next();
                final JsonNode fieldValueNodeDirty = node.get(fieldNameDirty);
                try {
                switch (fieldNameDirty) {
                    case "message":
                        // A JSON null maps straight to null without calling the string parser; an
                        // absent "message" key also leaves the builder field null.
                        builder.message = fieldValueNodeDirty.isNull() ?
                                null : mErrorMessageParser.parse(fieldValueNodeDirty);
                        break;
                    default:
                        break;
                }
                } catch (final JsonContractException e) {
                    final String errorMessage = fieldNameDirty + " failed to parse when "
                            + "parsing DependencyFailureException so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, errorMessage);
                } 
            }
            return builder.build();
        }

        @Nonnull
        private DependencyFailureException parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must place the parser on the object's START_OBJECT token; the loop below
            // then walks tokens until isInsideObject reports that the object has ended.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken currentToken = parser.nextToken();
                    JsonValidator.isInsideObject(currentToken);
                    currentToken = parser.nextToken()) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldNameDirty = parser.getCurrentName();
                // Advances from the field name onto its value, so fieldValueTokenDirty is the
                // value's first token, for example VALUE_STRING for "message": "x".
                parser.nextToken();

                final JsonToken fieldValueTokenDirty = parser.getCurrentToken();
                try {
                    switch (fieldNameDirty) {
                        case "message":
                            builder.message =
                                fieldValueTokenDirty == JsonToken.VALUE_NULL
                                    ? null : mErrorMessageParser.parse(parser);
                            break;
                        default:
                            // Unknown fields are skipped. skipChildren moves past a nested object
                            // or array to its matching close and does nothing for a scalar, so the
                            // next nextToken lands on the following field name. For example,
                            // {"extra": {"a": 1}, "message": "m"} skips the inner object and still
                            // reads "m".
                            parser.skipChildren();
                            break;
                    } 
                } catch (final JsonContractException e) {
                    // skipChildren moves the parser only when its current token opens an object or
                    // array, carrying it to the matching close, so the loop can go on after a
                    // failed container value.
                    parser.skipChildren();
                    final String errorMessage = fieldNameDirty + " failed to parse when "
                            + "parsing DependencyFailureException so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, errorMessage);
                }
            }
            return builder.build();
        }
    }

    public static class Builder extends RetryableCSSException.Builder {
        @Override
        public DependencyFailureException build() {
            return new DependencyFailureException(this);
        }
    }
}
