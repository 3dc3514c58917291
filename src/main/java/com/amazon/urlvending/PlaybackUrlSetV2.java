/*
 * Holds a URL set's id, a string-keyed map of Failover entries and a UrlsV2 value, each optional,
 * parsed from a JSON object. The nested Parser hands the id to a string parser, the map to a
 * MapParser pairing string keys with Failover.Parser, and urls to UrlsV2.Parser; its tree and
 * streaming routes both fill a Builder whose build wraps each field in an Optional. A field that
 * is missing, null or fails with JsonContractException becomes absent and is reported to
 * ServiceTypesProxy, while parsing continues with the next key.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PlaybackUrlSetV2 {
    /**
     * A null builder field becomes Optional.absent; the failover map and urls are kept by
     * reference.
     */
    private PlaybackUrlSetV2(@Nonnull final Builder builder) {
        this.urlSetId = Optional.fromNullable(builder.urlSetId);
        this.failover = Optional.fromNullable(builder.failover);
        this.urls = Optional.fromNullable(builder.urls);
    }

    /**
     * Equality is over the three Optionals, so an empty failover map is present and differs from
     * an absent one.
     */
    @Override
    public boolean equals( final Object obj ) {
        if ( obj == this ) {
            return true;
        }

        if ( !( obj instanceof PlaybackUrlSetV2 ) ) {
            return false;
        }

        final PlaybackUrlSetV2 other = ( PlaybackUrlSetV2 ) obj;

        return Objects.equal( this.urlSetId, other.urlSetId )
            && Objects.equal( this.failover, other.failover )
            && Objects.equal( this.urls, other.urls );
    }

    /**
     * Uses the same three fields as equals, so equal instances hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode( this.urlSetId,
                                 this.failover,
                                 this.urls );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper( this )
                          .add( "urlSetId", this.urlSetId )
                          .add( "failover", this.failover )
                          .add( "urls", this.urls )
                          .toString();
    }

    /**
     * Parser for {@link PlaybackUrlSetV2}. Handles instantiation of {@link PlaybackUrlSetV2} instances.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackUrlSetV2> {
        private final UrlsV2.Parser mUrlsV2Parser;
        private final MapParser<String, Failover> mFailoverMapParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Constructs a new {@link Parser} for parsing {@link PlaybackUrlSetV2}.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mUrlsV2Parser = new UrlsV2.Parser(objectMapper);
            // Failover values are parsed by a Failover.Parser on the same ObjectMapper, and map
            // keys by the shared string parser.
            this.mFailoverMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new Failover.Parser(objectMapper));
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public PlaybackUrlSetV2 parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The trace token is closed in finally, so the ParseTree trace ends even if parsing
            // throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object object = proxy.beginTrace("PlaybackUrlSetV2:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(object);
            }
        }

        @Override
        @Nonnull
        public PlaybackUrlSetV2 parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object object = proxy.beginTrace("PlaybackUrlSetV2:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(object);
            }
        }

        @Nonnull
        private PlaybackUrlSetV2 parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Only a JSON object gets past this check; any other node type fails before the
            // builder is made.
            JsonParsingUtils.throwIfNotObject(node, "PlaybackUrlSetV2");
            final Builder builder = new Builder();

            for (final Iterator<String> iterator = node.fieldNames(); iterator.hasNext();) {
                final String fieldName = iterator.next();
                final JsonNode jsonNode = node.get(fieldName);

                // A JsonContractException loses only its own field: if the failover value makes
                // the map parser throw while urlSetId is "a", the result keeps urlSetId "a" with
                // failover absent. IOException propagates.
                try {
                    switch (fieldName) {
                        case "urlSetId":
                            builder.urlSetId = jsonNode.isNull() ? null : this.mStringParser.parse(jsonNode);
                            break;
                        case "failover":
                            builder.failover =
                                jsonNode.isNull() ? null : this.mFailoverMapParser.parse(jsonNode);
                            break;
                        case "urls":
                            builder.urls = jsonNode.isNull() ? null : this.mUrlsV2Parser.parse(jsonNode);
                            break;
                        // Unknown keys are ignored; a tree needs no cursor movement to pass over
                        // them.
                        default:
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PlaybackUrlSetV2 so we may drop this from the response (if field was required). Will try to "
                                                                   + "continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private PlaybackUrlSetV2 parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already be on START_OBJECT; callers advance to it before calling
            // parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves onto the value, so the sub-parser starts at its first token and
                    // VALUE_NULL can be detected.
                    jsonParser.nextToken();
                    final JsonToken fieldValue = jsonParser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "urlSetId":
                                // A repeated key overwrites the earlier value, so the last one
                                // wins.
                                builder.urlSetId = fieldValue == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                                break;
                            case "failover":
                                builder.failover =
                                    fieldValue == JsonToken.VALUE_NULL ? null : this.mFailoverMapParser.parse(jsonParser);
                                break;
                            case "urls":
                                builder.urls =
                                    fieldValue == JsonToken.VALUE_NULL ? null : this.mUrlsV2Parser.parse(jsonParser);
                                break;
                            default:
                                // Skip the value of an unknown field
                                jsonParser.skipChildren();
                        }
                    } catch (final JsonContractException ex) {
                        // If the failed sub-parser left the cursor on an object or array opening,
                        // this jumps to the matching close so the next key is read next; on other
                        // tokens it does nothing.
                        jsonParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(
                            ex,
                            fieldName + " failed to parse when parsing PlaybackUrlSetV2 so we may drop this from the response (if field was required). Will try to continue "
                                + "parsing.");
                    }
                }
            }

            // Unseen, null or failed fields are still null here and become absent.
            return builder.build();
        }
    }

    /**
     * Used to build {@link PlaybackUrlSetV2} instances.
     */
    public static class Builder {
        /**
         * Public fields let both parse routes assign directly; null means unset.
         */
        public String urlSetId;
        public ImmutableMap<String, Failover> failover;
        public UrlsV2 urls;

        @Nonnull
        public PlaybackUrlSetV2 build() {
            // Each call builds a fresh instance from the current fields.
            return new PlaybackUrlSetV2(this);
        }
    }

    /**
     * Each field is non-null; missing data shows up as Optional.absent.
     */
    @Nonnull
    public final Optional<String> urlSetId;
    @Nonnull
    public final Optional<ImmutableMap<String, Failover>> failover;
    @Nonnull
    public final Optional<UrlsV2> urls;
}
