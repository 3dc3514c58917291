/*
 * Defines an exception reporting that ratings could not be found, built through a Builder that
 * extends the builder of NonRetryableCSSException. It can be parsed from a JSON error body. The
 * only key read is "message", which is stored in the inherited builder field before build() passes
 * the builder to the parent constructor. Equality and hashing defer to the parent class, while
 * toString prints the class name with no fields.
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
import javax.annotation.Nullable;

/**
 * An exception indicating that rating cannot be found.
 *
 */
@SuppressWarnings({"unused", "PMD.BeanMembersShouldSerialize", "checkstyle:methodcount"})
public class RatingsNotFoundException extends NonRetryableCSSException {

    // All state comes from the inherited builder, and this class adds no fields of its own.
    private RatingsNotFoundException(@Nonnull final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof RatingsNotFoundException)) {
            return false;
        } else {
            final RatingsNotFoundException that = (RatingsNotFoundException) other;
            // Besides the type check above, equality is decided entirely by the parent class's
            // equals.
            return super.equals(other);
            }
    }

    @Override
    public int hashCode() {
        // Guava's varargs hash of one value gives 31 + super.hashCode(). For example, a parent
        // hash of 10 gives 41.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // Adds no fields, so this prints only the class name with empty braces, as in
        // RatingsNotFoundException{}. The message is not shown.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * Builder for {@link RatingsNotFoundException}.
     */
    public static class Builder extends NonRetryableCSSException.Builder {
        /**
         * Build the {@link RatingsNotFoundException}.
         *
         * @return The built {@link RatingsNotFoundException}.
         */
        @Override
        public RatingsNotFoundException build() {
            // Returns the subtype, so a caller of this builder gets a RatingsNotFoundException
            // rather than the parent type.
            return new RatingsNotFoundException(this);
        }

    }

    /**
     * Parser for {@link RatingsNotFoundException}.
     */
    public static class Parser extends JacksonJsonParserBase<RatingsNotFoundException> {
        /**
         * The only value parser here, used for the "message" key.
         */
        private final SimpleParsers.StringParser mErrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public RatingsNotFoundException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The trace token is released in finally, even when the node is rejected for not being
            // an object.
            final Object stpTraceId = stp.beginTrace("RatingsNotFoundException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stp.endTrace(stpTraceId);
            }
        }

        @Override
        @Nonnull
        public RatingsNotFoundException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object stpTraceId = stp.beginTrace("RatingsNotFoundException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(stpTraceId);
            }
        }

        @Nonnull
        private RatingsNotFoundException parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // Throws for a node that is not an object. An object with no "message" key still
            // yields an exception instance, with the message left unset.
            JsonParsingUtils.throwIfNotObject(node, "RatingsNotFoundException");
            final Builder builder = new Builder();
            for (final Iterator<String> iter = node.fieldNames(); iter.hasNext(); ) {
                final String key = iter.next();
                final JsonNode value = node.get(key);
                try {
                    switch (key) {
                        case "message":
                            // A JSON null leaves message null rather than raising an error.
                            builder.message = (value.isNull()) ? null : mErrorMessageParser.parse(value);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A message that fails the string contract is logged and dropped, and the
                    // exception is still built.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing RatingsNotFoundException"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private RatingsNotFoundException parseInternal(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must move the parser onto START_OBJECT before calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass handles one key/value pair and leaves the parser on the value's last
            // token, ready for the next key.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = parser.getCurrentName();
                // Steps from the field name to its value so the null check below sees the value
                // token.
                parser.nextToken();
                final JsonToken value = parser.getCurrentToken();
                try {
                    switch (key) {
                        case "message":
                            builder.message = (value == JsonToken.VALUE_NULL) ? null : mErrorMessageParser.parse(parser);
                            break;
                        default:
                            // Each key except "message" is consumed here, so a nested value cannot
                            // throw the loop out of step.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Skips a failed nested value when the parser is still on its opening token,
                    // then logs the failure and carries on.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing RatingsNotFoundException"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

    }
}
