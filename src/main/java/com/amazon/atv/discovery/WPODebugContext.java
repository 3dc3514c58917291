/*
 * Holds one optional string, rawWPODebugInput, and reads it from a JSON object through a Builder
 * and a Jackson parser. Both parse methods wrap a parseInternal overload in a trace; the tree
 * overload reads keys from a JsonNode, and the stream overload walks the tokens of a JsonParser. A
 * missing key or a JSON null leaves the value absent, while a value that fails string parsing is
 * logged and passed over. No field is required, so an empty object still parses.
 */
package com.amazon.atv.discovery;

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
 * Metadata element to fill storage for WPO validation data
 */
public class WPODebugContext {
    /**
     * The raw string form of the received WPO debugging property group
     */
    @Nonnull
    public final Optional<String> rawWPODebugInput;

    /**
     * Use Builder instead.
     */
    private WPODebugContext(final Builder builder) {
        // A null builder value becomes Optional.absent(), and "x" becomes Optional.of("x"), so the
        // field itself is never null.
        rawWPODebugInput = Optional.fromNullable(builder.rawWPODebugInput);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WPODebugContext)) {
            return false;
        }
        WPODebugContext o = (WPODebugContext)obj;
        // Comparing the Optionals makes two absent values equal, and two present ones equal only
        // when their strings match.
        return Objects.equal(rawWPODebugInput, o.rawWPODebugInput);
    }

    @Override
    public int hashCode() {
        // As a single varargs element, this hashes to 31 + rawWPODebugInput.hashCode().
        return Objects.hashCode(rawWPODebugInput);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("rawWPODebugInput", rawWPODebugInput)
            .toString();
    }

    /**
     * The parser sets the public field directly, and build() may be called repeatedly, each time
     * producing a new instance from the current value.
     */
    public static class Builder {
        public String rawWPODebugInput;

        public WPODebugContext build() {
            return new WPODebugContext(this);
        }
    }

    /**
     * Parser to fill out WPODebugContext contract objects.
     */
    public static class Parser extends JacksonJsonParserBase<WPODebugContext> {

        /**
         * This single shared string parser is assigned once in the constructor and used by both
         * parse paths.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parse a {@link WPODebugContext} object from a valid JSON tree.
         * @throws JsonContractException if the JSON tree is not structured as expected.
         */
        @Override
        @Nonnull
        public WPODebugContext parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The handle returned by beginTrace is closed in the finally block, so the trace ends
            // on both return and exception.
            final Object lock = serviceTypesProxy.beginTrace("WPODebugContext:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(lock);
            }
        }

        /**
         * Parse a {@link WPODebugContext} object from a valid JSON stream.
         * @throws JsonContractException if the JSON stream is not structured as expected.
         */
        @Override
        @Nonnull
        public WPODebugContext parse(@Nonnull final JsonParser json) throws IOException, JsonParseException,
            JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object lock = serviceTypesProxy.beginTrace("WPODebugContext:Parse");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(lock);
            }
        }

        @Nonnull
        private WPODebugContext parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // Input that is not a JSON object fails here before a builder is even filled.
            JsonParsingUtils.throwIfNotObject(tree, "WPODebugContext");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValueNode = tree.get(fieldName);

                try {
                    // The switch has no default case, so any key other than rawWPODebugInput is
                    // ignored in the tree path.
                    switch (fieldName) {
                        case "rawWPODebugInput":
                            // A JSON null stores null, which the constructor turns into an absent
                            // Optional.
                            builder.rawWPODebugInput = fieldValueNode.isNull() ? null : mStringParser.parse(fieldValueNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only contract errors are logged and absorbed, leaving the field at its
                    // previous value; IOException propagates.
                    ServiceTypesProxy
                        .getInstance()
                        .exception(e, fieldName +
                            " failed to parse when parsing WPODebugContext so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // Since nothing is required, {} yields an instance whose rawWPODebugInput is absent.
            return builder.build();
        }

        @Nonnull
        private WPODebugContext parseInternal(@Nonnull final JsonParser json) throws IOException, JsonParseException,
            JsonContractException {
            final Builder builder = new Builder();
            // The parser must already be on this object's START_OBJECT token when the method is
            // entered.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, json.getCurrentToken(), json);
            while (JsonValidator.isInsideObject(json.nextToken())) {
                final JsonToken token = json.getCurrentToken();
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = json.getCurrentName();
                // The parser advances onto the value so that mStringParser starts on the value
                // token itself.
                json.nextToken();
                final JsonToken fieldValueToken = json.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "rawWPODebugInput":
                            // If the key repeats in a stream, each successful occurrence
                            // overwrites the previous one, so the last valid value wins.
                            builder.rawWPODebugInput = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(json);
                            break;
                        default:
                            // unknown field so just skip it. This maybe a child of this field if it is array/object.
                            json.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // When the value is an object or array still at its start token, this jumps
                    // past its contents; for a scalar it does nothing.
                    json.skipChildren();
                    ServiceTypesProxy
                        .getInstance()
                        .exception(e, fieldName +
                            " failed to parse when parsing WPODebugContext so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // The stream path has no required-field check either, so an empty object builds
            // successfully.
            return builder.build();
        }
    }
}
