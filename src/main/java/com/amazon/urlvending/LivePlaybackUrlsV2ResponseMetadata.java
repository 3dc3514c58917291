/*
 * Wraps one optional nested assets object and reads it from JSON, handing the nested value to the
 * parser of that assets type. The outer Parser builds that nested parser once in its constructor
 * from the same ObjectMapper and reuses it for every call. Both parse paths walk the outer
 * object's keys, act only on "assets", and leave the field absent when it is missing, null, or
 * fails with JsonContractException, which is logged rather than thrown.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

public class LivePlaybackUrlsV2ResponseMetadata {

    public final Optional<LivePlaybackUrlsV2ResponseMetadataAssets> assets;

    private LivePlaybackUrlsV2ResponseMetadata(final Builder builder) {
        // A null assets reference becomes absent, so a response without the key still builds
        // successfully.
        assets = Optional.fromNullable(builder.assets);
    }

    
    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        } else if (!(obj instanceof LivePlaybackUrlsV2ResponseMetadata)) {
            return false;
        }
        LivePlaybackUrlsV2ResponseMetadata other = (LivePlaybackUrlsV2ResponseMetadata) obj;
        // Equality depends only on the nested assets value, so it relies on that type's own
        // equals.
        return Objects.equal(assets, other.assets);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(assets);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("assets", assets)
            .toString();
    }


    /**
     * Parser to help parse JSONs into a LivePlaybackUrlsV2ResponseMetadata object.
     */
    public static class Parser extends JacksonJsonParserBase<LivePlaybackUrlsV2ResponseMetadata> {
        

        /**
         * Built once per outer Parser and shared by every call, so both parse paths use the same
         * nested parser instance.
         */
        private final LivePlaybackUrlsV2ResponseMetadataAssets.Parser mLivePlaybackUrlsV2ResponseMetadataAssetsParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The nested parser receives the same ObjectMapper passed to this parser.
            mLivePlaybackUrlsV2ResponseMetadataAssetsParser = new LivePlaybackUrlsV2ResponseMetadataAssets.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public LivePlaybackUrlsV2ResponseMetadata parse(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace starts before parseInternal runs, so any work done by the nested assets
            // parser falls inside this trace's span.
            final Object traceToken = proxy.beginTrace("LivePlaybackUrlsV2ResponseMetadata:ParseTree");

            try {
                return parseInternal(input);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public LivePlaybackUrlsV2ResponseMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("LivePlaybackUrlsV2ResponseMetadata:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private LivePlaybackUrlsV2ResponseMetadata parseInternal(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            // A non-object node fails immediately, before the nested parser is ever called.
            JsonParsingUtils.throwIfNotObject(input, "LivePlaybackUrlsV2ResponseMetadata");

            final Builder builder = new Builder();

            Iterator<String> fieldIter = input.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldValue = input.get(fieldName);
                try {
                    switch (fieldName) {
                        case "assets" :
                            // A JSON null is stored as null without calling the nested parser; any
                            // other value, including a non-object, is handed to the nested parser,
                            // which decides whether it is valid.
                            builder.assets =
                                fieldValue.isNull() ?
                                    null :
                                    mLivePlaybackUrlsV2ResponseMetadataAssetsParser.parse(fieldValue);
                            break;
                        
                    }
                } catch (final JsonContractException jse) {
                    // If the nested parse throws JsonContractException, assets stays null and the
                    // outer object is still built with assets absent.
                    ServiceTypesProxy.getInstance().exception(jse,
                        fieldName + " failed to parse " +
                        "when parsing LivePlaybackUrlsV2ResponseMetadata so we may drop this from the response (if " +
                        "field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private LivePlaybackUrlsV2ResponseMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must pass a parser already on this object's START_OBJECT; a parser left
            // on the field name instead fails this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                // The loop ends at the first token JsonValidator treats as outside the object, so
                // the nested parser has to leave the stream inside or at the end of its own value
                // for this loop to continue correctly.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "assets" :
                            // Here the parser sits on the value's first token, typically
                            // START_OBJECT, which is the position the nested parse is given.
                            builder.assets =
                                valueToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mLivePlaybackUrlsV2ResponseMetadataAssetsParser.parse(parser);
                            break;
                        default:
                            // Any key other than "assets" is skipped along with its children; for
                            // example, in {"x":{"assets":1},"assets":null} the inner "assets" is
                            // never seen and the result has assets absent.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException jse) {
                    // Skips the remainder of the failed nested value when the parser is still on
                    // its opening token, so that its contents are not read as outer fields.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jse,
                        fieldName + " failed to parse " +
                        "when parsing LivePlaybackUrlsV2ResponseMetadata so we may drop this from the response (if " +
                        "field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
        
    }
    
     /**
      * Only holds the single assets reference until build() wraps it.
      */
     public static class Builder {
        public LivePlaybackUrlsV2ResponseMetadataAssets assets;

        public LivePlaybackUrlsV2ResponseMetadata build() {
            return new LivePlaybackUrlsV2ResponseMetadata(this);
        }
    }

}
