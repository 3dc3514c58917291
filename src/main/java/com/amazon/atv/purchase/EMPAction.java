/*
 * Turns a JSON object into an immutable EMPAction with four optional string fields, either from a
 * Jackson tree node or from a streaming JsonParser. Both parse paths fill a mutable Builder and
 * call build, which wraps each builder field in an Optional. Each field is read through the shared
 * SimpleParsers.StringParser instance. A JSON null makes the field absent. A JsonContractException
 * on one field is reported through ServiceTypesProxy and leaves that field absent while parsing
 * goes on.
 */
package com.amazon.atv.purchase;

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

public class EMPAction {
    /**
     * Mutable holder written field by field by the parser; build may be called more than once, and
     * each call makes a new EMPAction from the current values, with null fields becoming absent
     * Optionals.
     */
    public static class Builder {
        public String initToken;
        public String empSKU;
        public String obfuscatedAccountId;
        public String requestData;

        /** @return an fully constructed EMPAction. */
        public EMPAction build() {
            return new EMPAction(this);
        }
    }

    /**
     * Absent when the key was missing, held JSON null, or its value failed to parse; the other
     * three fields follow the same rule.
     */
    public final Optional<String> initToken;

    public final Optional<String> empSKU;

    public final Optional<String> obfuscatedAccountId;

    public final Optional<String> requestData;

        /**
         * Private, so every EMPAction comes from Builder.build; fromNullable turns each null into
         * Optional.absent().
         */
        private EMPAction(@Nonnull final Builder builder) {
                initToken = Optional.fromNullable(builder.initToken);
                empSKU = Optional.fromNullable(builder.empSKU);
                obfuscatedAccountId = Optional.fromNullable(builder.obfuscatedAccountId);
                requestData = Optional.fromNullable(builder.requestData);
        }

        /**
         * All four Optionals must match, so an absent field equals only another absent field and a
         * present field must hold an equal string.
         */
        @Override
        public boolean equals(final Object obj) {
                if (obj == this) {
                    return true;
                }
                if (!(obj instanceof EMPAction)) {
                    return false;
                }
                final EMPAction other = (EMPAction)obj;
                return Objects.equal(initToken, other.initToken) &&
            Objects.equal(empSKU, other.empSKU) &&
            Objects.equal(obfuscatedAccountId, other.obfuscatedAccountId) &&
            Objects.equal(requestData, other.requestData);
        }

        /**
         * Uses exactly the four fields that equals compares, keeping hashing consistent with
         * equality.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(initToken,
                empSKU,
                obfuscatedAccountId,
                requestData);
        }

        /**
         * Prints each Optional as it stands, so absent fields show as absent rather than being
         * left out.
         */
        @Override
        public String toString() {
                return MoreObjects.toStringHelper(this)
            .add("initToken", initToken)
            .add("empSKU", empSKU)
            .add("obfuscatedAccountId", obfuscatedAccountId)
            .add("requestData", requestData)
                        .toString();
        }

    public static class Parser extends JacksonJsonParserBase<EMPAction>
    {
        /**
         * All four fields refer to the same StringParser.INSTANCE; they are kept separate so each
         * key has its own parser slot.
         */
        private final SimpleParsers.StringParser minitTokenParser;
        private final SimpleParsers.StringParser mempSKUParser;
        private final SimpleParsers.StringParser mobfuscatedAccountIdParser;
        private final SimpleParsers.StringParser mrequestDataParser;

        public Parser(final @Nonnull ObjectMapper mapper)
        {
            super(mapper);
            minitTokenParser = SimpleParsers.StringParser.INSTANCE;
            mempSKUParser = SimpleParsers.StringParser.INSTANCE;
            mobfuscatedAccountIdParser = SimpleParsers.StringParser.INSTANCE;
            mrequestDataParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public EMPAction parse(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // The tree parse is wrapped in a trace probe that the finally block always ends, even
            // on an exception.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object probe = serviceTypesProxy.beginTrace("EMPAction:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(probe);
            }
        }

        /**
         * Streaming entry point; its trace name differs from the tree path, so the two can be told
         * apart.
         */
        @Override
        @Nonnull
        public EMPAction parse(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object probe = serviceTypesProxy.beginTrace("EMPAction:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(probe);
            }
        }

        @Nonnull
        private EMPAction parseInternal(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // Precondition: the node must be a JSON object, or this throws before the builder is
            // created.
            JsonParsingUtils.throwIfNotObject(jsonNode, "EMPAction");

            final EMPAction.Builder builder = new EMPAction.Builder();

            final Iterator<String> nodeItr = jsonNode.fieldNames();
            while (nodeItr.hasNext()) {
                final String fieldName = nodeItr.next();
                final JsonNode childNode = jsonNode.get(fieldName);

                try {
                    // Keys outside the four cases fall through the switch and are ignored. For
                    // example, {"initToken":"a","empSKU":null,"x":1} gives initToken present,
                    // empSKU absent, and no effect from x.
                    switch (fieldName) {
                        case "initToken":
                            builder.initToken = childNode.isNull() ? null : minitTokenParser.parse(childNode);
                            break;
                        case "empSKU":
                            builder.empSKU = childNode.isNull() ? null : mempSKUParser.parse(childNode);
                            break;
                        case "obfuscatedAccountId":
                            builder.obfuscatedAccountId = childNode.isNull() ? null : mobfuscatedAccountIdParser.parse(childNode);
                            break;
                        case "requestData":
                            builder.requestData = childNode.isNull() ? null : mrequestDataParser.parse(childNode);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing EMPAction " +
                        "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
        @Nonnull
        private EMPAction parseInternal(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final EMPAction.Builder builder = new EMPAction.Builder();

            // Precondition: the caller must leave the parser on the START_OBJECT token of this
            // object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (true) {
                final JsonToken token = jsonParser.nextToken();

                // Returns as soon as the validator reports the token is no longer inside the
                // object, with the parser left on that token.
                if (!JsonValidator.isInsideObject(token)) {
                    return builder.build();
                }

                // Tokens other than field names are skipped, so the code below always starts from
                // a key.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();

                // Advances from the key to its value, because both the VALUE_NULL check and the
                // string parser read the current token.
                jsonParser.nextToken();
                final JsonToken startToken = jsonParser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "initToken":
                            // If a key appears twice in the stream, the later value overwrites the
                            // earlier one in the builder.
                            builder.initToken = startToken == JsonToken.VALUE_NULL ? null : minitTokenParser.parse(jsonParser);
                            break;
                        case "empSKU":
                            builder.empSKU = startToken == JsonToken.VALUE_NULL ? null : mempSKUParser.parse(jsonParser);
                            break;
                        case "obfuscatedAccountId":
                            builder.obfuscatedAccountId = startToken == JsonToken.VALUE_NULL ? null : mobfuscatedAccountIdParser.parse(jsonParser);
                            break;
                        case "requestData":
                            builder.requestData = startToken == JsonToken.VALUE_NULL ? null : mrequestDataParser.parse(jsonParser);
                            break;
                        // Unknown keys are skipped whole when their value is an object or array; a
                        // scalar value is already the current token, so nothing more is needed.
                        default:
                            //We might not be done skipping children but advancing the parser by one may put us in a bad state.
                            jsonParser.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // Skips the rest of the failed value only if the parser still sits on an
                    // object or array start token, then reports the error and goes on to the next
                    // token.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing EMPAction " +
                        "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
        }
    }
}
