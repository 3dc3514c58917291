/*
 * Holds the subscription, rental and discount treatments offered for a title and a list of
 * eligible treatment enums, and builds that holder from JSON. JSON can be read from a Jackson tree
 * or from a streaming parser. Both paths hand each known key to a nested parser, fill a mutable
 * Builder field by field, and finish with build(), which wraps every value in an Optional. A
 * missing key and an explicit null both end up absent, and unknown keys are ignored. A
 * JsonContractException in one field is reported through ServiceTypesProxy, and parsing carries on
 * with the remaining fields.
 */
package com.amazon.atv.title.v1.fragment.acquisition.v1;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import javax.annotation.Nullable;

/**
 * Available display treatments that can be used for this title
 */
public class DisplayTreatments {

    /**
     * Subscription treatment, if it is being offered for this title
     */
    @Nonnull
    public final Optional<SubscriptionTreatment> SUBSCRIPTION;

    /**
     * Eligible treatments
     */
    @Nonnull
    public final Optional<ImmutableList<TreatmentEnum>> eligibleTreatments;

    /**
     * Rental treatment, if it is being offered for this title
     */
    @Nonnull
    public final Optional<RentalTreatment> RENTAL;

    /**
     * Discount treatment, if it is being offered for this title
     */
    @Nonnull
    public final Optional<DiscountTreatment> DISCOUNT;

    /**
     * Use the {@link DisplayTreatments.Builder} to create instances of the {@link DisplayTreatments}
     */
    private DisplayTreatments(final Builder builder) {
    
        // fromNullable turns each unset or null Builder field into Optional.absent(), so the
        // public fields are never null themselves; the instance keeps the same object references
        // the Builder held, including the eligibleTreatments list.
        SUBSCRIPTION = Optional.fromNullable(builder.SUBSCRIPTION);
        eligibleTreatments = Optional.fromNullable(builder.eligibleTreatments);
        RENTAL = Optional.fromNullable(builder.RENTAL);
        DISCOUNT = Optional.fromNullable(builder.DISCOUNT);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
    
        if (!(object instanceof DisplayTreatments)) {
            return false;
        }
    
        final DisplayTreatments that = (DisplayTreatments) object;
    
        // Optional fields compare by their contents, so two separately parsed instances with equal
        // treatments are equal; an absent value only equals another absent value.
        return Objects.equal(this.SUBSCRIPTION, that.SUBSCRIPTION)
               && Objects.equal(this.eligibleTreatments, that.eligibleTreatments)
               && Objects.equal(this.RENTAL, that.RENTAL)
               && Objects.equal(this.DISCOUNT, that.DISCOUNT);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(SUBSCRIPTION, eligibleTreatments, RENTAL, DISCOUNT);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("SUBSCRIPTION", SUBSCRIPTION)
                .add("eligibleTreatments", eligibleTreatments)
                .add("RENTAL", RENTAL)
                .add("DISCOUNT", DISCOUNT)
                .toString();
    }

    /**
     * {@link DisplayTreatments} Builder for use when manually constructing a {@link DisplayTreatments}.
     */
    public static class Builder {
        /**
         * All four fields start null and the parsers assign them directly as each key is met; any
         * still null when build() runs become absent in the result.
         */
        @Nullable
        public SubscriptionTreatment SUBSCRIPTION;
        @Nullable
        public ImmutableList<TreatmentEnum> eligibleTreatments;
        @Nullable
        public RentalTreatment RENTAL;
        @Nullable
        public DiscountTreatment DISCOUNT;

        /**
         * build can be called repeatedly; each call copies the current field values into final
         * fields, so later Builder changes do not alter instances already built.
         */
        public DisplayTreatments build() {
            return new DisplayTreatments(this);
        }
    }

    /**
     * {@link Parser AcquisitionV1 Parser} for marshalling json to a {@link DisplayTreatments}
     */
    public static class Parser extends JacksonJsonParserBase<DisplayTreatments> {
        /**
         * The nested parsers are created once per Parser and reused for every object it parses.
         */
        private final SubscriptionTreatment.Parser mSubscriptionTreatmentParser;
        private final ListParser<TreatmentEnum> mTreatmentListParser;
        private final RentalTreatment.Parser mRentalTreatmentParser;
        private final DiscountTreatment.Parser mDiscountTreatmentParser;
    
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mSubscriptionTreatmentParser = new SubscriptionTreatment.Parser(objectMapper);
            // The list parser takes no ObjectMapper; it wraps an enum parser so that each array
            // element is mapped to a TreatmentEnum.
            mTreatmentListParser = ListParser.newParser(EnumParser.newParser(TreatmentEnum.class));
            mRentalTreatmentParser = new RentalTreatment.Parser(objectMapper);
            mDiscountTreatmentParser = new DiscountTreatment.Parser(objectMapper);
        }
    
