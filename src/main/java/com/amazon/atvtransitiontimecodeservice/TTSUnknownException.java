/*
 * Defines an exception type that adds no state of its own and relies on TTSException and its
 * Builder, plus a Parser that builds one from JSON. The Parser reads only the "message" key into
 * the inherited Builder field and ignores every other key. Like other parsers in this package, it
 * accepts either a Jackson tree or a streaming JsonParser, traces each call through
 * ServiceTypesProxy, and reports a message that fails to parse instead of aborting, so the
 * exception is still built with no message.
 */
package com.amazon.atvtransitiontimecodeservice;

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

public class TTSUnknownException extends TTSException {

    /**
     * All state is passed to the TTSException constructor through the Builder.
     */
    private TTSUnknownException(final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TTSUnknownException)) {
            return false;
        }
        TTSUnknownException o = (TTSUnknownException)obj;
        // The instanceof check makes sure only this subclass can compare equal from this side; the
        // field comparison itself is left to TTSException.equals.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode on one argument hashes a one-element array, giving 31 +
        // super.hashCode(): if the parent returns 7, this returns 38. It stays consistent with
        // equals because it depends only on the parent's hash.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // With no fields added, this prints only the simple class name with empty braces,
        // "TTSUnknownException{}", so the message does not appear.
        return MoreObjects.toStringHelper(this)
            .toString();
    }

    public static class Builder extends TTSException.Builder {

        /**
         * Narrowing the return type lets the Parser get a TTSUnknownException from build() without
         * a cast.
         */
        @Override
        public TTSUnknownException build() {
            return new TTSUnknownException(this);
        }

    }

    public static class Parser extends JacksonJsonParserBase<TTSUnknownException> {

        /**
         * Filled from the JSON key "message" (see below) and written to the inherited
         * Builder.message.
         */
        private final SimpleParsers.StringParser merrorMessageParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            merrorMessageParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public TTSUnknownException parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("TTSUnknownException:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public TTSUnknownException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("TTSUnknownException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private TTSUnknownException parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            // A root that is not an object fails the whole parse, because this check is outside
            // the per-field try.
            JsonParsingUtils.throwIfNotObject(rootNode, "TTSUnknownException");
            final TTSUnknownException.Builder builder = new TTSUnknownException.Builder();

            for (Iterator<String> fieldIter = rootNode.fieldNames(); fieldIter.hasNext(); ) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                    case "message":
                        // The message field belongs to TTSException.Builder; JSON null leaves it
                        // null.
                        builder.message =
                                (fieldNode.isNull()) ?
                                        null :
                                        merrorMessageParser.parse(fieldNode);
                        break;
                    // All keys other than "message" are ignored in the tree form.
                    default:
                        break;
                    }
                } catch (final JsonContractException e) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    // After this report the exception is still built, with the message left unset.
                    proxy.exception(e, fieldName + " failed to parse when parsing TTSUnknownException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private TTSUnknownException parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final TTSUnknownException.Builder builder = new TTSUnknownException.Builder();

            // Precondition: the parser must already be on START_OBJECT; a different token fails
            // here.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the value token so the null test and the string parser both read the
                // value rather than the key.
                token = parser.nextToken();
                try {
                    switch (fieldName) {
                    case "message":
                        builder.message =
                                (token == JsonToken.VALUE_NULL) ?
                                        null :
                                        merrorMessageParser.parse(parser);
                        continue;
                    default:
                        // Skips a nested object or array under an unrecognised key, so its inner
                        // keys are not mistaken for "message".
                        parser.skipChildren();
                        continue;
                    }
                } catch (final JsonContractException e) {
                    // Moves past a container value still under the cursor, so the loop resumes at
                    // the next key of this object.
                    parser.skipChildren();
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing TTSUnknownException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

}
