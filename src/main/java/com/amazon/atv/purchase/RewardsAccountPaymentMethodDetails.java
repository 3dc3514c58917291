/*
 * Holds a rewards-account payment choice, made of an optional method id and a flag for using the
 * reward balance, and converts it to and from JSON. Instances are immutable and are made only
 * through Builder, whose public fields both parser paths fill one JSON field at a time before
 * build() copies them. Generator writes an object that always carries useRewardBalance and carries
 * the id only when it is present, so a round trip keeps an absent id absent. Each Parser entry
 * point wraps its tree or streaming parseInternal in a trace span. A field that breaks its
 * contract is logged and skipped, so the builder keeps its default for it.
 */
package com.amazon.atv.purchase;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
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

public class RewardsAccountPaymentMethodDetails {
    /**
     * Absent when the builder held null, which is what both parsers leave for a missing key or a
     * JSON null.
     */
    public final Optional<String> rewardsAccountPaymentMethodId;
    /**
     * False when the JSON omits the field or its value is rejected, because the builder's
     * primitive field starts as false.
     */
    public final boolean useRewardBalance;

    private RewardsAccountPaymentMethodDetails (Builder builder) {
        // fromNullable turns the builder's null into Optional.absent(), so readers test
        // isPresent() instead of checking for null.
        this.rewardsAccountPaymentMethodId = Optional.fromNullable(builder.rewardsAccountPaymentMethodId);
        this.useRewardBalance = builder.useRewardBalance;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof RewardsAccountPaymentMethodDetails)) {
            return false;
        }

        RewardsAccountPaymentMethodDetails otherRewardsAccountPaymentMethodDetails = (RewardsAccountPaymentMethodDetails) other;
        // Equal when the id Optionals match, with absent equal to absent, and the flags match;
        // hashCode uses the same two fields, so equal instances hash alike.
        return Objects.equal(this.rewardsAccountPaymentMethodId, otherRewardsAccountPaymentMethodDetails.rewardsAccountPaymentMethodId) &&
                Objects.equal(this.useRewardBalance, otherRewardsAccountPaymentMethodDetails.useRewardBalance);
    }

    public int hashCode() {
        return Objects.hashCode(this.rewardsAccountPaymentMethodId, this.useRewardBalance);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("rewardsAccountPaymentMethodId", this.rewardsAccountPaymentMethodId)
                .add("useRewardBalance", this.useRewardBalance)
                .toString();
    }

    public static class Builder {
        /**
         * build() runs no checks, so whatever is assigned here is what the instance carries; null
         * means no id.
         */
        public String rewardsAccountPaymentMethodId;
        public boolean useRewardBalance;

        /**
         * Each call creates a new instance from the builder's current values, so changing or
         * reusing the builder afterwards does not affect instances already built.
         */
        public RewardsAccountPaymentMethodDetails build() {
            return new RewardsAccountPaymentMethodDetails(this);
        }
    }

    /**
     * Generator that serializes a {@link RewardsAccountPaymentMethodDetails} to Json
     */
    public static class Generator implements JacksonJsonGenerator<RewardsAccountPaymentMethodDetails> {
        private final SimpleGenerators.StringGenerator mrewardsAccountPaymentMethodIdGenerator;

        public Generator() {
            this.mrewardsAccountPaymentMethodIdGenerator = SimpleGenerators.StringGenerator.INSTANCE;

        }

        @Override
        public void generate(RewardsAccountPaymentMethodDetails instance, JsonGenerator gen) throws IOException {
            gen.writeStartObject();
            // writeFields is public and writes no braces, so it can also emit these fields inside
            // an object a caller has already opened.
            this.writeFields(instance, gen);
            gen.writeEndObject();
        }

        /**
        * Given an instance of {@link RewardsAccountPaymentMethodDetails} JSON-serializes its valid fields to gen
        */
        public void writeFields(RewardsAccountPaymentMethodDetails instance, JsonGenerator gen) throws IOException {
            // An absent id writes no key at all rather than a JSON null; both parsers read a
            // missing key and a null the same way, giving absent.
            if (instance.rewardsAccountPaymentMethodId.isPresent()) {
                gen.writeFieldName("rewardsAccountPaymentMethodId");
                this.mrewardsAccountPaymentMethodIdGenerator.generate(instance.rewardsAccountPaymentMethodId.get(), gen);
            }

            // Always written, so a false flag appears explicitly in the output.
            gen.writeFieldName("useRewardBalance");
            SimpleGenerators.generatePrimitiveBoolean(instance.useRewardBalance, gen);
        }


    }

    /**
     * Parser that deserializes a {@link RewardsAccountPaymentMethodDetails} from Json
     */
    public static class Parser extends JacksonJsonParserBase<RewardsAccountPaymentMethodDetails> {
        private final SimpleParsers.StringParser mrewardsAccountPaymentMethodIdParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mrewardsAccountPaymentMethodIdParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public RewardsAccountPaymentMethodDetails parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The span is ended in finally, so it is closed even when parseInternal throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object tracer = proxy.beginTrace("RewardsAccountPaymentMethodDetails:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public RewardsAccountPaymentMethodDetails parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object tracer = proxy.beginTrace("RewardsAccountPaymentMethodDetails:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(tracer);
            }
        }

        /**
         * Private method to parse JsonNode-serialized representations of {@link RewardsAccountPaymentMethodDetails}
         */
        @Nonnull
        private RewardsAccountPaymentMethodDetails parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects non-object input before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "RewardsAccountPaymentMethodDetails");
            RewardsAccountPaymentMethodDetails.Builder builder = new RewardsAccountPaymentMethodDetails.Builder();
            Iterator<String> fieldNames = node.fieldNames();

            // A name with no matching case falls through the switch and is ignored; the tree path
            // needs no skipping because each value is already its own node.
            while(fieldNames.hasNext()) {
                String name = fieldNames.next();
                JsonNode fieldVal = node.get(name);

                try {
                    switch(name) {
                        case "rewardsAccountPaymentMethodId":
                            // A JSON null sets the id to null, which build() turns into an absent
                            // Optional.
                            builder.rewardsAccountPaymentMethodId = fieldVal.isNull() ? null : this.mrewardsAccountPaymentMethodIdParser.parse(fieldVal);
                            break;
                        case "useRewardBalance":
                            // A null cannot be stored in the primitive, so this throws; the catch
                            // below logs it and the flag keeps its default false.
                            if (fieldVal.isNull()) {
                                throw new JsonContractException("primitive field useRewardBalance can't be null");
                            }

                            builder.useRewardBalance = SimpleParsers.parsePrimitiveBoolean(fieldVal);
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing RewardsAccountPaymentMethodDetails so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Private method to parse streaming-serialized representations of {@link RewardsAccountPaymentMethodDetails}
         */
        @Nonnull
        private RewardsAccountPaymentMethodDetails parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            RewardsAccountPaymentMethodDetails.Builder builder = new RewardsAccountPaymentMethodDetails.Builder();
            // The parser must already be on the opening brace when parse is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass advances one token, and the loop runs while JsonValidator.isInsideObject
            // accepts that token.
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                JsonToken token = parser.getCurrentToken();
                // Only field names begin a field; any other token reaching here is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String name = parser.getCurrentName();
                // Steps onto the value so that the null check and the sub-parsers see the value
                // token, not the name; for "useRewardBalance": true this is VALUE_TRUE.
                JsonToken nextToken = parser.nextToken();

                try {
                    switch(name) {
                        case "rewardsAccountPaymentMethodId":
                            // On a null token the id is set to null; otherwise the string parser
                            // reads the value at the current token.
                            builder.rewardsAccountPaymentMethodId = nextToken == JsonToken.VALUE_NULL ? null : this.mrewardsAccountPaymentMethodIdParser.parse(parser);
                            break;
                        case "useRewardBalance":
                            if (nextToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field useRewardBalance can't be null");
                            }

                            builder.useRewardBalance = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        default :
                            // skipChildren jumps past a nested object or array under an unknown
                            // key, so the next nextToken lands on the following field; for a
                            // scalar value it does nothing, and none is needed.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // After the null check throws, the parser is still on the null token, so the
                    // next loop step carries on with the following field.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing RewardsAccountPaymentMethodDetails so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }


    }
}
