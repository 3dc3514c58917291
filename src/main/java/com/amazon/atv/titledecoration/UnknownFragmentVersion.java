/*
 * Represents a scheme-configuration error read from JSON as a subtype of BadSchemeConfiguration,
 * with no fields of its own. The nested Parser reads only "message" into the inherited builder
 * field, from either a Jackson JsonNode tree or a streaming JsonParser. Each public parse brackets
 * its parseInternal in a ServiceTypesProxy trace closed in finally. A field whose value breaks the
 * contract is logged and left unset while parsing continues.
 */
package com.amazon.atv.titledecoration;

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

public class UnknownFragmentVersion extends BadSchemeConfiguration {

    private UnknownFragmentVersion(final Builder builder) {
        // BadSchemeConfiguration's constructor receives the builder and with it the message read
        // by the parser.
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Only instances of this type can be equal; the remaining comparison is the parent's.
        if (!(obj instanceof UnknownFragmentVersion)) {
            return false;
        }
        final UnknownFragmentVersion castObj = (UnknownFragmentVersion) obj;

        // Since no fields are declared here, equality rests entirely on BadSchemeConfiguration.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the parent's hash as a one-element array, so the result is 31 plus that hash,
        // e.g. 31 + 10 = 41.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // Adds no fields, so the string is the simple class name with empty braces.
        return MoreObjects
            .toStringHelper(this)

            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<UnknownFragmentVersion> {
        /**
         * One shared string parser serves both parse paths.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) { super(objectMapper); }

        @Override
        @Nonnull
        public UnknownFragmentVersion parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace token is paired with endTrace in finally, so a failed parse still closes
            // its trace.
            Object parseTraceToken = serviceTypesProxy.beginTrace("UnknownFragmentVersion:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(parseTraceToken);
            }
        }

        @Override
        @Nonnull
        public UnknownFragmentVersion parse(@Nonnull final JsonParser json) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTraceToken = serviceTypesProxy.beginTrace("UnknownFragmentVersion:Parse");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(parseTraceToken);
            }
        }
        @Nonnull
        private UnknownFragmentVersion parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final Builder builder = new Builder();

            // make sure we're actually looking at an object
            JsonParsingUtils.throwIfNotObject(tree, "UnknownFragmentVersion");

            // Iterates the tree's field names; names other than "message" match no case and are
            // dropped.
            for (final Iterator<String> fieldIter = tree.fieldNames(); fieldIter.hasNext();) {
                final String fieldName = fieldIter.next();
                JsonNode fieldValue = tree.get(fieldName);
                try {
                    switch (fieldName) {
                    case "message":
                        // Writes the message field inherited by Builder. A JSON null is stored as
                        // null rather than parsed.
                        builder.message = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                    }
                }
                catch (JsonContractException e) {

                    // Reports the failing field and goes on to the next one, so one bad field does
                    // not lose the whole object.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                        fieldName + " failed to parse when parsing UnknownFragmentVersion so we may drop this from the response (if field was required). Will try to continue parsing.");

                }
            }
            return builder.build();
        }

        @Nonnull
        private UnknownFragmentVersion parseInternal(@Nonnull final JsonParser json) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The current token must already be START_OBJECT, so callers position the parser
            // before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, json.getCurrentToken(), json);

            for (JsonToken fieldToken; JsonValidator.isInsideObject(fieldToken = json.nextToken());) {
                // Any token other than FIELD_NAME is passed over, which lets the loop recover
                // after a value that was only partly consumed.
                if (fieldToken != JsonToken.FIELD_NAME) {
                    // Note: we can get here if we fail to parse the subfields and have moved back out to the outer loop
                    continue;
                }

                // This is safe because we know that the current token is a field name
                final String fieldName = json.getCurrentName();
                // Steps onto the value so it can be parsed or skipped from its first token.
                final JsonToken fieldValue = json.nextToken();
                try {
                    switch (fieldName) {
                    case "message":
                        // If "message" appears more than once, the last occurrence wins.
                        builder.message = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(json);
                        break;

                    // An unknown object or array value is skipped whole up to its closing token; a
                    // scalar is left for the next nextToken to pass.
                    default:
                        // Skip over any unknown fields and their sub-fields
                        json.skipChildren();
                    }
                }
                catch (JsonContractException e) {

                    ServiceTypesProxy.getInstance().exception(
                            e,
                        fieldName + " failed to parse when parsing UnknownFragmentVersion so we may drop this from the response (if field was required). Will try to continue parsing.");

                }
            }
            return builder.build();
        }
    }
    
    /**
     * Overrides build() to return this subtype while reusing the parent builder's message field.
     */
    public static class Builder extends BadSchemeConfiguration.Builder {

        @Override
        public UnknownFragmentVersion build() {
            return new UnknownFragmentVersion(this);
        }
    }

}
