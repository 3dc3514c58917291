/*
 * Holds two optional strings and one optional boolean and reads them from a JSON object. Parser
 * accepts either a JsonNode tree or a streaming JsonParser and wraps each in a trace span. It then
 * matches the keys consentAvl, consent and enabled to string or boolean sub-parsers and fills a
 * Builder. The Builder's build step wraps each value in Optional, so a key that is missing, null
 * or rejected with JsonContractException leaves its field absent, and any other key is ignored.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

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

public class GdprConfig {
    public final Optional<String> consentAvl;
    public final Optional<String> consent;
    /**
     * Boxed Boolean wrapped in Optional gives three states: absent, true and false. An absent flag
     * does not equal one set to false.
     */
    public final Optional<Boolean> enabled;

    /**
     * Reachable only through Builder.build. fromNullable maps each null builder field to
     * Optional.absent(), so the public fields are never null.
     */
    private GdprConfig(Builder builder) {
        this.consentAvl = Optional.fromNullable(builder.consentAvl);
        this.consent = Optional.fromNullable(builder.consent);
        this.enabled = Optional.fromNullable(builder.enabled);
    }

    /**
     * Two configs are equal only when all three Optionals match, absent included.
     */
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof GdprConfig)) {
            return false;
        }
        GdprConfig that = (GdprConfig) obj;
        return (Objects.equal(this.consentAvl, that.consentAvl)
                && Objects.equal(this.consent, that.consent)
                && Objects.equal(this.enabled, that.enabled)
                );
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals; keep the two lists in step when adding a field.
        return Objects.hashCode(consentAvl, consent, enabled);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("consentAvl", consentAvl)
                .add("consent", consent)
                .add("enabled", enabled)
                .toString();
    }

    /**
     * Both sub-parsers are shared INSTANCE values, so the Parser holds no per-call state of its
     * own.
     */
    public static class Parser extends JacksonJsonParserBase<GdprConfig> {
        private final SimpleParsers.BooleanParser mBooleanParser;
        private final SimpleParsers.StringParser mStringParser;


        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);

            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public GdprConfig parse(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // Opens the GdprConfig:ParseTree trace and closes it in finally, even when parsing
            // throws.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceContext = serviceTypesProxy.beginTrace("GdprConfig:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        @Override
        @Nonnull
        public GdprConfig parse(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // Streaming counterpart, traced as GdprConfig:Parse and closed the same way.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceContext = serviceTypesProxy.beginTrace("GdprConfig:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        @Nonnull
        private GdprConfig parseInternal(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // Runs outside the per-field try, so a non-object input fails the whole parse.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GdprConfig");
            final Builder builder = new Builder();

            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode fieldValue = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "consentAvl":
                            // JSON null bypasses the sub-parser and leaves consentAvl absent, just
                            // as if the key were missing.
                            builder.consentAvl = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "consent":
                            builder.consent = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "enabled":
                            builder.enabled = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        // Unknown keys fall through and are ignored; no skipping is needed on an
                        // already built tree.
                        default:

                    }
                } catch (final JsonContractException ex) {
                    // Reports the failed key and carries on, so one bad value, such as a
                    // non-boolean enabled, leaves that field unset without losing the other two.
                    // IOException is not caught.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GdprConfig so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private GdprConfig parseInternal(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Requires the parser to be positioned on START_OBJECT before the first nextToken
            // below.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Only FIELD_NAME tokens are handled; anything else at this level is passed over until
            // isInsideObject rejects the token.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Advances onto the value so the VALUE_NULL test and the sub-parser both see the
                // value's first token.
                jsonParser.nextToken();
                JsonToken jsonToken = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "consentAvl":
                            builder.consentAvl = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "consent":
                            builder.consent = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "enabled":
                            builder.enabled = jsonToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jsonParser);
                            break;
                        default:
                            // Skips a nested object or array under an unknown key so the next
                            // nextToken reaches the following field name.
                            jsonParser.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // If the failing value opened an object or array, this skips to its end to
                    // keep the loop aligned. On a scalar it does nothing.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GdprConfig so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder filled by Parser. Null fields become absent after build.
     */
    public static class Builder {

        public String consentAvl;
        public String consent;
        public Boolean enabled;

        /**
         * Each call returns a new GdprConfig holding the builder's current values.
         */
        public GdprConfig build() {
            return new GdprConfig(this);
        }
    }

}
