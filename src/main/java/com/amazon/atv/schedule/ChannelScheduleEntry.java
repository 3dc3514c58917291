/*
 * Models one scheduled slot on a channel as an immutable value and parses it from JSON. The value
 * holds its time, a title, a list of attribute strings and several status strings. It is the
 * element type of the scheduled list that ChannelSchedule holds. The Parser accepts a Jackson tree
 * or a streaming parser. Both paths walk the object's keys, hand each value to the matching
 * sub-parser (ScheduleTime, Title, a string list or a plain string) and store the result in a
 * Builder, whose build() wraps every field in Optional. A field that is null, missing or fails its
 * contract check comes out absent, and the rest of the entry is still returned.
 */
package com.amazon.atv.schedule;

import com.amazon.atv.title.Title;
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

public class ChannelScheduleEntry 
{

    /**
     * Each Optional is absent for a missing key, a JSON null, or a field whose parse failed.
     */
    public final Optional<String> titleRetrievalErrorMessage;
    public final Optional<ScheduleTime> time;
    public final Optional<Title> title;
    public final Optional<ImmutableList<String>> scheduleAttributes;
    public final Optional<String> titleId;
    public final Optional<String> titleAvailabilityStatus;

    /**
     * Public mutable fields that the parsers write directly. No field is required, so build()
     * succeeds even when nothing was set.
     */
    public static class Builder
    {
        public String titleRetrievalErrorMessage;
        public ScheduleTime time;
        public Title title;
        public ImmutableList<String> scheduleAttributes;
        public String titleId;
        public String titleAvailabilityStatus;

        public ChannelScheduleEntry build()
        {
            return new ChannelScheduleEntry( this );
        }
    }

    /**
     * Each of the six builder fields is wrapped once, with null becoming absent.
     */
    private ChannelScheduleEntry( Builder builder)
    {
        this.titleRetrievalErrorMessage = Optional.fromNullable(builder.titleRetrievalErrorMessage);
        this.time = Optional.fromNullable(builder.time);
        this.title = Optional.fromNullable(builder.title);
        this.scheduleAttributes = Optional.fromNullable(builder.scheduleAttributes);
        this.titleId = Optional.fromNullable(builder.titleId);
        this.titleAvailabilityStatus = Optional.fromNullable(builder.titleAvailabilityStatus);
    }
    
    @Override
    public boolean equals( final Object obj )
    {
        if ( obj == this )
        {
            return true;
        }

        if ( !(obj instanceof ChannelScheduleEntry) )
        {
            return false;
        }

        ChannelScheduleEntry other = (ChannelScheduleEntry)obj;

        // All six fields take part. Absent equals absent, and time and title compare through
        // ScheduleTime's and Title's own equals methods.
        return Objects.equal( this.titleRetrievalErrorMessage, other.titleRetrievalErrorMessage ) && Objects.equal( this.time, other.time ) && Objects.equal( this.title, other.title ) && Objects.equal( this.scheduleAttributes, other.scheduleAttributes ) && Objects.equal( this.titleId, other.titleId ) && Objects.equal( this.titleAvailabilityStatus, other.titleAvailabilityStatus );
    }

    @Override
    public int hashCode()
    {
        // Hashes the same six fields as equals; adding a field means updating equals, hashCode and
        // toString together.
        return Objects.hashCode( this.titleRetrievalErrorMessage, this.time, this.title, this.scheduleAttributes, this.titleId, this.titleAvailabilityStatus );
    }

    @Override
    public String toString() 
    {
        return MoreObjects.toStringHelper(this)
            .add( "titleRetrievalErrorMessage", titleRetrievalErrorMessage )
            .add( "time", time )
            .add( "title", title )
            .add( "scheduleAttributes", scheduleAttributes )
            .add( "titleId", titleId )
            .add( "titleAvailabilityStatus", titleAvailabilityStatus )
        .toString();
    }

    /**
     * Parser class for ChannelScheduleEntry
     */
    public static class Parser extends JacksonJsonParserBase<ChannelScheduleEntry>
    {
        
        /**
         * The nested parsers are built once in the constructor with the same ObjectMapper and
         * reused for every entry this parser reads, including each element of a schedule's list.
         */
        private final ScheduleTime.Parser mScheduleTimeParser;
        private final ListParser<String> mScheduleAttributeListParser;
        private final Title.Parser mTitleParser;
        private final SimpleParsers.StringParser mStringParser;
        private final SimpleParsers.StringParser mTitleAvailabilityStatusParser;

