/*
 * Holds one channel's schedule as an immutable value and builds it from JSON. The Parser reads
 * either a Jackson tree or a token stream. Both paths fill the same mutable Builder one field at a
 * time, and build() wraps each field in Optional. A missing key, a JSON null and a value that
 * failed to parse therefore all end up absent. Nested values go to a ChannelMetadata parser and a
 * list parser of ChannelScheduleEntry that this parser holds, so one call parses the whole
 * schedule. A bad field is reported through ServiceTypesProxy and dropped instead of failing the
 * whole object.
 */
package com.amazon.atv.schedule;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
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

public class ChannelSchedule 
{

    /**
     * Each field is absent when its key was missing, was null or failed to parse, and callers
     * cannot tell these cases apart.
     */
    public final Optional<String> channelName;
    public final Optional<ImmutableList<ChannelScheduleEntry>> scheduled;
    public final Optional<String> channelID;
    public final Optional<ChannelMetadata> channelMetadata;

    /**
     * Mutable staging area that the parsers write into directly. A field set twice keeps the last
     * value, and build() on an untouched Builder gives a schedule with all four fields absent.
     */
    public static class Builder
    {
        public String channelName;
        public ImmutableList<ChannelScheduleEntry> scheduled;
        public String channelID;
        public ChannelMetadata channelMetadata;

        public ChannelSchedule build()
        {
            return new ChannelSchedule( this );
        }
    }

    /**
     * Optional.fromNullable is where a null builder field becomes absent; each builder field maps
     * to exactly one Optional field.
     */
    private ChannelSchedule( Builder builder)
    {
        this.channelName = Optional.fromNullable(builder.channelName);
        this.scheduled = Optional.fromNullable(builder.scheduled);
        this.channelID = Optional.fromNullable(builder.channelID);
        this.channelMetadata = Optional.fromNullable(builder.channelMetadata);
    }
    
    @Override
    public boolean equals( final Object obj )
    {
        if ( obj == this )
        {
            return true;
        }

        if ( !(obj instanceof ChannelSchedule) )
        {
            return false;
        }

        ChannelSchedule other = (ChannelSchedule)obj;

        // Compares the Optional wrappers, so absent equals absent, and the scheduled lists compare
        // element by element through ChannelScheduleEntry.equals.
        return Objects.equal( this.channelName, other.channelName ) && Objects.equal( this.scheduled, other.scheduled ) && Objects.equal( this.channelID, other.channelID ) && Objects.equal( this.channelMetadata, other.channelMetadata );
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four fields that equals compares, so equal objects get equal hash codes;
        // a new field must be added to equals, hashCode and toString together.
        return Objects.hashCode( this.channelName, this.scheduled, this.channelID, this.channelMetadata );
    }

    @Override
    public String toString() 
    {
        return MoreObjects.toStringHelper(this)
            .add( "channelName", channelName )
            .add( "scheduled", scheduled )
            .add( "channelID", channelID )
            .add( "channelMetadata", channelMetadata )
        .toString();
    }

    /**
     * Parser class for ChannelSchedule
     */
    public static class Parser extends JacksonJsonParserBase<ChannelSchedule>
    {
        