        @Override
        @Nonnull
        public DisplayTreatments parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // endTrace sits in finally so the trace is closed even when parsing throws, whether
            // with an IOException or a JsonContractException.
            final Object traceId = proxy.beginTrace("DisplayTreatments:ParseTree");
    
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(traceId);
            }
        }
    
        @Override
        @Nonnull
        public DisplayTreatments parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Uses the same tracing as the tree variant but a separate label, so streaming and
            // tree parses can be told apart.
            final Object traceId = proxy.beginTrace("DisplayTreatments:Parse");
    
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        /**
         * Parse a tree model based {@link JsonNode} to build a {@link DisplayTreatments}
         */
        @Nonnull
        private DisplayTreatments parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // fieldNames() on a non-object Jackson node yields nothing, so without this check a
            // non-object root would pass through as an empty DisplayTreatments.
            JsonParsingUtils.throwIfNotObject(root, "DisplayTreatments");
    
            final Builder builder = new Builder();
            for (final Iterator<String> it = root.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = root.get(fieldName);

                // The try wraps one field at a time, so a contract failure loses only that field;
                // for example, a bad "RENTAL" object leaves RENTAL absent while SUBSCRIPTION and
                // DISCOUNT are still kept.
                try {
                    switch (fieldName) {
                        case "SUBSCRIPTION": {
                            // An explicit JSON null is mapped to null without calling the nested
                            // parser, giving the same absent result as a missing key.
                            builder.SUBSCRIPTION = fieldNode.isNull() ?
                                    null : mSubscriptionTreatmentParser.parse(fieldNode);
                            break;
                        }
                        case "eligibleTreatments": {
                            builder.eligibleTreatments = fieldNode.isNull() ?
                                    null : mTreatmentListParser.parse(fieldNode);
                            break;
                        }
                        case "RENTAL": {
                            builder.RENTAL = fieldNode.isNull() ?
                                    null : mRentalTreatmentParser.parse(fieldNode);
                            break;
                        }
                        case "DISCOUNT": {
                            builder.DISCOUNT = fieldNode.isNull() ?
                                    null : mDiscountTreatmentParser.parse(fieldNode);
                            break;
                        }
                        // Keys are matched case-sensitively, so "subscription" or any other
                        // unrecognised key is ignored.
                        default: break;
                    }
                }
                catch (final JsonContractException jce) {
                    // Only JsonContractException is caught here; an IOException still propagates
                    // and aborts the whole parse.
                    ServiceTypesProxy.getInstance()
                            .exception(jce, fieldName + " failed to parse when parsing " + "DisplayTreatments" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
    
            return builder.build();
        }

        /**
         * Parse a streaming based {@link JsonParser} to build a {@link DisplayTreatments}
         */
        @Nonnull
        private DisplayTreatments parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser must already be on the object's START_OBJECT token; the
            // loop then reads tokens until isInsideObject rejects one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken current = parser.nextToken(); JsonValidator.isInsideObject(current); current = parser.nextToken()) {
                // Only FIELD_NAME tokens start a field; any other token reached at this level is
                // passed over.
                if (current != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Advances onto the field's value, so each nested parser starts on the value's
                // first token and the null check can test it directly.
                current = parser.nextToken();

                try {
                    switch (fieldName) {
                        case "SUBSCRIPTION": {
                            // A VALUE_NULL token is a single scalar, so leaving it unconsumed is
                            // enough for the loop's next nextToken call to move past it.
                            builder.SUBSCRIPTION = current == JsonToken.VALUE_NULL ?
                                    null : mSubscriptionTreatmentParser.parse(parser);
                            break;
                        }
                        case "eligibleTreatments": {
                            builder.eligibleTreatments = current == JsonToken.VALUE_NULL ?
                                    null : mTreatmentListParser.parse(parser);
                            break;
                        }
                        case "RENTAL": {
                            builder.RENTAL = current == JsonToken.VALUE_NULL ?
                                    null : mRentalTreatmentParser.parse(parser);
                            break;
                        }
                        case "DISCOUNT": {
                            builder.DISCOUNT = current == JsonToken.VALUE_NULL ?
                                    null : mDiscountTreatmentParser.parse(parser);
                            break;
                        }
                        default: {
                            // skipChildren moves past an unknown object or array value in full;
                            // for a scalar value it does nothing, because the scalar is already
                            // the current token.
                            parser.skipChildren();
                            break;
                        }
                    }
                }
                catch (final JsonContractException jce) {
                    // After a failed field, skipChildren jumps to the end of the value only if the
                    // current token is still a START_OBJECT or START_ARRAY; otherwise the parser
                    // stays where the nested parser stopped and the loop resumes from there.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance()
                            .exception(jce, fieldName + " failed to parse when parsing " + "DisplayTreatments" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Fields never seen, or seen only as null, come out as Optional.absent().
            return builder.build();
        }
    }
}
