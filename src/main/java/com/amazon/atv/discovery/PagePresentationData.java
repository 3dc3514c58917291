/*
 * Holds a page's presentation data and reads it from JSON: a required version string, plus an
 * optional logo image and template id. The nested Parser accepts either a JsonNode tree or a
 * streaming JsonParser. Both entry points run inside a trace begun and ended on the
 * ServiceTypesProxy, then fill a Builder one field at a time. A field that fails with
 * JsonContractException is reported through the proxy and left unset, and the remaining fields
 * still parse. After all fields are read, version is checked, and build() turns the builder into
 * the immutable object, holding absent values as Optional.absent().
 */
package com.amazon.atv.discovery;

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
import javax.annotation.Nullable;

/**
 * This contains the presentational data for a page.
 */
public class PagePresentationData{
    
    /** semantic version numbering for this data. */
    @Nonnull
    public final String version;
    
    public final Optional<LogoImage> logoImage;
    
    /** points to a template definition. */
    public final Optional<String> templateId;
    
    /**
     * Private, so instances come only from Builder.build(). A null version throws
     * NullPointerException here.
     */
    private PagePresentationData(@Nonnull final PagePresentationData.Builder builder) {
        this.version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        this.logoImage = Optional.fromNullable(builder.logoImage);
        this.templateId = Optional.fromNullable(builder.templateId);
    }

    /**
     * Value equality over version, logoImage and templateId. The logo comparison is decided by
     * LogoImage's own equals.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PagePresentationData)) {
            return false;
        }
        final PagePresentationData that = (PagePresentationData)obj;
        return 
            Objects.equal(this.version, that.version) && 
            Objects.equal(this.logoImage, that.logoImage) && 
            Objects.equal(this.templateId, that.templateId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            version,
            logoImage,
            templateId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("version", version)
            .add("logoImage", logoImage)
            .add("templateId", templateId)
            .toString();
    }

    /**
     * Mutable holder with public fields. The parser assigns them directly and may leave any of
     * them null.
     */
    public static class Builder {
                
        public String version;
                
        public LogoImage logoImage;
                
        public String templateId;
                
        @Nonnull
        public PagePresentationData build() {
            return new PagePresentationData(this);
        }
    }
    
    /**
     * Built once per ObjectMapper. It creates a LogoImage parser from that same mapper and reuses
     * it for every logoImage field it reads.
     */
    public static class Parser extends JacksonJsonParserBase<PagePresentationData> {

        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        
        private final LogoImage.Parser mLogoImageParser;
    
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mLogoImageParser = new LogoImage.Parser(mapper);
        }
                        
        /**
         * Tree entry point. The finally block hands the trace token back to endTrace even when
         * parsing throws.
         */
        @Nonnull
        @Override
        public PagePresentationData parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object ttoken = proxy.beginTrace("PagePresentationData:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(ttoken);
            }
        }

        /**
         * Streaming entry point. The parser must already be positioned on the object's
         * START_OBJECT token, which parseInternal checks.
         */
        @Nonnull
        @Override
        public PagePresentationData parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object ttoken = proxy.beginTrace("PagePresentationData:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(ttoken);
            }
        }

       @Nonnull
       private PagePresentationData parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // Non-object input is rejected before any builder work. The loop below then visits
            // each field name of the object once.
            JsonParsingUtils.throwIfNotObject(tree, "PagePresentationData");
            final PagePresentationData.Builder builder = new PagePresentationData.Builder();
            final Iterator<String> fields = tree.fieldNames();
            while (fields.hasNext()) {
               final String fieldName = fields.next();
               final JsonNode node = tree.get(fieldName);
               try {
                   switch (fieldName) {
                        case "version":
                            // A JSON null stores null, just like a missing field. Only non-null
                            // values reach the string parser.
                            builder.version = node.isNull() ?
                                null : mStringParser.parse(node);
                            break;
                        case "logoImage":
                            builder.logoImage = node.isNull() ?
                                null : mLogoImageParser.parse(node);
                            break;
                        case "templateId":
                            builder.templateId = node.isNull() ?
                                null : mStringParser.parse(node);
                            break;
                        // Unknown field names are ignored, so payloads with extra fields still
                        // parse.
                        default:
                            break;
                   }
               } catch(JsonContractException jcException) {
                   final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                   final String message = fieldName + " failed to parse when parsing PagePresentationData so we may drop this from the response (if field was required). Will try to continue parsing.";
                   proxy.exception(jcException, message);
               }
           }
           // Runs after the loop, so it sees version as null whether it was missing, null or
           // failed to parse above.
           JsonParsingUtils.checkNotNull(builder.version, this, "version");
           return builder.build();
       }
    
       @Nonnull
       private PagePresentationData parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
           final PagePresentationData.Builder builder = new PagePresentationData.Builder();
           JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
           JsonToken jsonToken;
           // Each pass reads one token, and only FIELD_NAME tokens are handled. The loop continues
           // while the validator reports the token as still inside this object.
           while (JsonValidator.isInsideObject(jsonToken = parser.nextToken())) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    parser.nextToken(); // move to field value
                    // The value token is examined before the switch so a JSON null can be detected
                    // without calling a sub-parser. Each sub-parser receives the parser positioned
                    // on the value.
                    final JsonToken currentToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                             case "version":
                                 builder.version = currentToken != JsonToken.VALUE_NULL ?
                                     mStringParser.parse(parser) : null;
                                 break;
                             case "logoImage":
                                 builder.logoImage = currentToken != JsonToken.VALUE_NULL ?
                                     mLogoImageParser.parse(parser) : null;
                                 break;
                             case "templateId":
                                 builder.templateId = currentToken != JsonToken.VALUE_NULL ?
                                     mStringParser.parse(parser) : null;
                                 break;
                             default:
                                 // skipChildren jumps past a nested object or array, so the next
                                 // nextToken() lands on the following field. For a scalar value it
                                 // does nothing, because the value token is already current.
                                 parser.skipChildren();
                                 break;
                        }
                    } catch(JsonContractException jcException) {
                        final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                        final String message = fieldName + " failed to parse when parsing PagePresentationData so we may drop this from the response (if field was required). Will try to continue parsing.";
                        proxy.exception(jcException, message);
                    }
               }
           }
           // Applies the same required-field check as the tree path, so both kinds of input treat
           // version alike.
           JsonParsingUtils.checkNotNull(builder.version, this, "version");
           return builder.build();
       }
    }
}
