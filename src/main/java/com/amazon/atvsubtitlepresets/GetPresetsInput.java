/*
 * Holds two optional string identifiers, customerId and marketplaceId, and reads them from JSON.
 * build copies the Builder's public fields into Optionals. The nested Parser fills that Builder
 * from either a JsonNode tree or a streaming JsonParser and then calls build. For each identifier,
 * a missing key, an explicit null and a value that fails string parsing all end as absent. Each
 * public parse call opens a ServiceTypesProxy trace and closes it in finally.
 */
package com.amazon.atvsubtitlepresets;

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers.StringParser;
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

public class GetPresetsInput {
    /**
     * Both fields are non-null Optionals. Absent means the key was missing, was null, or failed to
     * parse.
     */
    public final Optional<String> customerId;
    public final Optional<String> marketplaceId;

    private GetPresetsInput(@Nonnull final Builder builder) {
        customerId = Optional.fromNullable(builder.customerId);
        marketplaceId = Optional.fromNullable(builder.marketplaceId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetPresetsInput)) {
            return false;
        }
        GetPresetsInput other = (GetPresetsInput) obj;
        // Both fields must match. For example, customerId "a" with no marketplaceId differs from
        // customerId "a" with marketplaceId "b". hashCode mixes the same two fields, so equal
        // objects hash alike.
        return (Objects.equal(customerId, other.customerId) && Objects.equal(marketplaceId, other.marketplaceId));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(customerId, marketplaceId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
        .add("customerId", customerId)
        .add("marketplaceId", marketplaceId)
        .toString();
    }

    public static class Builder {
        
        /**
         * Both fields are public and unchecked, so a caller may leave either one null. build
         * accepts that and yields an absent value.
         */
        public String customerId;
        public String marketplaceId;
      
        public GetPresetsInput build() {
            return new GetPresetsInput(this);
        }

    }

    public static class Parser extends JacksonJsonParserBase<GetPresetsInput> {
        /**
         * Both fields hold the same StringParser.INSTANCE. The separate names only mirror the two
         * JSON keys.
         */
        private final StringParser mcustomerIdParser = StringParser.INSTANCE;
        private final StringParser mmarketplaceIdParser = StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public GetPresetsInput parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();

            // The "ParseTree" label marks the JsonNode path. The trace ends in finally even when
            // parseInternal throws.
            final Object transactionContext = stProxy.beginTrace("GetPresetsInput:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                stProxy.endTrace(transactionContext);
            }
        }

        @Override
        @Nonnull
        public GetPresetsInput parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
        JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object transactionContext = stProxy.beginTrace("GetPresetsInput:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stProxy.endTrace(transactionContext);
            }
        }

        @Nonnull
        private GetPresetsInput parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            // A root that is not an object is rejected before the loop, and that error goes to the
            // caller rather than to the per-field catch.
            JsonParsingUtils.throwIfNotObject(root, "GetPresetsInput");

            final GetPresetsInput.Builder builder = new GetPresetsInput.Builder();

            // Each key is handled on its own inside its own try. A customerId that fails to parse
            // therefore does not stop marketplaceId from being read.
            for (final Iterator<String> it = root.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = root.get(fieldName);
                try {
                    // There is no default case, so unknown keys in the tree are simply passed
                    // over.
                    switch (fieldName) {
                        case "customerId": {
                            // Example: {"customerId":null,"marketplaceId":"m1"} gives customerId
                            // absent and marketplaceId Optional.of("m1").
                            builder.customerId = fieldNode.isNull() ? null : mcustomerIdParser.parse(fieldNode);
                            break;
                        }
                        case "marketplaceId": {
                            builder.marketplaceId = fieldNode.isNull() ? null : mmarketplaceIdParser.parse(fieldNode);
                            break;
                        }
                    }
                } catch (JsonContractException cause) {
                    // The failed field stays null, and therefore absent after build. The key name
                    // goes into the reported message.
                    ServiceTypesProxy.getInstance().exception(cause, fieldName + " failed to parse when parsing GetPresetsInput so we may drop this from the response (if field was required). Will try to continue parsing.");            }
            }
            return builder.build();
        }
        
        @Nonnull
        private GetPresetsInput parseInternal(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException, JsonContractException {
            final GetPresetsInput.Builder builder = new GetPresetsInput.Builder();
            // The caller must have advanced the parser onto the object's START_OBJECT token before
            // calling parse.
            JsonValidator.checkEqual(START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Steps from the key onto its value, so the null check and the value parser
                    // see the value token.
                    parser.nextToken();
                    JsonToken fieldToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "customerId": {
                                // A repeated key reassigns the field. For example,
                                // {"customerId":"a","customerId":"b"} yields "b".
                                builder.customerId = fieldToken == VALUE_NULL ? null : mcustomerIdParser.parse(parser);
                                break;
                            }
                            case "marketplaceId": {
                                builder.marketplaceId = fieldToken == VALUE_NULL ? null : mmarketplaceIdParser.parse(parser);
                                break;
                            }
                            default: {
                                // For {"extra":{"x":1},"customerId":"a"}, skipChildren consumes
                                // through the end of the "extra" object. The next token is then
                                // the customerId key, and customerId is still read.
                                parser.skipChildren();
                            }
                        }
                    } catch (JsonContractException cause) {
                        // Reports the failure and keeps reading. The builder field for this key is
                        // not assigned.
                        ServiceTypesProxy.getInstance().exception(cause, fieldName + " failed to parse when parsing GetPresetsInput so we may drop this from the response (if field was required). Will try to continue parsing.");            }
                }
            }
            
            return builder.build();
        }
    }
}
