/*
 * Holds one subtitle option read from JSON as ten optional strings, and builds it from either a
 * Jackson tree node or a streaming parser. Both Parser paths fill a mutable Builder one field at a
 * time, then Builder.build hands it to the private constructor, which wraps every value in
 * Optional. As a result, absent keys, JSON nulls and values that failed to parse all come out as
 * Optional.absent(). Each public parse wraps its parseInternal in a trace begun and ended through
 * ServiceTypesProxy. A bad field is reported and skipped rather than failing the whole object, and
 * no field is required.
 */
package com.amazon.atvplaybackresource;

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

/**
 * Immutable once built: every field is final and holds an Optional of an immutable String.
 */
public class SubtitleUrlLanguageOption {

    
    /**
     * Each field is present only when its JSON key carried a non-null value that the string parser
     * accepted.
     */
    public final Optional<String> index;

    
    public final Optional<String> displayName;

    
    public final Optional<String> format;

    
    public final Optional<String> languageCode;

    
    public final Optional<String> videoMaterialType;

    
    public final Optional<String> trackGroupId;

    
    public final Optional<String> type;

    
    public final Optional<String> url;

    
    public final Optional<String> timedTextTrackId;

    
    public final Optional<String> subtype;

    /**
     * Reads each builder value once; since Optional.fromNullable maps null to absent, a Builder
     * with nothing set yields an instance whose ten fields are all absent.
     */
    private SubtitleUrlLanguageOption(Builder builder) {
        this.index = Optional.fromNullable(builder.index);
        this.displayName = Optional.fromNullable(builder.displayName);
        this.format = Optional.fromNullable(builder.format);
        this.languageCode = Optional.fromNullable(builder.languageCode);
        this.videoMaterialType = Optional.fromNullable(builder.videoMaterialType);
        this.trackGroupId = Optional.fromNullable(builder.trackGroupId);
        this.type = Optional.fromNullable(builder.type);
        this.url = Optional.fromNullable(builder.url);
        this.timedTextTrackId = Optional.fromNullable(builder.timedTextTrackId);
        this.subtype = Optional.fromNullable(builder.subtype);
    }

    

