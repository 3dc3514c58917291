package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds a URL map and two polling intervals. All three are required and never null once
 * constructed, unlike the Optional fields of the legend types.
 */
public class CdnUpdateConfig {
    public final ImmutableMap<String, String> nextDocumentUrlMap;

    /**
     * In milliseconds by name. For example, 5000 means five seconds. No range check is made, so
     * zero or negative values are kept as given.
     */
    public final Integer activePollingIntervalMillis;

    public final Integer passivePollingIntervalMillis;

    private CdnUpdateConfig(@Nonnull final Builder builder) {
        // Each check throws NullPointerException naming the field, so building from a Builder with
        // a field unset fails here. Fields are checked in declaration order, and the first missing
        // one is the one reported.
        nextDocumentUrlMap = Preconditions.checkNotNull(builder.nextDocumentUrlMap, "Unexpected null field: nextDocumentUrlMap");
        activePollingIntervalMillis = Preconditions.checkNotNull(builder.activePollingIntervalMillis, "Unexpected null field: activePollingIntervalMillis");
        passivePollingIntervalMillis = Preconditions.checkNotNull(builder.passivePollingIntervalMillis, "Unexpected null field: passivePollingIntervalMillis");
    }

    @Override
    public boolean equals(@Nullable final Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof CdnUpdateConfig)) {
            return false;
        }

        final CdnUpdateConfig other = (CdnUpdateConfig)object;
        return Objects.equal(nextDocumentUrlMap, other.nextDocumentUrlMap)
            && Objects.equal(activePollingIntervalMillis, other.activePollingIntervalMillis)
            && Objects.equal(passivePollingIntervalMillis, other.passivePollingIntervalMillis);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(nextDocumentUrlMap, activePollingIntervalMillis, passivePollingIntervalMillis);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("nextDocumentUrlMap", nextDocumentUrlMap)
            .add("activePollingIntervalMillis", activePollingIntervalMillis)
            .add("passivePollingIntervalMillis", passivePollingIntervalMillis)
                .toString();
    }

    /**
     * Typed builder class for instances of this class.
     */
    public static class Builder {
        /**
         * All three must be set before build(), or the constructor throws.
         */
        public ImmutableMap<String, String> nextDocumentUrlMap;
        public Integer activePollingIntervalMillis;
        public Integer passivePollingIntervalMillis;

        public CdnUpdateConfig build() {
            return new CdnUpdateConfig(this);
        }
    }

    /**
     * Parser class for parsing instances of this class from JSON parsers or nodes.
     */
    public static class Parser extends JacksonJsonParserBase<CdnUpdateConfig> {
        // Cached MapParser<K, V> for parsing nextDocumentUrlMap, which has type Map<String, String>.
        private final MapParser<String, String> mUrlMapParser;

        // Integer-primitive parser, which is a cached singleton instance
        private final SimpleParsers.IntegerParser mIntegerParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // Both keys and values are read with the string parser.
            mUrlMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            // Both intervals share this one integer parser.
            mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        }

        /**
         * Parse CdnUpdateConfig instance from JSON-based node
         *
         * @param node Node containing JSON input from reader
         * @return Parsed CdnUpdateConfig object
         */
        @Override
        @Nonnull
        public CdnUpdateConfig parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace is closed even when parsing throws.
            final Object token = serviceTypesProxy.beginTrace("CdnUpdateConfig:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Parse CdnUpdateConfig instance from given JSON-based {@link JsonParser}
         *
         * @param parser Parser created from InputStream or Reader
         * @return Parsed CdnUpdateConfig object
         * @throws IOException (or a subclass) if there is an error while reading data
         * @throws JsonParseException Input is malformed w.r.t. underlying format (JSON)
         * @throws JsonContractException Input does not match the contract expected for CdnUpdateConfig
         */
        @Override
        @Nonnull
        public CdnUpdateConfig parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("CdnUpdateConfig:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Parse CdnUpdateConfig instance from JSON-based node input parser and allow unknown properties.
         *
         * @param node Node containing input JSON
         * @return Parsed CdnUpdateConfig object
         * @throws IOException (or a subclass) if there is an error while reading data
         * @throws JsonContractException Input does not match the contract expected for the object
         */
        @Nonnull
        private CdnUpdateConfig parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final Builder builder = new Builder();
            // Input that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "CdnUpdateConfig");
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode valueNode = node.get(fieldName);
                try {
                    // Unknown field names match no case and are ignored.
                    switch(fieldName) {
                        case "nextDocumentUrlMap":
                            builder.nextDocumentUrlMap =  valueNode.isNull() ? null : mUrlMapParser.parse(valueNode);
                            break;
                        case "activePollingIntervalMillis":
                            // JSON null is stored as null here and is only judged by the
                            // required-field checks after the loop.
                            builder.activePollingIntervalMillis =  valueNode.isNull() ? null : mIntegerParser.parse(valueNode);
                            break;
                        case "passivePollingIntervalMillis":
                            builder.passivePollingIntervalMillis =  valueNode.isNull() ? null : mIntegerParser.parse(valueNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing CdnUpdateConfig so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These checks run after the loop because fields may arrive in any order. Only once
            // the whole object is read is it known whether a field was missing, JSON null, or
            // failed to parse. They also run ahead of the constructor's own null checks.
            JsonParsingUtils.checkNotNull(builder.nextDocumentUrlMap, this, "nextDocumentUrlMap");
            JsonParsingUtils.checkNotNull(builder.activePollingIntervalMillis, this, "activePollingIntervalMillis");
            JsonParsingUtils.checkNotNull(builder.passivePollingIntervalMillis, this, "passivePollingIntervalMillis");
            return builder.build();
        }

        /**
         * Parse CdnUpdateConfig instance from JSON-based input parser and allow for unknown properties.
         *
         * @param parser Parser created from InputStream or Reader
         * @return Parsed CdnUpdateConfig object
         * @throws IOException (or a subclass) if there is an error while reading data
         * @throws JsonParseException Input is malformed w.r.t. underlying format (JSON)
         * @throws JsonContractException Input does not match the contract expected for the object
         */
        @Nonnull
        private CdnUpdateConfig parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on START_OBJECT. This method does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken token = parser.getCurrentToken();
                // Only field names start work here, because each value is read right after its
                // name.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                } else {
                    final String fieldName = parser.getCurrentName();
                    // Step onto the value so a JSON null can be recognised before a value parser
                    // sees it.
                    parser.nextToken();
                    final JsonToken valueToken = parser.getCurrentToken();

                    // Unknown fields are skipped along with their children
                    try {
                        switch(fieldName) {
                            case "nextDocumentUrlMap":
                                builder.nextDocumentUrlMap =  valueToken == JsonToken.VALUE_NULL ? null : mUrlMapParser.parse(parser);
                                break;
                            case "activePollingIntervalMillis":
                                builder.activePollingIntervalMillis =  valueToken == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(parser);
                                break;
                            case "passivePollingIntervalMillis":
                                builder.passivePollingIntervalMillis =  valueToken == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(parser);
                                break;
                            default:
                                // skipChildren steps over a nested object or array so its inner
                                // names are not taken as fields here. It does nothing for scalars.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing CdnUpdateConfig so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // This runs after the whole object is read, for the same ordering reason as the
            // tree-based parse.
            JsonParsingUtils.checkNotNull(builder.nextDocumentUrlMap, this, "nextDocumentUrlMap");
            JsonParsingUtils.checkNotNull(builder.activePollingIntervalMillis, this, "activePollingIntervalMillis");
            JsonParsingUtils.checkNotNull(builder.passivePollingIntervalMillis, this, "passivePollingIntervalMillis");
            return builder.build();
        }
    }
}
