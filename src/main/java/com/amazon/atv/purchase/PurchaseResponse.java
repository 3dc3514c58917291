/*
 * Turns a purchase response JSON object into an immutable value with a required orderToken and
 * optional MFAAction, empAction and orderDetails parts. Parser offers two entry points: one takes
 * an already parsed JsonNode tree and the other a streaming JsonParser. Each wraps its
 * parseInternal in a trace opened and closed through ServiceTypesProxy. Both parseInternal
 * variants fill a Builder field by field and hand nested objects to the MFAAction, EMPAction and
 * OrderDetails parsers. They log and move past any field whose parse throws JsonContractException,
 * then require orderToken before building.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A missing or JSON-null optional part ends up as Optional.absent(); only orderToken is never
 * absent.
 */
public class PurchaseResponse {
    public final String orderToken;
    public final Optional<MFAAction> MFAAction;
    public final Optional<EMPAction> empAction;
    public final Optional<OrderDetails> orderDetails;


    /**
     * Private, so instances come only from Builder.build. Preconditions.checkNotNull throws
     * NullPointerException with the given message when orderToken is null.
     */
    private PurchaseResponse(@Nonnull final Builder builder) {
        this.orderToken = Preconditions.checkNotNull(builder.orderToken,
                "Unexpected null field: orderToken");
        this.MFAAction = Optional.fromNullable(builder.MFAAction)
;
        this.empAction = Optional.fromNullable(builder.empAction)
;
        this.orderDetails = Optional.fromNullable(builder.orderDetails)
;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PurchaseResponse)) {
            return false;
        }

        final PurchaseResponse that = (PurchaseResponse) obj;
        // Compares all four fields; the Optionals compare by presence and then by contents.
        return Objects.equal(this.orderToken, that.orderToken)
                && Objects.equal(this.MFAAction, that.MFAAction)
                && Objects.equal(this.empAction, that.empAction)
                && Objects.equal(this.orderDetails, that.orderDetails)
                ;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.orderToken,
                this.MFAAction,
                this.empAction,
                this.orderDetails
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("orderToken", this.orderToken)
                .add("MFAAction", this.MFAAction)
                .add("empAction", this.empAction)
                .add("orderDetails", this.orderDetails)
                .toString();
    }

    /**
     * Parser class for {@link PurchaseResponse}
     */
    public static class Parser extends JacksonJsonParserBase<PurchaseResponse> {
        /**
         * The nested parsers are created once in the constructor and reused for every response
         * this Parser handles.
         */
        private final com.amazon.atv.purchase.EMPAction.Parser mEMPActionParser;
        private final OrderDetails.Parser mOrderDetailsParser;
        private final MFAAction.Parser mMFAActionParser;
        private final SimpleParsers.StringParser morderTokenParser;

        /**
         * The same ObjectMapper goes to the base class and to each nested parser.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mEMPActionParser = new EMPAction.Parser(objectMapper);
            mOrderDetailsParser = new OrderDetails.Parser(objectMapper);
            mMFAActionParser = new MFAAction.Parser(objectMapper);
            morderTokenParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public PurchaseResponse parse(@Nonnull final JsonNode object) throws IOException, JsonContractException
        {
            // The ParseTree label marks the tree path, and the finally block ends the trace even
            // when parsing throws.
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypes.beginTrace("PurchaseResponse:ParseTree");

            try {
                return parseInternal(object);
            } finally {
                serviceTypes.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public PurchaseResponse parse(@Nonnull final JsonParser objectParser) throws IOException,
                JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Traced as Parse, which tells streaming calls apart from tree calls.
            final Object traceToken = serviceTypes.beginTrace("PurchaseResponse:Parse");

            try {
                return parseInternal(objectParser);
            } finally {
                serviceTypes.endTrace(traceToken);
            }
        }

        @Nonnull
        private PurchaseResponse parseInternal(@Nonnull final JsonNode object) throws IOException, JsonContractException
        {
            // Rejects a non-object node up front, before any field is read.
            JsonParsingUtils.throwIfNotObject(object, "PurchaseResponse");
            final Builder builder = new Builder();
            // Names the switch does not list match no case and fall through with no action, so
            // unknown fields are ignored.
            for (final Iterator<String> fieldNameIterator = object.fieldNames(); fieldNameIterator.hasNext();)
            {
                final String fieldName = fieldNameIterator.next();
                final JsonNode fieldValue = object.get(fieldName);
                try
                {
                    switch (fieldName) {
                        case  "orderToken" :
                            // A JSON null becomes Java null without calling the parser. As a
                            // result, "orderToken": null is treated like a missing token and fails
                            // the check after the loop.
                            builder.orderToken = (!fieldValue.isNull())?morderTokenParser.parse(fieldValue):null;                       
                            break;
                        case  "MFAAction" :
                            builder.MFAAction = (!fieldValue.isNull())?mMFAActionParser.parse(fieldValue):null;                      
                            break;
                        case  "empAction" :
                            builder.empAction = (!fieldValue.isNull())?mEMPActionParser.parse(fieldValue):null;                      
                            break;
                        case  "orderDetails" :
                            builder.orderDetails = (!fieldValue.isNull())?mOrderDetailsParser.parse(fieldValue):null;                      
                            break;                    
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            String.format("%s failed to parse when parsing PurchaseResponse so we may drop "
                                            + "this from the response (if field was required). Will try to continue parsing.",
                                    fieldName));
                }
            }

            // The required-field check is made here, before build, whose constructor would also
            // reject a null orderToken.
            JsonParsingUtils.checkNotNull(builder.orderToken, this, "orderToken");

            return builder.build();
        }

        @Nonnull
        private PurchaseResponse parseInternal(@Nonnull final JsonParser objectParser) throws IOException,
                JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            // Precondition: the caller must already have advanced the stream onto this object's
            // START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, objectParser.getCurrentToken(), objectParser);
            // Each pass advances one token, and the loop stops once JsonValidator reports that the
            // stream has left this object.
            while (JsonValidator.isInsideObject(objectParser.nextToken()))
            {
                final JsonToken fieldToken = objectParser.getCurrentToken();
                // Only FIELD_NAME tokens start a field; other tokens are passed over.
                if (fieldToken == JsonToken.FIELD_NAME)
                {
                    final String fieldName = objectParser.getCurrentName();
                    // Moves onto the value so the null check and the nested parsers see the value
                    // token, not the name.
                    objectParser.nextToken();
                    final JsonToken fieldValueToken = objectParser.getCurrentToken();
                    try
                    {

                        switch (fieldName) {
                            case  "orderToken" :
                                // If a name appears more than once in the stream, the last
                                // occurrence wins.
                                builder.orderToken = (fieldValueToken != JsonToken.VALUE_NULL)?morderTokenParser.parse(objectParser):null;                            
                                break;
                            case  "MFAAction" :
                                builder.MFAAction = (fieldValueToken != JsonToken.VALUE_NULL)?mMFAActionParser.parse(objectParser):null;                            
                                break;
                            case  "empAction" :
                                builder.empAction = (fieldValueToken != JsonToken.VALUE_NULL)?mEMPActionParser.parse(objectParser):null;                            
                                break;
                            case  "orderDetails" :
                                builder.orderDetails = (fieldValueToken != JsonToken.VALUE_NULL)?mOrderDetailsParser.parse(objectParser):null;                            
                                break;
                            default:
                                // Jackson's skipChildren jumps past the whole nested object or
                                // array of an unknown field and does nothing for a scalar. Either
                                // way, the loop resumes at the next field name.
                                objectParser.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(
                                e,
                                String.format(
                                        "%s failed to parse when parsing PurchaseResponse so we may drop "
                                                + "this from the response (if field was required). Will try to continue parsing.",
                                        fieldName));
                    }
                }
            }

            // Same required-field check as the tree path, so both entry points reject a response
            // with no usable orderToken.
            JsonParsingUtils.checkNotNull(builder.orderToken, this, "orderToken");

            return builder.build();
        }

    }
    /**
     * Public mutable fields set by the parser. build throws NullPointerException if orderToken is
     * still null.
     */
    public static class Builder {
        public String orderToken;
        public MFAAction MFAAction;
        public EMPAction empAction;
        public OrderDetails orderDetails;


        public PurchaseResponse build() {
            return new PurchaseResponse(this);
        }
    }
}
