package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Holds the list of diagnostic tokens collected for a request.
 */
public class DiagnosticContainer {

    /**
     * List of diagnostic tokens.
     */
    public final Optional<ImmutableList<DiagnosticToken>> diagnosticTokenList;

    /**
     * Private constructor using a builder.
     * @param builder Builder instance which gets reference of all fields.
     */
    private DiagnosticContainer(@Nonnull final Builder builder) {
        // A missing key, a JSON null or a failed list parse all leave the builder field null and
        // give Optional.absent().
        this.diagnosticTokenList = Optional.fromNullable(builder.diagnosticTokenList);
    }

    /**
     * {@link Object#equals(Object)}
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DiagnosticContainer)) {
            return false;
        }
        final DiagnosticContainer castedOther = (DiagnosticContainer) other;
        // Absent compares equal to absent, so a container parsed from an empty object equals one
        // parsed with a null list.
        return Objects.equal(diagnosticTokenList, castedOther.diagnosticTokenList);
    }

    /**
     * {@link Object#hashCode()}
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(diagnosticTokenList);
    }

    /**
     * {@link Object#toString()}
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("diagnosticTokenList", diagnosticTokenList)
                .toString();
    }

    /**
     * Parser.
     */
    public static class Parser extends JacksonJsonParserBase<DiagnosticContainer> {

        private final ListParser<DiagnosticToken> mDiagnosticTokenListParser;

        /**
         * Constructor.
         * @param objectMapper ObjectMapper instance.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The element parser is created once and shared by every parse through this Parser.
            mDiagnosticTokenListParser = ListParser.newParser(new DiagnosticToken.Parser(objectMapper));
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull @Override
        public DiagnosticContainer parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally keeps it closed when parseInternal throws.
            final Object token = serviceTypesProxy.beginTrace("DiagnosticContainer:ParseTree");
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
        public DiagnosticContainer parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("DiagnosticContainer:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Actual method used to parse the services return and build object, used when given a json tree.
         * @param jsonNode The root of the Json tree.
         * @return DiagnosticContainer
         * @throws IOException Indicates an error.
         * @throws JsonContractException an error in the json input did not match expected contract.
         */
        @Nonnull
        private DiagnosticContainer parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Runs outside the per-field catch, so a non-object root reaches the caller as an
            // exception.
            JsonParsingUtils.throwIfNotObject(jsonNode, "DiagnosticContainer");
            final Builder builder = new Builder();

            final Iterator<String> keys = jsonNode.fieldNames();
            while (keys.hasNext()) {
                String key = keys.next();
                JsonNode val = jsonNode.get(key);
                try {
                    switch (key) {
                        case "diagnosticTokenList":
                            // Null is checked first so the list parser never sees a JSON null.
                            builder.diagnosticTokenList = val.isNull() ? null : mDiagnosticTokenListParser.parse(val);
                            break;
                        default:
                            // Unknown fields are ignored.
                    }
                } catch (JsonContractException e) {
                    // When a contract error reaches here, the list assignment never happened, so
                    // the field stays unset. The container is still returned. IOException is not
                    // caught.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing DiagnosticContainer so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        /**
         * Actual method used to parse the services return and build object, used when given json parser.
         * @param jp Json parser.
         * @return DiagnosticContainer
         * @throws IOException Indicates an error.
         * @throws JsonContractException an error in the json input did not match expected contract.
         */
        @Nonnull
        private DiagnosticContainer parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Requires the parser to sit on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken innerJsonToken = jp.nextToken();
            while (JsonValidator.isInsideObject(innerJsonToken)) {
                if (innerJsonToken == JsonToken.FIELD_NAME) {
                    final String key = jp.getCurrentName();
                    // Step from the field name to its value token.
                    innerJsonToken = jp.nextToken();
                    JsonToken val = jp.getCurrentToken();
                    try {
                        switch (key) {
                            case "diagnosticTokenList":
                                // A repeated key reassigns the list, so the last occurrence that
                                // parses wins.
                                builder.diagnosticTokenList = val == JsonToken.VALUE_NULL ? null : mDiagnosticTokenListParser.parse(jp);
                                break;
                            // skipChildren consumes a nested object or array up to its closing
                            // token and leaves a scalar in place, so the advance below reaches the
                            // next field name.
                            default:
                                // Unknown fields are skipped.
                                jp.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing DiagnosticContainer so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
                // Advances past the consumed value; the loop stops at the first token that
                // isInsideObject rejects.
                innerJsonToken = jp.nextToken();
            }
            return builder.build();
        }
    }

    /**
     * Builder.
     * Helper class used to create {@link DiagnosticContainer} objects.
     *
     * @see DiagnosticContainer
     */
    public static class Builder {
        /**
         * Null means absent. The parser leaves it null when the key is missing, null or
         * unparseable.
         */
        public ImmutableList<DiagnosticToken> diagnosticTokenList;

        /**
         * Build DiagnosticContainer object.
         * @return DiagnosticContainer
         */
        public DiagnosticContainer build() {
            return new DiagnosticContainer(this);
        }
    }
}