        /**
         * Created once in the constructor and reused for every parse call; the ObjectMapper given
         * to this parser is passed on to the nested parsers.
         */
        private final ChannelMetadata.Parser mChannelMetadataParser;
        private final ListParser<ChannelScheduleEntry> mChannelScheduleEntryListParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper pOm) 
        {
            super( pOm );

            this.mChannelMetadataParser = new ChannelMetadata.Parser( pOm );
            this.mChannelScheduleEntryListParser = ListParser.newParser( new ChannelScheduleEntry.Parser( pOm ) );
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        

        @Override
        @Nonnull
        public ChannelSchedule parse(@Nonnull final JsonNode pJsonNode) throws IOException, JsonContractException 
        {
            // The trace ends in finally, so it closes even when parseInternal throws. The
            // ParseTree and Parse trace names tell the tree path from the stream path.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
        
            final Object traceHandle = proxy.beginTrace("ChannelSchedule:ParseTree");
            try {
                return parseInternal(pJsonNode);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public ChannelSchedule parse(@Nonnull final JsonParser pParser) throws IOException, JsonParseException, JsonContractException 
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
        
            final Object traceHandle = proxy.beginTrace("ChannelSchedule:Parse");
            try {
                return parseInternal(pParser);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private ChannelSchedule parseInternal(@Nonnull final JsonNode pJsonNode) throws IOException, JsonContractException
        {
            // A node that is not an object fails here, outside the per-field try below, so the
            // whole call throws instead of returning an empty schedule.
            JsonParsingUtils.throwIfNotObject(pJsonNode, "ChannelSchedule");
            final ChannelSchedule.Builder builder = new ChannelSchedule.Builder();
            final Iterator<String> iterator = pJsonNode.fieldNames();
        
            while (iterator.hasNext()) {
                final String key = iterator.next();
                final JsonNode value = pJsonNode.get(key);
        
                try {
                    // Keys with no case fall through, because there is no default, so unknown
                    // fields in a tree are ignored. A JSON null sets the builder field to null,
                    // which becomes absent.
                    switch (key) {
                        case "channelName":
                            builder.channelName = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "scheduled":
                            builder.scheduled = value.isNull() ? null : mChannelScheduleEntryListParser.parse(value);
                            break;
                        case "channelID":
                            builder.channelID = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "channelMetadata":
                            builder.channelMetadata = value.isNull() ? null : mChannelMetadataParser.parse(value);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, key + " failed to parse when parsing ChannelSchedule so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
        
            return builder.build();
        }
        
        @Nonnull
        private ChannelSchedule parseInternal(@Nonnull final JsonParser pParser) throws IOException, JsonParseException, JsonContractException
        {
            final ChannelSchedule.Builder builder = new ChannelSchedule.Builder();
        
            // Precondition: the caller has already put the parser on this object's START_OBJECT
            // token. The loop then reads tokens until isInsideObject returns false.
            JsonValidator.checkEqual( JsonToken.START_OBJECT, pParser.getCurrentToken(), pParser );
        
            while (JsonValidator.isInsideObject(pParser.nextToken())) {
                final JsonToken currentToken = pParser.getCurrentToken();
        
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String key = pParser.getCurrentName();
        
                    // Moves from the field name to its value, so the null check and the nested
                    // parser both see the value's first token.
                    pParser.nextToken();
        
                    final JsonToken value = pParser.getCurrentToken();
        
                    try {
                        // Example: {"channelName":"A","extra":{"x":1},"channelID":null} gives
                        // channelName "A". The whole extra object is skipped, and channelID,
                        // scheduled and channelMetadata stay absent. A key repeated in the stream
                        // overwrites the earlier value, even with null.
                        switch (key) {
                            case "channelName":
                                builder.channelName = value == JsonToken.VALUE_NULL ? null : mStringParser.parse(pParser);
                                break;
                            case "scheduled":
                                builder.scheduled = value == JsonToken.VALUE_NULL ? null : mChannelScheduleEntryListParser.parse(pParser);
                                break;
                            case "channelID":
                                builder.channelID = value == JsonToken.VALUE_NULL ? null : mStringParser.parse(pParser);
                                break;
                            case "channelMetadata":
                                builder.channelMetadata = value == JsonToken.VALUE_NULL ? null : mChannelMetadataParser.parse(pParser);
                                break;
                            default:
                                // skipChildren jumps to the matching end token of an object or
                                // array value and does nothing for a scalar, so the next nextToken
                                // lands on the following field name.
                                pParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException ex) {
                        // Skips the rest of the value when the parser still stands on the value's
                        // opening token, then reports the error and goes on with the next field.
                        pParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(ex, key + " failed to parse when parsing ChannelSchedule so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
        
            return builder.build();
        }
    }
}