    /**
     * Compares all ten fields by Optional content, so two options parsed from the same JSON values
     * are equal even when they are separate instances.
     */
    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        if (!(obj instanceof SubtitleUrlLanguageOption)) {
            return false;
        }
        SubtitleUrlLanguageOption other = (SubtitleUrlLanguageOption)obj;
        return
                Objects.equal(index, other.index)
                        && Objects.equal(displayName, other.displayName)
                        && Objects.equal(format, other.format)
                        && Objects.equal(languageCode, other.languageCode)
                        && Objects.equal(videoMaterialType, other.videoMaterialType)
                        && Objects.equal(trackGroupId, other.trackGroupId)
                        && Objects.equal(type, other.type)
                        && Objects.equal(url, other.url)
                        && Objects.equal(timedTextTrackId, other.timedTextTrackId)
                        && Objects.equal(subtype, other.subtype);
    }

    /**
     * Hashes the same ten fields that equals compares, so equal instances always produce the same
     * hash.
     */
    @Override
    public int hashCode() {
        return
                  Objects.hashCode(
                        index,
                        displayName,
                        format,
                        languageCode,
                        videoMaterialType,
                        trackGroupId,
                        type,
                        url,
                        timedTextTrackId,
                        subtype);
    }

    @Override
    public String toString() {
        // Lists every field, including absent ones, which Guava prints as Optional.absent().
        return MoreObjects.toStringHelper(this)
                        .add("index", index)
                        .add("displayName", displayName)
                        .add("format", format)
                        .add("languageCode", languageCode)
                        .add("videoMaterialType", videoMaterialType)
                        .add("trackGroupId", trackGroupId)
                        .add("type", type)
                        .add("url", url)
                        .add("timedTextTrackId", timedTextTrackId)
                        .add("subtype", subtype)
                        .toString();
    }

    

    /**
     * Each parse call creates its own Builder, so no result state carries over from one call to
     * the next; the only instance state is the string parser references.
     */
    public static class Parser extends JacksonJsonParserBase<SubtitleUrlLanguageOption> {

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * All five parser fields point at the same StringParser.INSTANCE, so every field here is
         * parsed the same way whichever name it is read through.
         */
        private final SimpleParsers.StringParser stringParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser subtitleDisplayNameParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser subtitleLanguageCodeParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser videoMaterialTypeInternalParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser urlParser = SimpleParsers.StringParser.INSTANCE;


	

        /**
         * Tree entry point; the finally block ends the trace even when parsing throws, so each
         * beginTrace is always paired with an endTrace.
         */
        @Nonnull
        @Override
        public SubtitleUrlLanguageOption parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException  {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object token = serviceTypes.beginTrace("SubtitleUrlLanguageOption:ParseTree");
            try {
                return parseInternal(jsonNode);
            }
            finally {
                serviceTypes.endTrace(token);
            }
        }

        /**
         * Streaming entry point, traced under its own label so it can be told apart from the tree
         * path.
         */
        @Nonnull
        @Override
        public SubtitleUrlLanguageOption parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object token = serviceTypes.beginTrace("SubtitleUrlLanguageOption:Parse");
            try {
                return parseInternal(jsonParser);
            }
            finally {
                serviceTypes.endTrace(token);
            }
        }

	

        /**
         * Rejects a non-object node before any field is read, then visits each key once; a key
         * that matches no case falls out of the switch and is ignored.
         */
        @Nonnull
        private SubtitleUrlLanguageOption parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "SubtitleUrlLanguageOption");
            SubtitleUrlLanguageOption.Builder subtitleUrlLanguageOptionBuilder = new Builder();

            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
                
            for (final Iterator<String> jsonNodeFieldNames = jsonNode.fieldNames(); jsonNodeFieldNames.hasNext();) {
                final String fieldName = jsonNodeFieldNames.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);

                try {
                    switch(fieldName) { 
                        case "index": 
                            // A JSON null is stored as null instead of being passed to the string
                            // parser, so it becomes absent at build time.
                            subtitleUrlLanguageOptionBuilder.index = fieldValue.isNull() ? null : this.stringParser.parse(fieldValue);
                            break;
                        case "displayName": 
                            subtitleUrlLanguageOptionBuilder.displayName = fieldValue.isNull() ? null : this.subtitleDisplayNameParser.parse(fieldValue);
                            break;
                        case "format": 
                            subtitleUrlLanguageOptionBuilder.format = fieldValue.isNull() ? null : this.stringParser.parse(fieldValue);
                            break;
                        case "languageCode": 
                            subtitleUrlLanguageOptionBuilder.languageCode = fieldValue.isNull() ? null : this.subtitleLanguageCodeParser.parse(fieldValue);
                            break;
                        case "videoMaterialType": 
                            subtitleUrlLanguageOptionBuilder.videoMaterialType = fieldValue.isNull() ? null : this.videoMaterialTypeInternalParser.parse(fieldValue);
                            break;
                        case "trackGroupId": 
                            subtitleUrlLanguageOptionBuilder.trackGroupId = fieldValue.isNull() ? null : this.stringParser.parse(fieldValue);
                            break;
                        case "type": 
                            subtitleUrlLanguageOptionBuilder.type = fieldValue.isNull() ? null : this.stringParser.parse(fieldValue);
                            break;
                        case "url": 
                            subtitleUrlLanguageOptionBuilder.url = fieldValue.isNull() ? null : this.urlParser.parse(fieldValue);
                            break;
                        case "timedTextTrackId": 
                            subtitleUrlLanguageOptionBuilder.timedTextTrackId = fieldValue.isNull() ? null : this.stringParser.parse(fieldValue);
                            break;
                        case "subtype": 
                            subtitleUrlLanguageOptionBuilder.subtype = fieldValue.isNull() ? null : this.stringParser.parse(fieldValue);
                            break;
                    }
                }
                catch(JsonContractException e) {
                    // Only JsonContractException is caught: the failing builder field keeps its
                    // earlier value (null unless set before) and the remaining keys are still
                    // parsed. An IOException is not caught and ends the parse.
                    serviceTypes.exception(e,
                        fieldName +
                        " failed to parse when parsing SubtitleUrlLanguageOption so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No required-field check comes before build, since every field of this type is
            // optional.
            return subtitleUrlLanguageOptionBuilder.build();
        }

        /**
         * Expects the parser to be positioned on START_OBJECT already. Each loop step reads one
         * token, and the loop stops once isInsideObject reports that the object has closed.
         */
        @Nonnull
        private SubtitleUrlLanguageOption parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            SubtitleUrlLanguageOption.Builder subtitleUrlLanguageOptionBuilder = new Builder();
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while(JsonValidator.isInsideObject(jsonParser.nextToken())) {
                // Only a FIELD_NAME token starts a field; any other token is passed over.
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                
                final String fieldName = jsonParser.getCurrentName();
                // Moves from the name onto its value, so each case's parser starts on the value
                // token itself.
                jsonParser.nextToken();
                final JsonToken fieldValueToken = jsonParser.getCurrentToken();
                try {
                    // If a key repeats, the later value overwrites the earlier one in the builder.
                    switch(fieldName) { 
                        case "index": 
                            // The null test uses the token type, so a JSON null is never handed to
                            // the string parser.
                            subtitleUrlLanguageOptionBuilder.index = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.stringParser.parse(jsonParser);
                            break;
                        case "displayName": 
                            subtitleUrlLanguageOptionBuilder.displayName = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.subtitleDisplayNameParser.parse(jsonParser);
                            break;
                        case "format": 
                            subtitleUrlLanguageOptionBuilder.format = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.stringParser.parse(jsonParser);
                            break;
                        case "languageCode": 
                            subtitleUrlLanguageOptionBuilder.languageCode = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.subtitleLanguageCodeParser.parse(jsonParser);
                            break;
                        case "videoMaterialType": 
                            subtitleUrlLanguageOptionBuilder.videoMaterialType = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.videoMaterialTypeInternalParser.parse(jsonParser);
                            break;
                        case "trackGroupId": 
                            subtitleUrlLanguageOptionBuilder.trackGroupId = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.stringParser.parse(jsonParser);
                            break;
                        case "type": 
                            subtitleUrlLanguageOptionBuilder.type = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.stringParser.parse(jsonParser);
                            break;
                        case "url": 
                            subtitleUrlLanguageOptionBuilder.url = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.urlParser.parse(jsonParser);
                            break;
                        case "timedTextTrackId": 
                            subtitleUrlLanguageOptionBuilder.timedTextTrackId = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.stringParser.parse(jsonParser);
                            break;
                        case "subtype": 
                            subtitleUrlLanguageOptionBuilder.subtype = (fieldValueToken == JsonToken.VALUE_NULL) ? null : this.stringParser.parse(jsonParser);
                            break;
                        // Skips the value of an unknown key. skipChildren consumes an entire
                        // nested object or array, so its inner field names are not read as fields
                        // of this object; on a scalar value it does nothing.
                        default: 
                            jsonParser.skipChildren();
                    }
                }
                catch(JsonContractException e) {
                    // Same recovery as the tree path: report the field, leave it unset and
                    // continue with the next token.
                    serviceTypes.exception(e,
                        fieldName +
                        " failed to parse when parsing SubtitleUrlLanguageOption so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return subtitleUrlLanguageOptionBuilder.build();
        }
    }

    /**
     * Public mutable fields with no checks, where null means unset. Calling build again yields a
     * separate instance, and later edits to the builder do not reach instances already built,
     * because the constructor copies each value into a new Optional.
     */
    public static class Builder {
        public String index;
        public String displayName;
        public String format;
        public String languageCode;
        public String videoMaterialType;
        public String trackGroupId;
        public String type;
        public String url;
        public String timedTextTrackId;
        public String subtype;

        
        public SubtitleUrlLanguageOption build() {
            return
                new SubtitleUrlLanguageOption(
                this );
        }
    }
}
