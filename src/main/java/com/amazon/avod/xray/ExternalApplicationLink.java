/*
 * Represents a link made of three required strings, productType, applicationId and asin, and reads
 * it from JSON. Parser accepts either a parsed JsonNode tree or a streaming JsonParser. Each
 * public parse opens a trace, delegates to the matching parseInternal, and closes the trace in a
 * finally block. Both parseInternal versions fill a new Builder key by key and log and skip any
 * field whose value breaks its contract. They then null-check productType, applicationId and asin,
 * in that order, before build.
 */
package com.amazon.avod.xray;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ExternalApplicationLink {

    public final String productType;

    public final String applicationId;

    public final String asin;

    /**
     * The fields are checked in declaration order. With several fields null, the
     * NullPointerException therefore names productType first, then applicationId, then asin.
     */
    private ExternalApplicationLink(Builder builder) {
        this.productType = Preconditions.checkNotNull(builder.productType, "Unexpected null field: productType");
        this.applicationId = Preconditions.checkNotNull(builder.applicationId, "Unexpected null field: applicationId");
        this.asin = Preconditions.checkNotNull(builder.asin, "Unexpected null field: asin");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ExternalApplicationLink) {
            ExternalApplicationLink other = (ExternalApplicationLink)obj;
            // All three fields take part in both equality and hashCode, which keeps the two
            // consistent. Two links that differ only in asin are unequal.
            return Objects.equal(this.productType, other.productType) &&
                    Objects.equal(this.applicationId, other.applicationId) &&
                    Objects.equal(this.asin, other.asin);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(productType, applicationId, asin);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("productType", productType)
            .add("applicationId", applicationId)
            .add("asin", asin)
            .toString();
    }

    /** JSON parser for ExternalApplicationLink */
    public static class Parser extends JacksonJsonParserBase<ExternalApplicationLink> {
        /**
         * One shared StringParser reads all three string fields on both paths.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(final @Nonnull ObjectMapper mapper) {
            super(mapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        public @Nonnull ExternalApplicationLink parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace runs in the finally block, so the trace opened here closes even when
            // parsing throws.
            Object traceToken = serviceTypesProxy.beginTrace("ExternalApplicationLink:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Override
        public @Nonnull ExternalApplicationLink parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // This is the same trace bracketing, labeled separately for the streaming path.
            Object traceToken = serviceTypesProxy.beginTrace("ExternalApplicationLink:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        private @Nonnull ExternalApplicationLink parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // Precondition: the node must be a JSON object before any key is read.
            JsonParsingUtils.throwIfNotObject(node, "ExternalApplicationLink");
            Builder builder = new Builder();
            Iterator<String> fieldIter = node.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                JsonNode fieldNode = node.get(fieldName);
                try {
                    // Only the three known keys are assigned. Any other key matches no case and is
                    // passed over without error.
                    switch (fieldName) {
                        case "productType":
                            // An explicit JSON null is stored as null, not parsed. For example,
                            // {"productType":null,"applicationId":"a","asin":"b"} ends with
                            // productType null and fails the checks after the loop.
                            builder.productType = fieldNode.isNull()
                                    ? null
                                    : mStringParser.parse(fieldNode);
                            break;
                        case "applicationId":
                            builder.applicationId = fieldNode.isNull()
                                    ? null
                                    : mStringParser.parse(fieldNode);
                            break;
                        case "asin":
                            builder.asin = fieldNode.isNull()
                                    ? null
                                    : mStringParser.parse(fieldNode);
                            break;
                    }
                } catch (JsonContractException jsonContractException) {
                    ServiceTypesProxy.getInstance().exception(jsonContractException,
                            fieldName + " failed to parse when parsing ExternalApplicationLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run after every key has been visited. They catch a field that was
            // absent, explicitly null, or whose parse failed above, before the constructor's own
            // guard.
            JsonParsingUtils.checkNotNull(builder.productType, this, "productType");
            JsonParsingUtils.checkNotNull(builder.applicationId, this, "applicationId");
            JsonParsingUtils.checkNotNull(builder.asin, this, "asin");
            return builder.build();
        }

        private @Nonnull ExternalApplicationLink parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Precondition: the parser must already be on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // This if passes over tokens that are not FIELD_NAME. The loop condition alone
                // decides when reading stops.
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // This step leaves the parser on the value's first token, which the VALUE_NULL
                    // test and mStringParser.parse both rely on.
                    parser.nextToken();
                    JsonToken fieldToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "productType":
                                builder.productType = fieldToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mStringParser.parse(parser);
                                break;
                            case "applicationId":
                                builder.applicationId = fieldToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mStringParser.parse(parser);
                                break;
                            case "asin":
                                builder.asin = fieldToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mStringParser.parse(parser);
                                break;
                            // For an unknown key holding an array, such as "extra":[1,2],
                            // skipChildren moves from START_ARRAY to its END_ARRAY. The numbers
                            // inside are therefore never seen as tokens of this object.
                            default:
                                parser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException jsonContractException) {
                        ServiceTypesProxy.getInstance().exception(jsonContractException,
                                fieldName + " failed to parse when parsing ExternalApplicationLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // These are the same three required-field checks as on the tree path, run once the
            // streaming loop ends.
            JsonParsingUtils.checkNotNull(builder.productType, this, "productType");
            JsonParsingUtils.checkNotNull(builder.applicationId, this, "applicationId");
            JsonParsingUtils.checkNotNull(builder.asin, this, "asin");
            return builder.build();
        }
    }

    /**
     * The builder's fields start null, and build succeeds only after all three are set.
     */
    public static class Builder {
        public String productType;

        public String applicationId;

        public String asin;

        public ExternalApplicationLink build() {
            return new ExternalApplicationLink(this);
        }
    }
}
