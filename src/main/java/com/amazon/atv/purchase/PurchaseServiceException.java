/*
 * Parses a JSON object with a required errorAction and an optional message into an immutable
 * value. Despite its name, the class extends nothing, so it is data and cannot be thrown. Its
 * Parser accepts either a JsonNode tree or a streaming JsonParser, each through a traced entry
 * point. Both paths feed a Builder field by field and log and skip fields that fail with
 * JsonContractException. They then require errorAction before build.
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
 * errorAction is never null. message is Optional.absent() when the JSON left it out or sent null.
 */
public class PurchaseServiceException {
    public final ErrorAction errorAction;
    public final Optional<String> message;


    /**
     * Protected so subtypes can build on it. checkNotNull throws NullPointerException when the
     * builder has no errorAction.
     */
    protected PurchaseServiceException(@Nonnull final Builder builder) {
        this.errorAction = Preconditions.checkNotNull(builder.errorAction,
                "Unexpected null field: errorAction");
        this.message = Optional.fromNullable(builder.message)
;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PurchaseServiceException)) {
            return false;
        }

        final PurchaseServiceException that = (PurchaseServiceException) obj;
        // Two instances are equal when their errorAction values match and their messages match in
        // both presence and contents.
        return Objects.equal(this.errorAction, that.errorAction)
                && Objects.equal(this.message, that.message)
                ;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.errorAction,
                this.message
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("errorAction", this.errorAction)
                .add("message", this.message)
                .toString();
    }

    /**
     * Parser class for {@link PurchaseServiceException}
     */
    public static class Parser extends JacksonJsonParserBase<PurchaseServiceException> {
        /**
         * Created in the constructor and reused across parses.
         */
        private final com.amazon.atv.purchase.ErrorAction.Parser mErrorActionParser;
        /**
         * A plain string parser, used for the message field.
         */
        private final SimpleParsers.StringParser mexceptionMessageParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mErrorActionParser = new ErrorAction.Parser(objectMapper);
            mexceptionMessageParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public PurchaseServiceException parse(@Nonnull final JsonNode object) throws IOException, JsonContractException
        {
            // Trace for the tree path, closed in finally so that a thrown exception still ends it.
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypes.beginTrace("PurchaseServiceException:ParseTree");

            try {
                return parseInternal(object);
            } finally {
                serviceTypes.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public PurchaseServiceException parse(@Nonnull final JsonParser objectParser) throws IOException,
                JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Trace for the streaming path, labeled Parse.
            final Object traceToken = serviceTypes.beginTrace("PurchaseServiceException:Parse");

            try {
                return parseInternal(objectParser);
            } finally {
                serviceTypes.endTrace(traceToken);
            }
        }

        @Nonnull
        private PurchaseServiceException parseInternal(@Nonnull final JsonNode object) throws IOException, JsonContractException
        {
            // A non-object node is rejected before any field is looked at.
            JsonParsingUtils.throwIfNotObject(object, "PurchaseServiceException");
            final Builder builder = new Builder();
            for (final Iterator<String> fieldNameIterator = object.fieldNames(); fieldNameIterator.hasNext();)
            {
                final String fieldName = fieldNameIterator.next();
                final JsonNode fieldValue = object.get(fieldName);
                try
                {
                    // Field names not listed here match no case and are ignored.
                    switch (fieldName) {
                        case  "errorAction" :
                            builder.errorAction = (!fieldValue.isNull())?mErrorActionParser.parse(fieldValue):null;                       
                            break;
                        case  "message" :
                            // A JSON null becomes Java null without invoking the string parser, so
                            // the message ends up absent.
                            builder.message = (!fieldValue.isNull())?mexceptionMessageParser.parse(fieldValue):null;                      
                            break;                    
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            String.format("%s failed to parse when parsing PurchaseServiceException so we may drop "
                                            + "this from the response (if field was required). Will try to continue parsing.",
                                    fieldName));
                }
            }

            // Required-field check on errorAction, made before build; the constructor also rejects
            // null.
            JsonParsingUtils.checkNotNull(builder.errorAction, this, "errorAction");

            return builder.build();
        }

        @Nonnull
        private PurchaseServiceException parseInternal(@Nonnull final JsonParser objectParser) throws IOException,
                JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            // The caller must have positioned the stream on START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, objectParser.getCurrentToken(), objectParser);
            // Advances one token per pass until the stream leaves this object.
            while (JsonValidator.isInsideObject(objectParser.nextToken()))
            {
                final JsonToken fieldToken = objectParser.getCurrentToken();
                if (fieldToken == JsonToken.FIELD_NAME)
                {
                    final String fieldName = objectParser.getCurrentName();
                    // Steps from the field name to its value token.
                    objectParser.nextToken();
                    final JsonToken fieldValueToken = objectParser.getCurrentToken();
                    try
                    {

                        switch (fieldName) {
                            case  "errorAction" :
                                // If a name repeats in the stream, the later value overwrites the
                                // earlier one.
                                builder.errorAction = (fieldValueToken != JsonToken.VALUE_NULL)?mErrorActionParser.parse(objectParser):null;                            
                                break;
                            case  "message" :
                                builder.message = (fieldValueToken != JsonToken.VALUE_NULL)?mexceptionMessageParser.parse(objectParser):null;                            
                                break;
                            default:
                                // Skips the whole value of an unknown field, including any object
                                // or array, so the next pass lands on the next name.
                                objectParser.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(
                                e,
                                String.format(
                                        "%s failed to parse when parsing PurchaseServiceException so we may drop "
                                                + "this from the response (if field was required). Will try to continue parsing.",
                                        fieldName));
                    }
                }
            }

            // Same required check on the streaming path, so both entry points treat a missing
            // errorAction alike.
            JsonParsingUtils.checkNotNull(builder.errorAction, this, "errorAction");

            return builder.build();
        }

    }
    /**
     * Public mutable holder. build fails with NullPointerException when errorAction is null.
     */
    public static class Builder {
        public ErrorAction errorAction;
        public String message;


        /**
         * Each call makes a new instance from the current builder values.
         */
        public PurchaseServiceException build() {
            return new PurchaseServiceException(this);
        }
    }
}
