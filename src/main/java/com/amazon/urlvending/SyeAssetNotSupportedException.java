/*
 * Models an error response whose only state is the message held by the SyeException base, and
 * parses it from a Jackson tree or a streaming parser. Both paths fill a Builder that inherits its
 * message field and read only the key "message". JSON null is treated as no message, and the build
 * goes through the private constructor, which passes the builder to the base class. If the message
 * fails its contract check, the failure is reported through ServiceTypesProxy and the message is
 * left unset, so parsing still returns an exception object. Each public parse call runs inside a
 * trace that is closed in a finally block.
 */
package com.amazon.urlvending;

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

/** Exception data model for SyeAssetNotSupportedException */
public class SyeAssetNotSupportedException extends com.amazon.urlvending.SyeException {

    /**
     * All state is held by the base class; this constructor adds none.
     */
    private SyeAssetNotSupportedException(final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Requires this type or a subclass on the other side, then leaves the comparison of stored
        // state to the base class's equals.
        if (!(obj instanceof SyeAssetNotSupportedException)) {
            return false;
        }
        final SyeAssetNotSupportedException objA = (SyeAssetNotSupportedException) obj;
        return super.equals(objA);
    }

    @Override
    public int hashCode() {
        // Passes the base hash through Guava's varargs hash, which is Arrays.hashCode over one
        // element. A base hash of 5 becomes 31 + 5 = 36, so equal objects still hash equally.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // Prints only the simple class name with empty braces, as SyeAssetNotSupportedException{},
        // and includes no message text.
        return MoreObjects.toStringHelper(this).toString();
    }

    /** Builder for the data model */
    public static class Builder extends com.amazon.urlvending.SyeException.Builder {
        /**
         * Returns this subtype instead of the base type, so callers of this builder get a
         * SyeAssetNotSupportedException without a cast.
         */
        public SyeAssetNotSupportedException build() {
            return new SyeAssetNotSupportedException(this);
        }
    }

    /** Class for parsing JSON data into the data model */
    public static class Parser extends JacksonJsonParserBase<SyeAssetNotSupportedException> {

        /**
         * The single shared StringParser instance, used only for the message value.
         */
        private final SimpleParsers.StringParser mSyeErrorMessageParser =
                SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public SyeAssetNotSupportedException parse(@Nonnull final JsonNode json)
                throws IOException, JsonContractException {
            // The trace is ended in finally whether the tree parse returns or throws.
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            @SuppressWarnings("unused")
            final Object prof = service.beginTrace("SyeAssetNotSupportedException:ParseTree");

            try {
                return parseInternal(json);
            } finally {
                service.endTrace(prof);
            }
        }

        @Override
        @Nonnull
        public SyeAssetNotSupportedException parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            // Same trace handling as the tree overload, under a separate label for the streaming
            // path.
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            @SuppressWarnings("unused")
            final Object prof = service.beginTrace("SyeAssetNotSupportedException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                service.endTrace(prof);
            }
        }

        @Nonnull
        private SyeAssetNotSupportedException parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Non-object input is rejected before a builder is created.
            JsonParsingUtils.throwIfNotObject(node, "SyeAssetNotSupportedException");
            final Builder builder = new Builder();
            Iterator<String> fieldsIter = node.fieldNames();

            while (fieldsIter.hasNext()) {
                final String fieldName = fieldsIter.next();
                JsonNode field = node.get(fieldName);

                try {
                    // Only "message" is read. JSON null leaves the message null without calling
                    // the parser, and every other key is ignored.
                    switch (fieldName) {
                        case "message":
                            builder.message = field.isNull() ? null : mSyeErrorMessageParser.parse(field);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException exception) {
                    ServiceTypesProxy.getInstance().exception(exception,
                    fieldName + " failed to parse when parsing SyeAssetNotSupportedException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private SyeAssetNotSupportedException parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must already have the parser on START_OBJECT.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (JsonToken token = parser.nextToken();
                    JsonValidator.isInsideObject(token);
                    token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the value token so a null can be detected before any parser call.
                parser.nextToken();
                JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "message":
                            builder.message =
                                    (currentToken == JsonToken.VALUE_NULL) ? null : mSyeErrorMessageParser.parse(parser);
                            break;
                        default:
                            // Skips nested objects or arrays under unknown keys so their inner
                            // field names are not taken for "message".
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException exception) {
                    ServiceTypesProxy.getInstance().exception(exception,
                    fieldName + " failed to parse when parsing SyeAssetNotSupportedException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Always returns an exception object, with no message when the key was missing, null
            // or failed to parse.
            return builder.build();
        }
    }
}
