/*
 * Pairs two required strings, a territory and a pvid, and reads them from JSON as a tree or as a
 * token stream. Unlike the Optional-based types, both fields are plain Strings that the
 * constructor forbids to be null, using Guava Preconditions. Both parse paths log and skip a field
 * that fails to parse while the loop runs. After the loop they call JsonParsingUtils.checkNotNull
 * on each value before build(). A missing key, a JSON null and a failed value therefore all reach
 * that final check rather than stopping the loop early. equals, hashCode and toString use both
 * fields.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Holds a pvid together with its territory.
 */


public class PvidAndTerritory {
    /** Gets the territory value for this PvidAndTerritory. */
    public final String territory;

    /** Gets the pvid value for this PvidAndTerritory. */
    public final String pvid;

    /**
     * Territory is checked before pvid, so when both are null the NullPointerException message
     * names territory. This guard also covers code that fills the Builder directly without going
     * through the parser.
     */
    private PvidAndTerritory(@Nonnull final Builder builder) {
        territory = Preconditions.checkNotNull(builder.territory, "Unexpected null field: territory");
        pvid = Preconditions.checkNotNull(builder.pvid, "Unexpected null field: pvid");
    }


    /**
     * Both fields must be set before build(); a null in either one makes build() throw
     * NullPointerException.
     */
    public static class Builder {
        public String territory;
        public String pvid;
        public PvidAndTerritory build() {
            return new PvidAndTerritory(this);
        }
    }    @Override
    public boolean equals(final Object obj) {
        // Compares both strings. The constructor rejects null, so for built instances this is
        // plain String equality on each field.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof PvidAndTerritory)) {
            return false;
        } else {
            final PvidAndTerritory peer = (PvidAndTerritory)obj;
            return Objects.equal(territory, peer.territory)
                    && Objects.equal(pvid, peer.pvid);
        }
    }

    /**
     * Hashes territory and pvid, the same fields equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(territory, pvid);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("territory", territory)
                .add("pvid", pvid)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<PvidAndTerritory> {

        // Parsers for member variables
        private final SimpleParsers.StringParser mterritoryParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * Both string parsers refer to the same shared StringParser instance.
         */
        private final SimpleParsers.StringParser mpvidParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public PvidAndTerritory parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Traces the tree parse under the ParseTree label; finally ends the trace even when a
            // required field is missing.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("PvidAndTerritory:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public PvidAndTerritory parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Traces the streaming parse under the Parse label, ended in finally.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("PvidAndTerritory:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private PvidAndTerritory parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is a JSON object before any key is read.
            JsonParsingUtils.throwIfNotObject(node, "PvidAndTerritory");

            final Builder builder = new Builder();

            Iterator<String> fieldNameIt = node.fieldNames();
            while (fieldNameIt.hasNext()) {
                final String fieldName = fieldNameIt.next();
                final JsonNode fieldValueNode = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "territory":
                            // A JSON null stores null here, so a required field given as null
                            // meets the same check below as a missing key.
                            builder.territory = (fieldValueNode.isNull()) ? null
                                    : mterritoryParser.parse(fieldValueNode);
                            break;
                        case "pvid":
                            builder.pvid = (fieldValueNode.isNull()) ? null
                                    : mpvidParser.parse(fieldValueNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(
                            jce,
                            fieldName
                                    + " failed to parse when parsing PvidAndTerritory"
                                    + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Both required values are checked here, passing this parser and the field name,
            // before build() is reached; build() itself would throw NullPointerException for
            // either null value.
            JsonParsingUtils.checkNotNull(builder.territory, this, "territory");
            JsonParsingUtils.checkNotNull(builder.pvid, this, "pvid");

            return builder.build();

        }

        @Nonnull
        private PvidAndTerritory parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonToken currentToken = parser.getCurrentToken();

            // Precondition: the parser must be on the START_OBJECT token of this pair.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, currentToken, parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    parser.nextToken();
                    JsonToken valueToken = parser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "territory":
                                // A repeated territory key replaces the earlier value, and a later
                                // null clears it for the check after the loop.
                                builder.territory = (valueToken == JsonToken.VALUE_NULL) ? null
                                        : mterritoryParser.parse(parser);
                                break;
                            case "pvid":
                                builder.pvid = (valueToken == JsonToken.VALUE_NULL) ? null
                                        : mpvidParser.parse(parser);
                                break;
                            default:
                                // Skips an unknown value whole, so its nested keys are not read as
                                // territory or pvid.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException jce) {
                        // Moves past the rest of a failed value when still on its opening token,
                        // logs the failure, and goes on with the next key.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(
                                jce,
                                fieldName
                                        + " failed to parse when parsing PvidAndTerritory"
                                        + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // The same two required-field checks as on the tree path, run once the whole object
            // has been read.
            JsonParsingUtils.checkNotNull(builder.territory, this, "territory");
            JsonParsingUtils.checkNotNull(builder.pvid, this, "pvid");

            return builder.build();

        }
    }
}
