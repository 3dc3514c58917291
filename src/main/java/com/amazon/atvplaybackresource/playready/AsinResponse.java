/*
 * Turns a JSON object, given either as a Jackson tree or as a streaming parser, into an immutable
 * AsinResponse holding five optional values. Both Parser paths walk the object's fields and send
 * each recognised name through a field parser into the public fields of a Builder; unknown names
 * are ignored. build() then wraps every Builder field with Optional.fromNullable. A field that is
 * missing, JSON null, or rejected with JsonContractException therefore ends up absent instead of
 * failing the whole parse, while IOException and JsonParseException still propagate. Each public
 * parse call is bracketed by a begin/end trace pair on ServiceTypesProxy.
 */
package com.amazon.atvplaybackresource.playready;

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

public class AsinResponse
{
    public static class Parser extends JacksonJsonParserBase<AsinResponse>
    {
        /**
         * Maps the statusCode value onto a StatusCode constant; if it throws JsonContractException
         * for a value, statusCode is left absent.
         */
        private final EnumParser<StatusCode> mstatusCodeParser = EnumParser.newParser(StatusCode.class);

        /**
         * Shared by both playReadyKeyId and secretServiceKeyId, so a change here affects both
         * keys.
         */
        private final SimpleParsers.StringParser mkeyIdParser = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser masinParser = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mmessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper mapper)
        {
            super(mapper);
        }

