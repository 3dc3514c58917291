/*
 * Holds a response made of a list of SyeCdn entries, a start time string, a duration and two
 * optional long values, and parses it from a Jackson tree node or a streaming parser. Parsing
 * fills a Builder one field at a time, and a value that fails to parse is reported and skipped.
 * After all keys are read, the three required fields listOfCdns, startTime and duration are
 * checked before build. The private constructor checks them again with Preconditions and wraps the
 * two optional longs in Optional. Each public parse brackets its parseInternal in a
 * ServiceTypesProxy trace.
 */
package com.amazon.atvplaybackresource;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SyeUrlResponse {

    
    public final ImmutableList<SyeCdn> listOfCdns;

    
    /**
     * Kept as the raw string, because iso8601TimestampParser is the plain StringParser and checks
     * no date format.
     */
    public final String startTime;

    
    /**
     * Absent when the key is missing, null or failed to parse; the same holds for
     * maxResolutionHeight.
     */
    public final Optional<Long> maxBitrateBps;

    
    public final Long duration;

    
    public final Optional<Long> maxResolutionHeight;

    /**
     * A required field left null makes Preconditions throw NullPointerException with the named
     * message, so a Builder without duration fails at build; null optional longs become absent.
     */
    private SyeUrlResponse(Builder builder) {
        this.listOfCdns = Preconditions.checkNotNull(builder.listOfCdns, "Unexpected null field: listOfCdns");
        this.startTime = Preconditions.checkNotNull(builder.startTime, "Unexpected null field: startTime");
        this.maxBitrateBps = Optional.fromNullable(builder.maxBitrateBps);
        this.duration = Preconditions.checkNotNull(builder.duration, "Unexpected null field: duration");
        this.maxResolutionHeight = Optional.fromNullable(builder.maxResolutionHeight);
    }

    

    /**
     * Compares all five fields; listOfCdns is compared by list equality, element by element in
     * order.
     */
    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        if (!(obj instanceof SyeUrlResponse)) {
            return false;
        }
        SyeUrlResponse other = (SyeUrlResponse)obj;
        return
                Objects.equal(listOfCdns, other.listOfCdns)
                        && Objects.equal(startTime, other.startTime)
                        && Objects.equal(maxBitrateBps, other.maxBitrateBps)
                        && Objects.equal(duration, other.duration)
                        && Objects.equal(maxResolutionHeight, other.maxResolutionHeight);
    }

    /**
     * Hashes the same five fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return
                  Objects.hashCode(
                        listOfCdns,
                        startTime,
                        maxBitrateBps,
                        duration,
                        maxResolutionHeight);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                        .add("listOfCdns", listOfCdns)
                        .add("startTime", startTime)
                        .add("maxBitrateBps", maxBitrateBps)
                        .add("duration", duration)
                        .add("maxResolutionHeight", maxResolutionHeight)
                        .toString();
    }

    

    public static class Parser extends JacksonJsonParserBase<SyeUrlResponse> {

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The list parser wraps a SyeCdn.Parser that shares this ObjectMapper, so each array
            // element is parsed as a SyeCdn.
            this.listOfCdnsParser = ListParser.newParser( new SyeCdn.Parser(objectMapper) );
            this.iso8601TimestampParser = SimpleParsers.StringParser.INSTANCE;
            this.longParser = SimpleParsers.LongParser.INSTANCE;
        }

        /**
         * Declared below the constructor but assigned inside it, so all three are set before any
         * parse call can run.
         */
        private final ListParser<SyeCdn> listOfCdnsParser;
        private final SimpleParsers.StringParser iso8601TimestampParser;
        private final SimpleParsers.LongParser longParser;


	

        /**
         * Tree entry point; the finally block keeps beginTrace and endTrace paired even when
         * parsing or a required-field check throws.
         */
        @Nonnull
        @Override
        public SyeUrlResponse parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException  {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object token = serviceTypes.beginTrace("SyeUrlResponse:ParseTree");
            try {
                return parseInternal(jsonNode);
            }
            finally {
                serviceTypes.endTrace(token);
            }
        }

        /**
         * Streaming entry point, traced under a separate label from the tree path.
         */
        @Nonnull
        @Override
        public SyeUrlResponse parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object token = serviceTypes.beginTrace("SyeUrlResponse:Parse");
            try {
                return parseInternal(jsonParser);
            }
            finally {
                serviceTypes.endTrace(token);
            }
        }

	

        @Nonnull
        private SyeUrlResponse parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read; keys that match no case below
            // are ignored.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SyeUrlResponse");
            SyeUrlResponse.Builder syeUrlResponseBuilder = new Builder();

            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
                
            for (final Iterator<String> jsonNodeFieldNames = jsonNode.fieldNames(); jsonNodeFieldNames.hasNext();) {
                final String fieldName = jsonNodeFieldNames.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);

                try {
                    switch(fieldName) { 
                        case "listOfCdns": 
                            // A JSON null is stored as null, which the required-field checks after
                            // the loop will flag.
                            syeUrlResponseBuilder.listOfCdns = fieldValue.isNull() ? null : this.listOfCdnsParser.parse(fieldValue);
                            break;
                        case "startTime": 
                            syeUrlResponseBuilder.startTime = fieldValue.isNull() ? null : this.iso8601TimestampParser.parse(fieldValue);
                            break;
                        case "maxBitrateBps": 
                            // All three long fields share one LongParser.
                            syeUrlResponseBuilder.maxBitrateBps = fieldValue.isNull() ? null : this.longParser.parse(fieldValue);
                            break;
                        case "duration": 
                            syeUrlResponseBuilder.duration = fieldValue.isNull() ? null : this.longParser.parse(fieldValue);
                            break;
                        case "maxResolutionHeight": 
                            syeUrlResponseBuilder.maxResolutionHeight = fieldValue.isNull() ? null : this.longParser.parse(fieldValue);
                            break;
                    }
                }
                catch(JsonContractException e) {
                    // A required field that fails here is left null, so the failure resurfaces in
                    // the checks after the loop instead of here.
                    serviceTypes.exception(e,
                        fieldName +
                        " failed to parse when parsing SyeUrlResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs only after every key has been seen, because fields may arrive in any order. A
            // required field that was missing, null or failed to parse is flagged here, e.g.
            // {"listOfCdns":[],"startTime":"x"} has no duration and is flagged by the duration
            // check.
            JsonParsingUtils.checkNotNull(syeUrlResponseBuilder.listOfCdns, this, "listOfCdns");
            JsonParsingUtils.checkNotNull(syeUrlResponseBuilder.startTime, this, "startTime");
            JsonParsingUtils.checkNotNull(syeUrlResponseBuilder.duration, this, "duration");

            return syeUrlResponseBuilder.build();
        }

        @Nonnull
        private SyeUrlResponse parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            SyeUrlResponse.Builder syeUrlResponseBuilder = new Builder();
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();

            // Requires the parser to be positioned on START_OBJECT; the loop then ends when
            // isInsideObject reports that the object has closed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while(JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                
                final String fieldName = jsonParser.getCurrentName();
                // Steps from the field name onto its value token, which both the null test and the
                // field parsers read.
                jsonParser.nextToken();
                final JsonToken fieldValueToken = jsonParser.getCurrentToken();
                try {
                    switch(fieldName) { 
                        case "listOfCdns": 
                            // A repeated key overwrites the earlier value in the builder.
                            syeUrlResponseBuilder.listOfCdns = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.listOfCdnsParser.parse(jsonParser);
                            break;
                        case "startTime": 
                            syeUrlResponseBuilder.startTime = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.iso8601TimestampParser.parse(jsonParser);
                            break;
                        case "maxBitrateBps": 
                            syeUrlResponseBuilder.maxBitrateBps = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.longParser.parse(jsonParser);
                            break;
                        case "duration": 
                            syeUrlResponseBuilder.duration = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.longParser.parse(jsonParser);
                            break;
                        case "maxResolutionHeight": 
                            syeUrlResponseBuilder.maxResolutionHeight = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.longParser.parse(jsonParser);
                            break;
                        default: 
                            // Skips an unknown key's value, consuming any nested object or array
                            // whole so that its inner names are not mistaken for this object's
                            // fields.
                            jsonParser.skipChildren();
                    }
                }
                catch(JsonContractException e) {
                    serviceTypes.exception(e,
                        fieldName +
                        " failed to parse when parsing SyeUrlResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-field checks as the tree path, made after the whole object has been
            // consumed.
            JsonParsingUtils.checkNotNull(syeUrlResponseBuilder.listOfCdns, this, "listOfCdns");
            JsonParsingUtils.checkNotNull(syeUrlResponseBuilder.startTime, this, "startTime");
            JsonParsingUtils.checkNotNull(syeUrlResponseBuilder.duration, this, "duration");

            return syeUrlResponseBuilder.build();
        }
    }

    /**
     * Public mutable fields with no checks; a null field means unset.
     */
    public static class Builder {
        public ImmutableList<SyeCdn> listOfCdns;
        public String startTime;
        public Long maxBitrateBps;
        public Long duration;
        public Long maxResolutionHeight;

        
        /**
         * Throws NullPointerException if listOfCdns, startTime or duration is still null.
         */
        public SyeUrlResponse build() {
            return
                new SyeUrlResponse(
                this );
        }
    }
}
