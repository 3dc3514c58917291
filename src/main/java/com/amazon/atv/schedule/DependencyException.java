/*
 * Holds an optional message string as an immutable value and parses it from JSON. It is a plain
 * data class, not a Throwable, so it carries an error description rather than being thrown. The
 * Parser reads a Jackson tree or a token stream, copies a "message" string into a Builder and
 * ignores every other key. build() then turns a missing or null message into an absent Optional. A
 * message that fails to parse is reported through ServiceTypesProxy and left absent instead of
 * failing the call.
 */
package com.amazon.atv.schedule;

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

public class DependencyException 
{

    /**
     * Absent when the key was missing, was JSON null or failed to parse as a string.
     */
    public final Optional<String> message;

    /**
     * Mutable holder that the parsers fill; build() succeeds even when message was never set.
     */
    public static class Builder
    {
        public String message;

        public DependencyException build()
        {
            return new DependencyException( this );
        }
    }

    /**
     * Optional.fromNullable turns a null message into absent.
     */
    private DependencyException( Builder builder)
    {
        this.message = Optional.fromNullable(builder.message);
    }
    
    @Override
    public boolean equals( final Object obj )
    {
        if ( obj == this )
        {
            return true;
        }

        if ( !(obj instanceof DependencyException) )
        {
            return false;
        }

        DependencyException other = (DependencyException)obj;

        // Equality rests on message alone, so two instances that both lack a message are equal.
        return Objects.equal( this.message, other.message );
    }

    @Override
    public int hashCode()
    {
        // Matches equals by hashing only message.
        return Objects.hashCode( this.message );
    }

    @Override
    public String toString() 
    {
        return MoreObjects.toStringHelper(this)
            .add( "message", message )
        .toString();
    }

    /**
     * Parser class for DependencyException
     */
    public static class Parser extends JacksonJsonParserBase<DependencyException>
    {
        
        /**
         * Both parse paths use this one parser for the message value.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper pOm) 
        {
            super( pOm );

            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        

        @Override
        @Nonnull
        public DependencyException parse(@Nonnull final JsonNode pJsonNode) throws IOException, JsonContractException 
        {
            // The trace opened here is closed in finally, so it ends even when parsing throws. The
            // ParseTree suffix marks the tree path, and Parse marks the stream path.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
        
            final Object traceHandle = proxy.beginTrace("DependencyException:ParseTree");
            try {
                return parseInternal(pJsonNode);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public DependencyException parse(@Nonnull final JsonParser pParser) throws IOException, JsonParseException, JsonContractException 
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
        
            final Object traceHandle = proxy.beginTrace("DependencyException:Parse");
            try {
                return parseInternal(pParser);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonNode pJsonNode) throws IOException, JsonContractException
        {
            // Input that is not an object throws here, outside the per-field try, so the call
            // fails as a whole.
            JsonParsingUtils.throwIfNotObject(pJsonNode, "DependencyException");
            final DependencyException.Builder builder = new DependencyException.Builder();
            final Iterator<String> iterator = pJsonNode.fieldNames();
        
            while (iterator.hasNext()) {
                final String key = iterator.next();
                final JsonNode value = pJsonNode.get(key);
        
                try {
                    // Example: {"message":"x","code":5} gives message "x" and ignores code, since
                    // there is no default case. {"message":null} gives an absent message.
                    switch (key) {
                        case "message":
                            builder.message = value.isNull() ? null : mStringParser.parse(value);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, key + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
        
            return builder.build();
        }
        
        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonParser pParser) throws IOException, JsonParseException, JsonContractException
        {
            final DependencyException.Builder builder = new DependencyException.Builder();
        
            // Precondition: the caller must already have advanced the parser to this object's
            // START_OBJECT token; otherwise the check fails before any field is read.
            JsonValidator.checkEqual( JsonToken.START_OBJECT, pParser.getCurrentToken(), pParser );
        
            // Reads tokens until isInsideObject returns false. Only FIELD_NAME tokens are acted
            // on; value tokens are consumed inside the switch.
            while (JsonValidator.isInsideObject(pParser.nextToken())) {
                final JsonToken currentToken = pParser.getCurrentToken();
        
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String key = pParser.getCurrentName();
        
                    // Advances from the key to its value so the null check and the string parser
                    // see the value token.
                    pParser.nextToken();
        
                    final JsonToken value = pParser.getCurrentToken();
        
                    try {
                        switch (key) {
                            case "message":
                                // A repeated message key overwrites the earlier value, and a later
                                // null clears it.
                                builder.message = value == JsonToken.VALUE_NULL ? null : mStringParser.parse(pParser);
                                break;
                            default:
                                // Unknown keys are skipped: skipChildren passes over a nested
                                // object or array in full and does nothing for a scalar.
                                pParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException ex) {
                        // Skips the rest of the value when the parser is still on its opening
                        // token, then reports the error, leaving message as the builder held it.
                        pParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(ex, key + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
        
            return builder.build();
        }
    }
}
