package com.amazon.atv.xrayv2;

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

/**
 * Metadata describing a limitation in X-Ray content, with a title, a status and a message.
 */
public class LimitationMetadata {
    /** 
              Limitation title for the user, to be displayed in the heading.
     */
    public final Optional<String> limitationTitle;
    /** 
              An enum value representing the status of the limit being provided. Valid enum values  are - 
             * ALMOSTBREACHED
             * NOTBREACHED
             * BREACHED
             * 
               -Enum values: {@link LimitationStatus}
     */
    public final Optional<LimitationStatus> limitationStatus;
    /** 
              User readable message explaining the limitation.
     */
    public final Optional<String> limitationMessage;

    
    /**
     * Every field is optional. fromNullable turns a null builder field into absent, so none of the
     * three public fields is ever null. An empty builder builds an object with all three absent.
     */
    private LimitationMetadata(@Nonnull Builder builder) {
        this.limitationTitle = Optional.fromNullable(builder.limitationTitle);
        this.limitationStatus = Optional.fromNullable(builder.limitationStatus);
        this.limitationMessage = Optional.fromNullable(builder.limitationMessage);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object obj) {
        // A same-reference check returns early. The instanceof test also rejects null, so
        // equals(null) returns false.
        if(obj == this) return true;
        if(!(obj instanceof LimitationMetadata)) return false;
        final LimitationMetadata other = (LimitationMetadata)obj;
        // Absent equals absent, so two objects built from empty builders are equal. The same three
        // fields feed hashCode, which keeps equals and hashCode consistent.
        return Objects.equal(this.limitationTitle, other.limitationTitle) 
                && Objects.equal(this.limitationStatus, other.limitationStatus)
                && Objects.equal(this.limitationMessage, other.limitationMessage);
    }
    
    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return Objects.hashCode(limitationTitle, limitationStatus, limitationMessage);
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString() {       
        return MoreObjects.toStringHelper(this)
                .add("limitationTitle", this.limitationTitle)
            .add("limitationStatus", this.limitationStatus)
            .add("limitationMessage", this.limitationMessage)
            .toString();
    }
    

    
    /** Builder for LimitationMetadata */
    public static class Builder {
        
        /**
         * These fields are public and unchecked; null means "not provided". build reads them when
         * it is called, so one builder can build several objects. Later edits do not change
         * objects already built, because String and the enum are immutable.
         */
        public String limitationTitle;
        public LimitationStatus limitationStatus;
        public String limitationMessage;
        
        /** Creates a new Builder */
        public Builder() { }
        
        /**
         * @return A new LimitationMetadata based on this Builder.
         */
        @Nonnull
        public LimitationMetadata build() {
            return new LimitationMetadata(this);
        }
    }
    
    /** Parser for LimitationMetadata */
    public static class Parser extends JacksonJsonParserBase<LimitationMetadata> {
        
        /**
         * Both parsers are created once per Parser and reused for every field and every call.
         */
        private final EnumParser<LimitationStatus> mLimitationStatusParser = EnumParser.newParser(LimitationStatus.class);
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        
        /**
         * @param objectMapper The provided with infrastructure.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Parses the JSON representation of a LimitationMetadata from the provided
         * {@link JsonNode}.
         *
         * @param jsonNode JsonNode to parse from.
         * @return The parsed object.
         * @throws JsonContractException Unable to parse the provided document.
         */
        @Nonnull
        @Override
        public LimitationMetadata parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace ends in finally, so it is closed whether parseInternal returns or throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("LimitationMetadata:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        /**
         * Parses the JSON representation of a LimitationMetadata from the provided
         * {@link JsonParser}.
         *
         * @param jp JsonParser that is expected to be on the first token of the object.
         * @return The parsed object.
         * @throws JsonContractException Unable to parse the provided document.
         */
        @Nonnull
        @Override
        public LimitationMetadata parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // This uses the same tracing as the tree overload, under its own label so the two
            // paths can be told apart.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("LimitationMetadata:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        /**
         * Inner method to parse a JsonNode into a LimitationMetadata object.
         *
         * @param object JsonNode to parse from.
         * @return The parsed object.
         * @throws JsonContractException Unable to parse the provided document.
         */
        @Nonnull
        private LimitationMetadata parseInternal(@Nonnull final JsonNode object) throws IOException, JsonContractException {
            // Arrays and scalars fail here, before any field is read. An empty object passes and
            // yields all fields absent.
            JsonParsingUtils.throwIfNotObject(object, "LimitationMetadata");
            final Builder builder = new LimitationMetadata.Builder();
            
            Iterator<String> fieldIterator = object.fieldNames();
            while(fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                // fieldNames yields each key once, so get finds a value for every name. A JSON
                // null arrives as a node for which isNull is true.
                final JsonNode fieldValue = object.get(fieldName);
                
                try {
                    // Names match exactly and case-sensitively, and unknown keys fall to default
                    // and are ignored. A JSON null sets the field to null, which becomes absent.
                    switch(fieldName) {
            	            case "limitationTitle":
                                builder.limitationTitle = (fieldValue.isNull()) ? null : mStringParser.parse(fieldValue);
                                break;
            	            case "limitationStatus":
                                builder.limitationStatus = (fieldValue.isNull()) ? null : mLimitationStatusParser.parse(fieldValue);
                                break;
            	            case "limitationMessage":
                                builder.limitationMessage = (fieldValue.isNull()) ? null : mStringParser.parse(fieldValue);
                                break;
                        default:
                            break;
                    }
                } catch (JsonContractException jce) {
                    // Only JsonContractException from one field is caught. That field keeps
                    // whatever it held before (null unless set earlier), and the remaining keys
                    // still parse. IOException is not caught here.
                    final String message = fieldName + " failed to parse when parsing LimitationMetadata"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, message);
                }
            }
            
            
            return builder.build();
        }

        /**
         * Inner method to parse a JsonParser into a LimitationMetadata object.
         *
         * @param jp JsonParser that is expected to be on the first token of the object.
         * @return The parsed object.
         * @throws JsonContractException Unable to parse the provided document.
         */
        @Nonnull
        private LimitationMetadata parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new LimitationMetadata.Builder();
            
            // The caller must leave the parser on START_OBJECT. Any other current token fails
            // here, before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            
            JsonToken jsonToken;
            // Each pass reads one token, and the loop ends once isInsideObject rejects it.
            while(JsonValidator.isInsideObject(jsonToken = jp.nextToken())) {              
                // Look for field names
                if (jsonToken != JsonToken.FIELD_NAME) {
                    // Anything other than a field name at this level is passed over.
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                
                // Move to the field value
                jp.nextToken();
                // The nextToken above moved onto the value, so this token decides between null and
                // a real parse.
                final JsonToken fieldValueToken = jp.getCurrentToken();
                
                try {
                    // A key repeated in the stream is parsed again, and its later value wins.
                    switch (fieldName) {
                	case "limitationTitle":
                            builder.limitationTitle = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;
                	case "limitationStatus":
                            builder.limitationStatus = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mLimitationStatusParser.parse(jp);
                            break;
                	case "limitationMessage":
                            builder.limitationMessage = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;
                        default:
                            // skipChildren consumes a whole nested object or array under an
                            // unknown key. Without it, the loop would read the nested field names
                            // as if they belonged to this object. On a scalar it does nothing.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException jce) {
                    final String message = fieldName + " failed to parse when parsing LimitationMetadata"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, message);
                }
            }
            
            
            return builder.build();
        }
    }
}
