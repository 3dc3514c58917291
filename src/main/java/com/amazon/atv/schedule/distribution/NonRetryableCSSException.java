/*
 * Adds no state to CSSException and reads an instance of itself from JSON. The constructor, equals
 * and hashCode all defer to CSSException, and the Builder extends CSSException.Builder so that
 * build() returns this subtype. The Parser takes a JsonNode tree or a streaming JsonParser, wraps
 * each call in a named trace, and fills only the inherited message field from a "message" key. It
 * ignores other keys and reports, rather than throws, a message that fails to parse as a string.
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

/**
 * A non-retryable CSS error
 **/
public class NonRetryableCSSException extends CSSException {

    /**
     * This class declares no fields, so all state is set by the CSSException constructor from the
     * builder.
     */
    protected NonRetryableCSSException(NonRetryableCSSException.Builder builder) {
        super(builder);
    }

    /**
     * Compares objects as per the contract in {@link Object#equals}.
     *
     * @return {@code true} if objects are equals.  {@code false} otherwise.
     */
    @Override
    public boolean equals(Object object) {
        // The instanceof check makes a plain CSSException, or any other type, unequal from this
        // side; matching instances are then compared by CSSException's equals.
        if (object == this) {
            return true;
        } else if (!(object instanceof NonRetryableCSSException)) {
            return false;
        }
        NonRetryableCSSException that = (NonRetryableCSSException) object;
        return super.equals(object);
    }

    /**
     * Compute a hashcode for the object, as per the contract in {@link Object#hashCode()}.
     *
     * @return  A hash code. Not necessarily unique.
     */
    @Override
    public int hashCode() {
        // Objects.hashCode over one value gives 31 plus that value, so a super hash of 7 becomes
        // 38; equal objects still get equal hashes.
        return Objects.hashCode(super.hashCode());
    }

    /**
     * Outputs this object to a String, suitable for diagnostic logging.
     *
     * @return the String rep.
     */
    @Override
    public String toString() {
        // No fields are added to the helper, so the output is just the simple class name with
        // empty braces: NonRetryableCSSException{}.
        return MoreObjects.toStringHelper(this)
            .toString();
    }

    /**
     * Builder for {@link NonRetryableCSSException} instances.
     */
    public static class Builder extends CSSException.Builder {

        /**
         * Narrows the inherited build's return type, so callers of this Builder get a
         * NonRetryableCSSException without a cast.
         */
        @Override
        public NonRetryableCSSException build() {
            return new NonRetryableCSSException(this);
        }
     }

    /**
     *  {@code Parser} for {@link NonRetryableCSSException} that extends off of {@code JacksonJsonParserBase}.
     */
    public static class Parser extends JacksonJsonParserBase<NonRetryableCSSException> {

        /**
         * The only value this Parser reads; it serves the "message" key.
         */
        private final SimpleParsers.StringParser mErrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper jsonMapper) {
            super(jsonMapper);
        }

        /**
         * Parse a {@code jsonNode} in to an instance of {@link NonRetryableCSSException}.
         *
         * @param jsonNode The root node
         * @return The built object
         */
        @Nonnull
        @Override
        public NonRetryableCSSException parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy stproxy = ServiceTypesProxy.getInstance();
            // The trace is labelled for the tree path and closed in finally even if parsing
            // throws.
            final Object stpid = stproxy.beginTrace("NonRetryableCSSException:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                stproxy.endTrace(stpid);
            }
        }

        /**
         * Parse a {@code jsonParser} in to an instance of {@link NonRetryableCSSException}.
         *
         * @param jsonParser The parser for this object
         * @return The built object
         */
        @Nonnull
        @Override
        public NonRetryableCSSException parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stproxy = ServiceTypesProxy.getInstance();
            final Object stpid = stproxy.beginTrace("NonRetryableCSSException:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                stproxy.endTrace(stpid);
            }
        }

        @Nonnull
        private NonRetryableCSSException parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Input that is not a JSON object is rejected before a builder exists.
            JsonParsingUtils.throwIfNotObject(jsonNode, "NonRetryableCSSException");
            final NonRetryableCSSException.Builder builder = new NonRetryableCSSException.Builder();
            for (final Iterator<String> iter = jsonNode.fieldNames(); iter.hasNext();) {
                final String fieldName = iter.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);
                try {
                    switch(fieldName) {
                    case "message":
                        // Writes the message field inherited from CSSException.Builder; a JSON
                        // null leaves it null.
                        builder.message = (fieldValue.isNull()) ? null : this.mErrorMessageParser.parse(fieldValue);
                        break;
                    // Any key other than "message" is ignored, so extra fields in the error body
                    // do no harm.
                    default:
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // A message that breaks its contract is reported and left unset, and parsing
                    // goes on with the next key.
                    final String msg = fieldName + " failed to parse when parsing NonRetryableCSSException so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, msg);
                }
            }
            return builder.build();
        }

        @Nonnull
        private NonRetryableCSSException parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final NonRetryableCSSException.Builder builder = new NonRetryableCSSException.Builder();
            // The parser must be on this object's START_OBJECT token when parsing begins.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken token;
            // Reads token by token until JsonValidator.isInsideObject rejects one, skipping
            // anything that is not a field name.
            while (JsonValidator.isInsideObject((token = jsonParser.nextToken()))) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                jsonParser.nextToken();
                JsonToken fieldValue = jsonParser.getCurrentToken();
                try {
                    switch(fieldName) {
                    case "message":
                        // If "message" appears more than once in the stream, the last successful
                        // value is kept.
                        builder.message = (fieldValue == JsonToken.VALUE_NULL) ? null : this.mErrorMessageParser.parse(jsonParser);
                        break;
                    default:
                        // Skips a nested object or array under an unknown key so that the loop
                        // stays on this object's own keys.
                        jsonParser.skipChildren();
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // When the failed value's opening bracket is still current, this skips the
                    // whole value before the next token is read.
                    jsonParser.skipChildren();
                    final String msg = fieldName + " failed to parse when parsing NonRetryableCSSException so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, msg);
                }
            }
            // An empty object {} yields an instance whose builder message was never set.
            return builder.build();
        }
    }
}
