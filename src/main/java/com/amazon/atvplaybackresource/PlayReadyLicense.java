/*
 * Holds a PlayReady license response and reads it from JSON. Three optional parts make it up: a
 * deprecated ASIN response, response metadata and an encoded license string. The Builder collects
 * nullable values, and the private constructor wraps each in a Guava Optional, so a missing or
 * JSON-null field becomes absent. The Parser accepts a tree node or a streaming parser. It hands
 * the two nested objects to their own parsers, created with the same ObjectMapper, and reads the
 * string itself. A field that breaks its contract is reported and left unset, and the remaining
 * fields are still read.
 */
package com.amazon.atvplaybackresource;

import com.amazon.atvplaybackresource.playready.AsinResponse;
import com.amazon.atvplaybackresource.playready.PlayReadyResponseMetadata;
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
 * A PlayReady license with its metadata.
 */
@SuppressWarnings("deprecation")
public class PlayReadyLicense {
    /**
     * Kept for compatibility; the class-level SuppressWarnings lets this file read and write the
     * deprecated field and builder field without warnings.
     */
    @Deprecated
    @Nonnull
    public final Optional<AsinResponse> asinResponse;
    
    @Nonnull
    public final Optional<PlayReadyResponseMetadata> metadata;
    
    @Nonnull
    public final Optional<String> encodedLicenseResponse;
    
    private PlayReadyLicense(@Nonnull final Builder builder) {
        // Each Optional is absent exactly when the builder field was null, so a null JSON value
        // and a missing key look the same to callers.
        this.asinResponse = Optional.fromNullable(builder.asinResponse);
        this.metadata = Optional.fromNullable(builder.metadata);
        this.encodedLicenseResponse = Optional.fromNullable(builder.encodedLicenseResponse);
    }
    
    /**
     * Uses the following fields for equality:
     * <ul>
     *   <li>{@link #asinResponse}</li>
     *   <li>{@link #metadata}</li>
     *   <li>{@link #encodedLicenseResponse}</li>
     * </ul>
     * 
     * @param other the object to compare for equality
     * 
     * @return is this object equal to that one?
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        
        if (!(other instanceof PlayReadyLicense)) {
            return false;
        }
        
        final PlayReadyLicense rhs = (PlayReadyLicense) other;
        // Compares all three Optionals; two absent values are equal, and present ones compare
        // their contents.
        return Objects.equal(this.asinResponse, rhs.asinResponse)
               && Objects.equal(this.metadata, rhs.metadata)
               && Objects.equal(this.encodedLicenseResponse, rhs.encodedLicenseResponse);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal licenses hash alike.
        return Objects.hashCode(this.asinResponse, this.metadata, this.encodedLicenseResponse);
    }
    
    @Override
    public String toString() {
        // Prints each Optional as Guava renders it, absent or wrapping its value.
        return MoreObjects.toStringHelper(this)
            .add("asinResponse", this.asinResponse)
            .add("metadata", this.metadata)
            .add("encodedLicenseResponse", this.encodedLicenseResponse)
            .toString();
    }
    
    /**
     * Builder class for {@link PlayReadyLicense}
     */
    public static class Builder {
    	/**
    	 * Builder fields are public and mutable; build() snapshots them into Optionals, so later
    	 * changes do not affect an object already built.
    	 */
    	@Deprecated
        public AsinResponse asinResponse;

        public PlayReadyResponseMetadata metadata;
        
        public String encodedLicenseResponse;

        /**
         * Creates an instance of {@link PlayReadyLicense}
         * @return the immutable object
         */
        @Nonnull
        public PlayReadyLicense build() {
            return new PlayReadyLicense(this);
        }
    }
    