        public Parser(@Nonnull final ObjectMapper pOm) 
        {
            super( pOm );

            this.mScheduleTimeParser = new ScheduleTime.Parser( pOm );
            // Parses scheduleAttributes as a JSON array whose elements are each read by the string
            // parser.
            this.mScheduleAttributeListParser = ListParser.newParser( SimpleParsers.StringParser.INSTANCE );
            this.mTitleParser = new Title.Parser( pOm );
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            // Refers to the same StringParser singleton as mStringParser, so
            // titleAvailabilityStatus is read as an ordinary string.
            this.mTitleAvailabilityStatusParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        

        @Override
        @Nonnull
        public ChannelScheduleEntry parse(@Nonnull final JsonNode pJsonNode) throws IOException, JsonContractException 
        {
            // The trace is closed in finally, so it ends on both normal return and exception.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
        
            final Object traceHandle = proxy.beginTrace("ChannelScheduleEntry:ParseTree");
            try {
                return parseInternal(pJsonNode);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public ChannelScheduleEntry parse(@Nonnull final JsonParser pParser) throws IOException, JsonParseException, JsonContractException 
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
        
            final Object traceHandle = proxy.beginTrace("ChannelScheduleEntry:Parse");
            try {
                return parseInternal(pParser);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private ChannelScheduleEntry parseInternal(@Nonnull final JsonNode pJsonNode) throws IOException, JsonContractException
        {
            // Non-object input throws here, before the per-field try, so the caller gets the
            // exception rather than an empty entry.
            JsonParsingUtils.throwIfNotObject(pJsonNode, "ChannelScheduleEntry");
            final ChannelScheduleEntry.Builder builder = new ChannelScheduleEntry.Builder();
            final Iterator<String> iterator = pJsonNode.fieldNames();
        
            while (iterator.hasNext()) {
                final String key = iterator.next();
                final JsonNode value = pJsonNode.get(key);
        
                try {
                    // Each known key selects its parser. Any other key matches no case and is
                    // ignored, and a JSON null leaves the field null, so it becomes absent.
                    switch (key) {
                        case "titleRetrievalErrorMessage":
                            builder.titleRetrievalErrorMessage = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "time":
                            builder.time = value.isNull() ? null : mScheduleTimeParser.parse(value);;
                            break;
                        case "title":
                            builder.title = value.isNull() ? null : mTitleParser.parse(value);;
                            break;
                        case "scheduleAttributes":
                            builder.scheduleAttributes = value.isNull() ? null : mScheduleAttributeListParser.parse(value);;
                            break;
                        case "titleId":
                            builder.titleId = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "titleAvailabilityStatus":
                            builder.titleAvailabilityStatus = value.isNull() ? null : mTitleAvailabilityStatusParser.parse(value);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, key + " failed to parse when parsing ChannelScheduleEntry so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
        
            return builder.build();
        }
        
        @Nonnull
        private ChannelScheduleEntry parseInternal(@Nonnull final JsonParser pParser) throws IOException, JsonParseException, JsonContractException
        {
            final ChannelScheduleEntry.Builder builder = new ChannelScheduleEntry.Builder();
        
            // Precondition: the parser must already be on this object's START_OBJECT token, as it
            // is when ChannelSchedule's list parser hands over each element.
            JsonValidator.checkEqual( JsonToken.START_OBJECT, pParser.getCurrentToken(), pParser );
        
            // Each pass advances one token, and only FIELD_NAME tokens start work. A value parser
            // must leave the parser on the value's last token, so the next nextToken reaches the
            // following key.
            while (JsonValidator.isInsideObject(pParser.nextToken())) {
                final JsonToken currentToken = pParser.getCurrentToken();
        
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String key = pParser.getCurrentName();
        
                    // Steps from the key to its value token, which the null check and the
                    // sub-parsers read.
                    pParser.nextToken();
        
                    final JsonToken value = pParser.getCurrentToken();
        
                    try {
                        // Example:
                        // {"titleId":"t1","time":null,"scheduleAttributes":["a","b"],"foo":[1,2]}
                        // gives titleId "t1" and scheduleAttributes [a, b]. The time field is
                        // absent, the foo array is skipped, and the other three fields stay
                        // absent. A repeated key overwrites the earlier value.
                        switch (key) {
                            case "titleRetrievalErrorMessage":
                                builder.titleRetrievalErrorMessage = value == JsonToken.VALUE_NULL ? null : mStringParser.parse(pParser);
                                break;
                            case "time":
                                builder.time = value == JsonToken.VALUE_NULL ? null : mScheduleTimeParser.parse(pParser);
                                break;
                            case "title":
                                builder.title = value == JsonToken.VALUE_NULL ? null : mTitleParser.parse(pParser);
                                break;
                            case "scheduleAttributes":
                                builder.scheduleAttributes = value == JsonToken.VALUE_NULL ? null : mScheduleAttributeListParser.parse(pParser);
                                break;
                            case "titleId":
                                builder.titleId = value == JsonToken.VALUE_NULL ? null : mStringParser.parse(pParser);
                                break;
                            case "titleAvailabilityStatus":
                                builder.titleAvailabilityStatus = value == JsonToken.VALUE_NULL ? null : mTitleAvailabilityStatusParser.parse(pParser);
                                break;
                            default:
                                // For an object or array, skipChildren moves to its closing token;
                                // for a scalar it does nothing, since the scalar is already fully
                                // consumed.
                                pParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException ex) {
                        // Skips the remainder when the parser is still on the value's opening
                        // token, then logs the failure. The field stays as the builder held it,
                        // and parsing continues.
                        pParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(ex, key + " failed to parse when parsing ChannelScheduleEntry so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
        
            return builder.build();
        }
    }
}
