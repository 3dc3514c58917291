/*
 * Turns a JSON object, from a Jackson tree or a streaming parser, into an immutable
 * OutputProtection with an optional requireHdcp22 flag and an optional uncompressedDigitalVideoOpl
 * integer. Both Parser paths copy recognised fields into a Builder's nullable fields and ignore
 * any others. build() wraps each with Optional.fromNullable, so a missing, JSON null, or
 * JsonContractException-rejected value becomes absent instead of failing the parse. IOException
 * and JsonParseException still propagate, and each public parse call pairs beginTrace and endTrace
 * on ServiceTypesProxy through a finally block.
 */
package com.amazon.atvplaybackresource.playready;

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

public class OutputProtection
{
    public static class Parser extends JacksonJsonParserBase<OutputProtection>
    {
        private final SimpleParsers.BooleanParser mRequireHdcp22Parser = SimpleParsers.BooleanParser.INSTANCE;

        /**
         * Reads uncompressedDigitalVideoOpl as an Integer; the value is stored as parsed, with no
         * range check in this class.
         */
        private final SimpleParsers.IntegerParser mOutputProtectionLevelParser = SimpleParsers.IntegerParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper mapper)
        {
            super(mapper);
        }

        @Nonnull
        @Override
        public OutputProtection parse(@Nonnull JsonNode root) throws IOException,
                JsonContractException
        {
            // The finally block keeps the trace pair balanced when parseInternal throws, including
            // exceptions that are not caught per field.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceId = serviceTypesProxy.beginTrace("OutputProtection:ParseTree");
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
        public OutputProtection parse(@Nonnull JsonParser parser) throws IOException,
                JsonParseException, JsonContractException
        {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceId = serviceTypesProxy.beginTrace("OutputProtection:Parse");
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
        private OutputProtection parseInternal(@Nonnull JsonNode root) throws IOException,
                JsonContractException
        {
            // A non-object root throws here, before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "OutputProtection");
            Builder returnBuilder = new Builder();

            // Example: {"requireHdcp22":true,"uncompressedDigitalVideoOpl":null,"other":5} gives
            // requireHdcp22 Optional.of(true), uncompressedDigitalVideoOpl absent, and other
            // ignored.
            for (Iterator<String> itr = root.fieldNames(); itr.hasNext(); )
            {
                String currentFieldName = itr.next();
                JsonNode currentFieldValue = root.get(currentFieldName);
                try
                {
                    // Extract value from document accordingly
                    switch (currentFieldName)
                    {
                        case "requireHdcp22":
                            // The null check comes first so the Boolean parser never sees a JSON
                            // null; an explicit null and a missing key both give absent.
                            returnBuilder.requireHdcp22 = currentFieldValue.isNull() ? null : mRequireHdcp22Parser.parse(currentFieldValue);
                            break;
                                
                        case "uncompressedDigitalVideoOpl":
                            returnBuilder.uncompressedDigitalVideoOpl = currentFieldValue.isNull() ? null : mOutputProtectionLevelParser.parse(currentFieldValue);
                            break;
                                
                        default:
                            // this node is a field which is not known to our
                            // parser logic, lets skip to next
                            break;
                    }
                }
                catch (JsonContractException jce)
                {
                    // Reports the failure with the field name and continues, leaving that Builder
                    // field at its prior value, which is null unless a repeated key set it
                    // earlier.
                    ServiceTypesProxy.getInstance()
                            .exception(
                                    jce,
                                    currentFieldName
                                            + " failed to parse when parsing OutputProtection so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return returnBuilder.build();
        }

        @Nonnull
        private OutputProtection parseInternal(@Nonnull JsonParser parser) throws IOException,
                JsonParseException, JsonContractException
        {
            Builder returnBuilder = new Builder();
            // The caller must position the parser on START_OBJECT before calling; the loop then
            // reads tokens until JsonValidator.isInsideObject reports the end of the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken()))
            {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME)
                {
                    String currentFieldName = parser.getCurrentName();
                    // Steps from the field name onto its value so the VALUE_NULL check and the
                    // field parsers see the value token.
                    parser.nextToken();
                    JsonToken currentToken = parser.getCurrentToken();

                    try
                    {
                        // Extract value from document accordingly
                        switch (currentFieldName)
                        {
                            case "requireHdcp22":
                                // A repeated key overwrites the earlier value; a repeated key that
                                // fails to parse keeps the earlier one.
                                returnBuilder.requireHdcp22 = currentToken == JsonToken.VALUE_NULL ? null : mRequireHdcp22Parser.parse(parser);
                                break;
                                    
                            case "uncompressedDigitalVideoOpl":
                                returnBuilder.uncompressedDigitalVideoOpl = currentToken == JsonToken.VALUE_NULL ? null : mOutputProtectionLevelParser.parse(parser);
                                break;
                                    
                            // Unknown object or array values are skipped to their matching end so
                            // their nested keys are not read as OutputProtection fields; scalar
                            // values need no skip.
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
                                                + " failed to parse when parsing OutputProtection so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return returnBuilder.build();
        }

    }

    /**
     * Mutable, nullable fields filled directly by the parsers; each build() makes a new
     * OutputProtection from their current values.
     */
    public static class Builder
    {
        public Boolean requireHdcp22;

        public Integer uncompressedDigitalVideoOpl;

        public OutputProtection build()
        {
            return new OutputProtection(this);
        }

    }

    /**
     * Absent when the key was missing, JSON null, or failed to parse; these cases look the same to
     * callers.
     */
    public final Optional<Boolean> requireHdcp22;

    public final Optional<Integer> uncompressedDigitalVideoOpl;

    private OutputProtection(Builder builder)
    {

        this.requireHdcp22 = Optional.fromNullable(builder.requireHdcp22);
        this.uncompressedDigitalVideoOpl = Optional.fromNullable(builder.uncompressedDigitalVideoOpl);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }

        if ( !(other instanceof OutputProtection))
        {
            return false;
        }

        final OutputProtection that = (OutputProtection) other;
        // Optional equality compares wrapped values, so equal flags and levels, or matching absent
        // fields, give equal objects; hashCode hashes the same two fields.
        return Objects.equal(this.requireHdcp22, that.requireHdcp22)
                && Objects.equal(this.uncompressedDigitalVideoOpl, that.uncompressedDigitalVideoOpl);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.requireHdcp22, this.uncompressedDigitalVideoOpl);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("requireHdcp22", this.requireHdcp22).add("uncompressedDigitalVideoOpl", this.uncompressedDigitalVideoOpl).toString();
    }
}
