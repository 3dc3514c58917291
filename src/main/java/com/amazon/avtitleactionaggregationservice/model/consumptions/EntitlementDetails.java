/*
 * Models the entitlement details of a consumption as four optional values and reads them from
 * JSON. A mutable Builder gathers nullable values, and the private constructor wraps each one in a
 * Guava Optional, so a field that was missing or null in the JSON ends up absent. The Parser
 * offers a Jackson tree path and a streaming path. Each path opens a trace, fills a fresh Builder
 * one field at a time and calls build once at the end. A field whose parse throws
 * JsonContractException is reported and left unset while the other fields are still read.
 */
package com.amazon.avtitleactionaggregationservice.model.consumptions;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

/** User entitlement details. */
public class EntitlementDetails {
    /** User rental policy, if any. */
    public final Optional<RentalPolicyMetadata> rentalPolicy;

    /** The title's entitlement type. */
    public final Optional<EntitlementType> entitlementType;

    /** The user-facing benefit name for this consumption, if any. */
    public final Optional<String> benefitName;

    /** Entitlement source id. */
    public final Optional<String> entitlementSourceId;

    /**
     * Each builder field is read once here, so later changes to the builder do not reach this
     * object, though the RentalPolicyMetadata reference itself is shared. A null builder field,
     * whether never set or set from a JSON null, becomes Optional.absent().
     */
    private EntitlementDetails(final Builder builder) {
        rentalPolicy = Optional.fromNullable(builder.rentalPolicy);
        entitlementType = Optional.fromNullable(builder.entitlementType);
        benefitName = Optional.fromNullable(builder.benefitName);
        entitlementSourceId = Optional.fromNullable(builder.entitlementSourceId);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null || !(obj instanceof EntitlementDetails)) {
            return false;
        }

        final EntitlementDetails other = (EntitlementDetails)obj;
        // Guava Optional equality compares the wrapped values, so two absent fields are equal and
        // two separate Optional.of(RENTAL) values are equal.
        return Objects.equal(rentalPolicy, other.rentalPolicy)
            && Objects.equal(entitlementType, other.entitlementType)
            && Objects.equal(benefitName, other.benefitName)
            && Objects.equal(entitlementSourceId, other.entitlementSourceId);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares; a new field has to be added here, in
        // equals, in toString and in both parseInternal methods to keep them in step.
        return Objects.hashCode(rentalPolicy, entitlementType, benefitName, entitlementSourceId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("rentalPolicy", rentalPolicy)
                .add("entitlementType", entitlementType)
                .add("benefitName", benefitName)
                .add("entitlementSourceId", entitlementSourceId)
                .toString();
    }

    /** Builder class for this object. */
    public static class Builder {
        /** User rental policy, if any. */
        public RentalPolicyMetadata rentalPolicy;

        /** The title's entitlement type. */
        public EntitlementType entitlementType;

        /** The user-facing benefit name for this consumption, if any. */
        public String benefitName;

        /** Entitlement source id. */
        public String entitlementSourceId;

        /**
         * Creates and returns a new entity of this builder's type.
         *
         * @return A new object with properties configured as specified by this builder.
         */
        public EntitlementDetails build() {
            return new EntitlementDetails(this);
        }
    }

    /**
     * Child parsers are created once per Parser and reused on every call; rentalPolicy is
     * delegated to a RentalPolicyMetadata.Parser built on the same ObjectMapper.
     */
    public static class Parser extends JacksonJsonParserBase<EntitlementDetails> {
        private final RentalPolicyMetadata.Parser mRentalPolicyMetadataParser;
        private final SimpleParsers.StringParser mStringParser;
        private final EnumParser<EntitlementType> mEntitlementTypeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mRentalPolicyMetadataParser = new RentalPolicyMetadata.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mEntitlementTypeParser = EnumParser.newParser(EntitlementType.class);
        }

        @Override
        @Nonnull
        public EntitlementDetails parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The token from beginTrace goes back to endTrace in the finally block, so the trace
            // closes whether parseInternal returns or throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("EntitlementDetails:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public EntitlementDetails parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("EntitlementDetails:Parse");

            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private EntitlementDetails parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Anything but a JSON object is rejected before a field is read; an empty object
            // passes and yields all four fields absent.
            JsonParsingUtils.throwIfNotObject(node, "EntitlementDetails");

            final Builder builder = new Builder();
            // Names outside the four known fields fall to the default branch and are ignored;
            // nothing needs skipping since the whole tree is already in memory.
            final Iterator<String> fieldNameIter = node.fieldNames();

            while (fieldNameIter.hasNext()) {
                final String field = fieldNameIter.next();
                final JsonNode valueNode = node.get(field);

                try {
                    switch (field) {
                        case "rentalPolicy":
                            // JSON null is checked before delegating, so the child parser never
                            // sees it; the field stays null and becomes absent at build time.
                            builder.rentalPolicy = valueNode.isNull() ? null : mRentalPolicyMetadataParser.parse(valueNode);
                            break;
                        case "entitlementType":
                            builder.entitlementType = valueNode.isNull() ? null : mEntitlementTypeParser.parse(valueNode);
                            break;
                        case "benefitName":
                            builder.benefitName = valueNode.isNull() ? null : mStringParser.parse(valueNode);
                            break;
                        case "entitlementSourceId":
                            builder.entitlementSourceId = valueNode.isNull() ? null : mStringParser.parse(valueNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A contract failure in one field is reported and swallowed, leaving that
                    // field null so the rest still parse; an IOException is not caught and ends
                    // the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing EntitlementDetails" +
                            " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private EntitlementDetails parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller has already moved jp onto this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Advances one token per pass while isInsideObject accepts it; any token that is not a
            // FIELD_NAME is passed over.
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String field = jp.getCurrentName();
                    // Steps from the name to its value, so each child parser starts on the value's
                    // first token, such as VALUE_STRING or START_OBJECT.
                    jp.nextToken();
                    final JsonToken valueToken = jp.getCurrentToken();

                    try {
                        switch (field) {
                            case "rentalPolicy":
                                builder.rentalPolicy = valueToken == JsonToken.VALUE_NULL ? null : mRentalPolicyMetadataParser.parse(jp);
                                break;
                            case "entitlementType":
                                builder.entitlementType = valueToken == JsonToken.VALUE_NULL ? null : mEntitlementTypeParser.parse(jp);
                                break;
                            case "benefitName":
                                // A repeated key is assigned again, so for
                                // {"benefitName":"a","benefitName":null} the later null wins and
                                // benefitName ends absent.
                                builder.benefitName = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            case "entitlementSourceId":
                                builder.entitlementSourceId = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            default:
                                // Skips an unknown object or array value whole, e.g. the {"a":1}
                                // of "extra":{"a":1}, so its inner field names are not read as
                                // this object's fields; on a scalar value it does nothing.
                                jp.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // If jp still sits on the start of an object or array value, the rest of
                        // that value is skipped so the next loop step reads the following field.
                        jp.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing EntitlementDetails" +
                                " so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }
}