        @Nonnull
        @Override
        public AsinResponse parse(@Nonnull JsonNode root) throws IOException,
                JsonContractException
        {
            // Tree entry point; the finally block runs endTrace for the traceId from beginTrace
            // even when parseInternal throws, so every begin has its end.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceId = serviceTypesProxy.beginTrace("AsinResponse:ParseTree");
            try
            {
                return parseInternal(root);
            }
            finally
            {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public AsinResponse parse(@Nonnull JsonParser parser) throws IOException,
                JsonParseException, JsonContractException
        {
            // Streaming entry point, traced the same way as the tree path under its own label.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceId = serviceTypesProxy.beginTrace("AsinResponse:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        private AsinResponse parseInternal(@Nonnull JsonNode root) throws IOException,
                JsonContractException
        {
            // Rejects a non-object root before any Builder work, so a JSON array or scalar throws
            // instead of producing an all-absent response.
            JsonParsingUtils.throwIfNotObject(root, "AsinResponse");
            Builder returnBuilder = new Builder();

            // Fields are looked up by name in the tree, so unknown names need no skipping here,
            // unlike the streaming path; e.g. {"asin":"B0","statusCode":null,"extra":{"a":1}}
            // yields asin Optional.of("B0"), statusCode absent, and ignores extra.
            for (Iterator<String> itr = root.fieldNames(); itr.hasNext(); )
            {
                String currentFieldName = itr.next();
                JsonNode currentFieldValue = root.get(currentFieldName);
                try
                {
                    // Extract value from document accordingly
                    switch (currentFieldName)
                    {
                        case "playReadyKeyId":
                            // JSON null is checked before the parser is called, so an explicit
                            // null and a missing key both end up as an absent Optional.
                            returnBuilder.playReadyKeyId = currentFieldValue.isNull() ? null : mkeyIdParser.parse(currentFieldValue);
                            break;
                                
                        case "secretServiceKeyId":
                            returnBuilder.secretServiceKeyId = currentFieldValue.isNull() ? null : mkeyIdParser.parse(currentFieldValue);
                            break;
                                
                        case "asin":
                            returnBuilder.asin = currentFieldValue.isNull() ? null : masinParser.parse(currentFieldValue);
                            break;
                                
                        case "message":
                            returnBuilder.message = currentFieldValue.isNull() ? null : mmessageParser.parse(currentFieldValue);
                            break;
                                
                        case "statusCode":
                            returnBuilder.statusCode = currentFieldValue.isNull() ? null : mstatusCodeParser.parse(currentFieldValue);
                            break;
                                
                        default:
                            // this node is a field which is not known to our
                            // parser logic, lets skip to next
                            break;
                    }
                }
                catch (JsonContractException jce)
                {
                    // Only JsonContractException is caught per field: it is reported with the
                    // field name and the loop moves on, leaving that Builder field as it was, so
                    // one bad value costs only that field.
                    ServiceTypesProxy.getInstance()
                            .exception(
                                    jce,
                                    currentFieldName
                                            + " failed to parse when parsing AsinResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Any Builder field not set above is still null and becomes Optional.absent in the
            // constructor.
            return returnBuilder.build();
        }

        @Nonnull
        private AsinResponse parseInternal(@Nonnull JsonParser parser) throws IOException,
                JsonParseException, JsonContractException
        {
            Builder returnBuilder = new Builder();
            // Precondition: the caller must already have advanced the parser onto the object's
            // START_OBJECT token; the loop then advances token by token until
            // JsonValidator.isInsideObject reports the object has ended.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken()))
            {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME)
                {
                    String currentFieldName = parser.getCurrentName();
                    // Moves from the FIELD_NAME to its value, so currentToken is the value's first
                    // token and each field parser starts on it.
                    parser.nextToken();
                    JsonToken currentToken = parser.getCurrentToken();

                    try
                    {
                        // Extract value from document accordingly
                        switch (currentFieldName)
                        {
                            case "playReadyKeyId":
                                returnBuilder.playReadyKeyId = currentToken == JsonToken.VALUE_NULL ? null : mkeyIdParser.parse(parser);
                                break;
                                    
                            case "secretServiceKeyId":
                                // If a key appears twice in the stream, the later value overwrites
                                // the earlier one; if the later one fails to parse, the earlier
                                // value survives because the catch leaves the Builder untouched.
                                returnBuilder.secretServiceKeyId = currentToken == JsonToken.VALUE_NULL ? null : mkeyIdParser.parse(parser);
                                break;
                                    
                            case "asin":
                                returnBuilder.asin = currentToken == JsonToken.VALUE_NULL ? null : masinParser.parse(parser);
                                break;
                                    
                            case "message":
                                returnBuilder.message = currentToken == JsonToken.VALUE_NULL ? null : mmessageParser.parse(parser);
                                break;
                                    
                            case "statusCode":
                                returnBuilder.statusCode = currentToken == JsonToken.VALUE_NULL ? null : mstatusCodeParser.parse(parser);
                                break;
                                    
                            // For an unknown field holding an object or array, skipChildren moves
                            // to its matching end token so the next nextToken lands on the
                            // following field name instead of reading nested keys as this object's
                            // fields; for a scalar value it does nothing.
                            default:
                                //this node is a field which is not known to our parser logic, lets skip to next
                                parser.skipChildren();
                                break;
                        }
                    }
                    catch (JsonContractException jce)
                    {
                        ServiceTypesProxy.getInstance()
                                .exception(
                                        jce,
                                        currentFieldName
                                                + " failed to parse when parsing AsinResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return returnBuilder.build();
        }

    }

    /**
     * Mutable holder filled field by field by the parsers; null means not set, and build() can be
     * called repeatedly, each call making a new AsinResponse from the current values.
     */
    public static class Builder
    {
        public String playReadyKeyId;

        public String secretServiceKeyId;

        public String asin;

        public String message;

        public StatusCode statusCode;

        public AsinResponse build()
        {
            return new AsinResponse(this);
        }

    }

    /**
     * Each value field is absent when the key was missing, JSON null, or failed to parse; callers
     * cannot tell these cases apart.
     */
    public final Optional<String> playReadyKeyId;

    public final Optional<String> secretServiceKeyId;

    public final Optional<String> asin;

    public final Optional<String> message;

    public final Optional<StatusCode> statusCode;

    private AsinResponse(Builder builder)
    {

        this.playReadyKeyId = Optional.fromNullable(builder.playReadyKeyId);
        this.secretServiceKeyId = Optional.fromNullable(builder.secretServiceKeyId);
        this.asin = Optional.fromNullable(builder.asin);
        this.message = Optional.fromNullable(builder.message);
        this.statusCode = Optional.fromNullable(builder.statusCode);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }

        if ( !(other instanceof AsinResponse))
        {
            return false;
        }

        final AsinResponse that = (AsinResponse) other;
        // Compares the Optional wrappers, which compare their contents, so two responses with the
        // same values and the same absent fields are equal; hashCode uses the same five fields to
        // stay consistent with this.
        return Objects.equal(this.playReadyKeyId, that.playReadyKeyId)
                && Objects.equal(this.secretServiceKeyId, that.secretServiceKeyId)
                && Objects.equal(this.asin, that.asin)
                && Objects.equal(this.message, that.message)
                && Objects.equal(this.statusCode, that.statusCode);
    }

    @Override
    public int hashCode()
    {
        return Objects
                .hashCode(this.playReadyKeyId, this.secretServiceKeyId, this.asin, this.message, this.statusCode);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("playReadyKeyId", this.playReadyKeyId).add("secretServiceKeyId", this.secretServiceKeyId).add("asin", this.asin).add("message", this.message).add("statusCode", this.statusCode).toString();
    }
}
