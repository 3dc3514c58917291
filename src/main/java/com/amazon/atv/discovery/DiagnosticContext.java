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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Controls whether diagnostic information is collected for a request.
 */
public class DiagnosticContext {

    /**
     * Flag to indicate whether to turn on the diagnostic information.
     */
    public final boolean enableDiagnosticInformation;

    /**
     * Private constructor using a builder.
     * @param builder Builder instance which gets reference of all fields.
     */
    private DiagnosticContext(@Nonnull final Builder builder) {
        // Copied as a primitive, so unlike the other types here there is no absent state; an
        // untouched builder yields false.
        this.enableDiagnosticInformation = builder.enableDiagnosticInformation;
    }

    /**
     * {@link Object#equals(Object)}
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DiagnosticContext)) {
            return false;
        }
        final DiagnosticContext castedOther = (DiagnosticContext) other;
        // Both sides are autoboxed for Objects.equal, which then compares the boolean values.
        return Objects.equal(enableDiagnosticInformation, castedOther.enableDiagnosticInformation);
    }

    /**
     * {@link Object#hashCode()}
     */
    @Override
    public int hashCode() {
        // Autoboxes the flag, so the hash depends only on its value.
        return Objects.hashCode(enableDiagnosticInformation);
    }

    /**
     * {@link Object#toString()}
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("enableDiagnosticInformation", enableDiagnosticInformation)
                .toString();
    }

    /**
     * Parser.
     */
    public static class Parser extends JacksonJsonParserBase<DiagnosticContext> {

        /**
         * Constructor.
         * @param objectMapper ObjectMapper instance.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull @Override
        public DiagnosticContext parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Closed in finally so the trace ends even when parsing throws.
            final Object token = serviceTypesProxy.beginTrace("DiagnosticContext:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull @Override
        public DiagnosticContext parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("DiagnosticContext:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Actual method used to parse the services return and build object, used when given a json tree.
         * @param jsonNode The root of the Json tree.
         * @return DiagnosticContext
         * @throws IOException Indicates an error.
         * @throws JsonContractException an error in the json input did not match expected contract.
         */
        @Nonnull
        private DiagnosticContext parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // This check is outside the per-field catch, so a non-object root reaches the caller.
            JsonParsingUtils.throwIfNotObject(jsonNode, "DiagnosticContext");
            final Builder builder = new Builder();

            final Iterator<String> keys = jsonNode.fieldNames();
            while (keys.hasNext()) {
                String key = keys.next();
                JsonNode val = jsonNode.get(key);
                try {
                    switch (key) {
                        case "enableDiagnosticInformation":
                            // A primitive cannot hold null, so JSON null is rejected as a contract
                            // error. The catch below logs it, and the flag keeps its earlier
                            // value, which is false unless it was set before.
                            if (val.isNull()) {
                                throw new JsonContractException("primitive field enableDiagnosticInformation can't be null");
                            }
                            // Only reached for non-null values. Each occurrence of the key
                            // overwrites the flag, so the last one that parses wins.
                            builder.enableDiagnosticInformation = SimpleParsers.parsePrimitiveBoolean(val);
                            break;
                        default:
                            // Unknown fields are ignored.
                    }
                } catch (JsonContractException e) {
                    // Contract errors are logged and parsing continues with the next key;
                    // IOException propagates.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing DiagnosticContext so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.enableDiagnosticInformation, this, "enableDiagnosticInformation");
            return builder.build();
        }

        /**
         * Actual method used to parse the services return and build object, used when given json parser.
         * @param jp Json parser.
         * @return DiagnosticContext
         * @throws IOException Indicates an error.
         * @throws JsonContractException an error in the json input did not match expected contract.
         */
        @Nonnull
        private DiagnosticContext parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must be positioned on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken innerJsonToken = jp.nextToken();
            while (JsonValidator.isInsideObject(innerJsonToken)) {
                if (innerJsonToken == JsonToken.FIELD_NAME) {
                    final String key = jp.getCurrentName();
                    // Step onto the value token so the null check and parse below read the value,
                    // not the name.
                    innerJsonToken = jp.nextToken();
                    JsonToken val = jp.getCurrentToken();
                    try {
                        switch (key) {
                            case "enableDiagnosticInformation":
                                // Same null rule as the tree path; the exception is caught below,
                                // so the flag stays at its previous value.
                                if (val == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field enableDiagnosticInformation can't be null");
                                }
                                builder.enableDiagnosticInformation = SimpleParsers.parsePrimitiveBoolean(jp);
                                break;
                            // skipChildren skips a nested object or array to its closing token and
                            // is a no-op on scalars, keeping the advance below aligned to field
                            // names.
                            default:
                                // Unknown fields are skipped.
                                jp.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing DiagnosticContext so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
                innerJsonToken = jp.nextToken();
            }
            JsonParsingUtils.checkNotNull(builder.enableDiagnosticInformation, this, "enableDiagnosticInformation");
            return builder.build();
        }
    }

    /**
     * Builder.
     * Helper class used to create {@link DiagnosticContext} objects.
     *
     * @see DiagnosticContext
     */
    public static class Builder {
        /**
         * Starts false, so a missing key or a rejected value leaves false in the builder.
         */
        public boolean enableDiagnosticInformation;

        /**
         * Build DiagnosticContext object.
         * @return DiagnosticContext
         */
        public DiagnosticContext build() {
            return new DiagnosticContext(this);
        }
    }
}
