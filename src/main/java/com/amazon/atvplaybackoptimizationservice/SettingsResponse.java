/*
 * Holds the settings reply: an optional callback, settings id, format version, caching block and
 * binary playback-settings blob, and reads it from JSON. Callers set the public Builder fields and
 * call build, which wraps each field in an Optional. Parser has two entry points, one over a
 * parsed JsonNode tree and one over a streaming JsonParser. Each opens a ServiceTypesProxy trace,
 * fills one Builder field at a time, and hands nested objects to the Callback and Caching parsers
 * and scalars to the shared string and blob parsers. A field that breaks its JSON contract is
 * reported and left unset, and parsing carries on with the rest.
 */
package com.amazon.atvplaybackoptimizationservice;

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
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SettingsResponse {
    /**
     * Never null: the constructor turns a null builder field into Optional.absent, so a missing
     * key and an explicit JSON null end up identical here.
     */
    @Nonnull
    public final Optional<Callback> callback;
    
    @Nonnull
    public final Optional<String> settingsId;
    
    @Nonnull
    public final Optional<String> formatVersion;
    
    @Nonnull
    public final Optional<Caching> caching;
    
    /**
     * ByteBuffer equality and hash depend on the bytes between position and limit, so moving this
     * buffer's position after build changes equals and hashCode of the whole response.
     */
    @Nonnull
    public final Optional<ByteBuffer> playbackSettings;

    
    /**
     * use {@link Builder} for instance creation.
     */
    private SettingsResponse(@Nonnull final Builder builder) {
        this.callback = Optional.fromNullable(builder.callback);
        this.settingsId = Optional.fromNullable(builder.settingsId);
        this.formatVersion = Optional.fromNullable(builder.formatVersion);
        this.caching = Optional.fromNullable(builder.caching);
        this.playbackSettings = Optional.fromNullable(builder.playbackSettings);
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        
        if (!(other instanceof SettingsResponse)) {
            return false;
        }
        
        final SettingsResponse o = (SettingsResponse) other;
        // Compares all five Optionals by content, so two responses built from equal builder values
        // are equal even when they are distinct instances.
        return Objects.equal(callback, o.callback) &&
				Objects.equal(settingsId, o.settingsId) &&
				Objects.equal(formatVersion, o.formatVersion) &&
				Objects.equal(caching, o.caching) &&
				Objects.equal(playbackSettings, o.playbackSettings);

    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(callback, settingsId, formatVersion, caching, playbackSettings);
    }
    
    /**
     * returns a string representation of this object.
     */
    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
				.add("callback", callback)
				.add("settingsId", settingsId)
				.add("formatVersion", formatVersion)
				.add("caching", caching)
				.add("playbackSettings", playbackSettings)
                .toString();
    }
    
    
    /**
     * Builder for {@link SettingsResponse}.
     */
    public static class Builder {
        /**
         * Builder fields are public and mutable, and build reads them at call time, so one builder
         * can produce several responses, each reflecting the fields set at that moment.
         */
        @Nullable
        public Callback callback;
        
        @Nullable
        public String settingsId;
        
        @Nullable
        public String formatVersion;
        
        @Nullable
        public Caching caching;
        
        @Nullable
        public ByteBuffer playbackSettings;
        
        /**
         * @return a new {@link SettingsResponse} object built off the fields in this
         * builder.
         */
        @Nonnull
        public SettingsResponse build() {
            return new SettingsResponse(this);
        }
    }
    
    /**
     * A JSON parser for {@link SettingsResponse} instances.
     */
    public static class Parser extends com.amazon.avod.util.json.JacksonJsonParserBase<SettingsResponse> {
        /**
         * Nested parsers are created once per Parser and reused for every field of every parse;
         * the blob and string parsers are shared singleton instances.
         */
        private final Callback.Parser mCallbackParser;
                
        private final SimpleParsers.BlobParser mblobTargetParser;
		private final Caching.Parser mCachingParser;
		private final SimpleParsers.StringParser mstringTargetParser;
		
        
        /**
         * Constructs a new {@link Parser}.
         * @param objectMapper the mapper used for parsing.
         */
        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
                        
            mCallbackParser = new Callback.Parser(objectMapper);
            
            mblobTargetParser = SimpleParsers.BlobParser.INSTANCE;
			mCachingParser = new Caching.Parser(objectMapper);
			mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        @Override
        @Nonnull
        public SettingsResponse parse(@Nonnull JsonNode jsonValue) 
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object slotToken = serviceTypesProxy.beginTrace(
                "SettingsResponse:ParseTree");
            
            // The trace is closed in finally, so it ends whether parseInternal returns or throws.
            try {
                return parseInternal(jsonValue);
            } finally {
                serviceTypesProxy.endTrace(slotToken);
            }
        }
        
        @Override
        @Nonnull
        public SettingsResponse parse(@Nonnull JsonParser parser) 
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object slotToken = serviceTypesProxy.beginTrace(
                "SettingsResponse:Parse");
            
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(slotToken);
            }
        }
        
        
        @SuppressWarnings("unused")
        @Nonnull
        private SettingsResponse parseInternal(@Nonnull JsonNode jsonValue) 
                    throws IOException, JsonContractException {
            // Non-object input is rejected by a throw before any builder field is touched, so no
            // partial response is returned for it.
            JsonParsingUtils.throwIfNotObject(jsonValue, "SettingsResponse");
            
            final Builder builder = new Builder();
        
            // Visits keys in the node's own order; keys the switch does not match are ignored, and
            // since the tree is already built nothing needs skipping.
            final Iterator<String> fieldIterator = jsonValue.fieldNames();
            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode value = jsonValue.get(fieldName);
                try {
                    switch (fieldName) {
                        case "callback":
                            // JSON null is checked before delegating, so the nested parser never
                            // receives a null node and the field ends up absent.
                            builder.callback = (value.isNull()) ?
                                    null : mCallbackParser.parse(value);
                            break;
                        case "settingsId":
                            builder.settingsId = (value.isNull()) ?
                                    null : mstringTargetParser.parse(value);
                            break;
						case "formatVersion":
							builder.formatVersion = (value.isNull()) ?
								null : mstringTargetParser.parse(value);
							break;						
                        case "caching":
                            builder.caching = (value.isNull()) ?
                                    null : mCachingParser.parse(value);
                            break;
						case "playbackSettings":
							builder.playbackSettings = (value.isNull()) ?
								null : mblobTargetParser.parse(value);
							break;						
                    }
                        
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is caught; the failing field keeps its earlier
                    // builder value, null unless already set, and the loop moves on to the next
                    // key, while IOException still propagates to the caller.
                    final ServiceTypesProxy serviceTypesProxy = 
                        ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse " + 
                        "when parsing SettingsResponse so we may drop this from the " +
                        "response (if field was required). Will try to continue parsing.");
                }
            }
        
            // Returns even when no key matched or every field failed, giving a response whose five
            // fields are all absent.
            return builder.build();
        }
        
        @SuppressWarnings("unused")
        @Nonnull
        private SettingsResponse parseInternal(@Nonnull JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            
            // The parser must be positioned at the START_OBJECT of this object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), 
                parser);
            
            // Steps off START_OBJECT onto the first field name, or straight onto END_OBJECT for an
            // empty object such as {}.
            JsonToken token = parser.nextToken();
            
            // Loops while JsonValidator.isInsideObject accepts the current token; any token that
            // is not a field name is stepped over without being parsed.
            while (JsonValidator.isInsideObject(token)) {
                if (token != JsonToken.FIELD_NAME) {
                    token = parser.nextToken();
                    continue;
                }
                
                final String fieldName = parser.getCurrentName();
                
                // Move to field value
                token = parser.nextToken();
                // This is the token nextToken just returned; each nested parser is handed the
                // parser sitting on the first token of the value, for example START_OBJECT for
                // callback or caching.
                final JsonToken fieldToken = parser.getCurrentToken();
                
                try {
                    switch (fieldName) {
                        case "callback":
                            builder.callback = 
                                (fieldToken == JsonToken.VALUE_NULL) ? 
                                    null : mCallbackParser.parse(parser);
                        break;
                        case "settingsId":
                            builder.settingsId = 
                                (fieldToken == JsonToken.VALUE_NULL) ? 
                                    null : mstringTargetParser.parse(parser);
                        break;
						case "formatVersion":
							builder.formatVersion = 
								(fieldToken == JsonToken.VALUE_NULL) ? 
									null : mstringTargetParser.parse(parser);
							break;						
                        case "caching":
                            builder.caching = 
                                (fieldToken == JsonToken.VALUE_NULL) ? 
                                    null : mCachingParser.parse(parser);
                        break;
						case "playbackSettings":
							builder.playbackSettings = 
								(fieldToken == JsonToken.VALUE_NULL) ? 
									null : mblobTargetParser.parse(parser);
							break;						
                        default:
                            /*
                             * This field is of no interest to us so consume all its 
                             * tokens and bring the parser back to a position where
                             * we can look for our next field.
                             */
                            parser.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // skipChildren moves only when the parser sits on START_OBJECT or START_ARRAY,
                    // jumping to the matching end token; on a scalar it stays where it is.
                    parser.skipChildren();
                    final ServiceTypesProxy serviceTypesProxy = 
                        ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse " + 
                        "when parsing SettingsResponse so we may drop this from the " + 
                        "response (if field was required). Will try to continue parsing.");
                }

                // Steps past the value's last token; each branch must leave the parser on that
                // last token (END_OBJECT for a nested object, the scalar itself otherwise), or the
                // next field name would be misread.
                token = parser.nextToken();
            }
            
            // With a repeated key the later successful value wins, while a later value that fails
            // its contract leaves the earlier one in place.
            return builder.build();
        }

    }
}