    /**
     * Holds one parser per field type, built once in the constructor and reused across parses.
     */
    public static class Parser extends JacksonJsonParserBase<PlayReadyLicense> {
        @Nonnull
        private final AsinResponse.Parser mAsinResponseParser;
        @Nonnull
        private final PlayReadyResponseMetadata.Parser mPlayReadyResponseMetadataParser;
        @Nonnull
        private final SimpleParsers.StringParser mencodedLicenseResponseParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Nested parsers share this ObjectMapper, so the nested objects are read with the same
            // mapper settings.
            this.mAsinResponseParser = new AsinResponse.Parser(objectMapper);
            this.mPlayReadyResponseMetadataParser = new PlayReadyResponseMetadata.Parser(objectMapper);
            // The encoded license is read as a plain string by the shared string parser.
            this.mencodedLicenseResponseParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public PlayReadyLicense parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
            // Traces tree parsing under "ParseTree"; the finally block closes the trace even on
            // failure.
            final Object parentTrace = traceProxy.beginTrace("PlayReadyLicense:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                traceProxy.endTrace(parentTrace);
            }
        }

        @Override
        @Nonnull
        public PlayReadyLicense parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
            // Same tracing for the streaming path, labelled "Parse".
            final Object parentTrace = traceProxy.beginTrace("PlayReadyLicense:Parse");
            try {
                return parseInternal(parser);
            } finally {
                traceProxy.endTrace(parentTrace);
            }
        }

        @Nonnull
        private PlayReadyLicense parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object node throws immediately instead of producing an empty license.
            JsonParsingUtils.throwIfNotObject(node, "PlayReadyLicense");
            final PlayReadyLicense.Builder builder = new PlayReadyLicense.Builder();
            String name;
            JsonNode fieldValue;
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                name = fieldNames.next();
                fieldValue = node.get(name);
                try {
                    switch (name) {
                        case "asinResponse":
                            // A JSON null stores null and skips the nested parser. An object is
                            // handed to the AsinResponse parser, whose contract failures are
                            // caught below.
                            builder.asinResponse = (fieldValue.isNull() ? null : this.mAsinResponseParser.parse(fieldValue));
                            continue;
                        
                        case "metadata":
                            builder.metadata = (fieldValue.isNull() ? null : this.mPlayReadyResponseMetadataParser.parse(fieldValue));
                            continue;
                        
                        case "encodedLicenseResponse":
                            // For {"metadata": null, "encodedLicenseResponse": "abc"} this stores
                            // "abc", leaving metadata null and therefore absent after build.
                            builder.encodedLicenseResponse = (fieldValue.isNull() ? null : this.mencodedLicenseResponseParser.parse(fieldValue));
                            continue;
                        
                        // Keys outside the three names are ignored.
                        default:
                            continue;
                    }
                }
                catch (JsonContractException e) {
                    // A field that fails is left as it was and the loop continues; only
                    // JsonContractException is caught, so IO errors propagate.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing PlayReadyLicense so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private PlayReadyLicense parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final PlayReadyLicense.Builder builder = new PlayReadyLicense.Builder();
            // The caller must have positioned the parser on the object's start token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            String name;
            JsonToken fieldToken;
            JsonToken token;
            while (true) {
                token = parser.nextToken();
                // Stops once the validator says the token is no longer within this object.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                name = parser.getCurrentName();
                // Advances from the field name to its value, which the nested parser then starts
                // from.
                parser.nextToken();
                fieldToken = parser.getCurrentToken();
                try {
                    switch (name) {
                        case "asinResponse":
                            builder.asinResponse = ((fieldToken == JsonToken.VALUE_NULL) ? null : this.mAsinResponseParser.parse(parser));
                            continue;
                        case "metadata":
                            // The metadata parser is handed the parser positioned on the value,
                            // and the loop resumes with the next token after it.
                            builder.metadata = ((fieldToken == JsonToken.VALUE_NULL) ? null : this.mPlayReadyResponseMetadataParser.parse(parser));
                            continue;
                        case "encodedLicenseResponse":
                            builder.encodedLicenseResponse = ((fieldToken == JsonToken.VALUE_NULL) ? null : this.mencodedLicenseResponseParser.parse(parser));
                            continue;
                    }
                    // Unknown keys reach here. For {"extra": {"a": 1}} skipChildren consumes the
                    // whole nested object so the loop resumes at the next field; scalar values
                    // need no skipping.
                    parser.skipChildren();
                }
                catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing PlayReadyLicense so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns the license built from whatever fields were read once the loop left the
            // object.
            return builder.build();
        }
        
    }
}
