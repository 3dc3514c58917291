/*
 * Wraps an optional list of Playback entries and reads it from a JSON object holding a
 * playbackActions value. The Parser builds a ListParser around a new Playback.Parser once, then
 * feeds it that value from either a JsonNode tree or a streaming JsonParser, and Playback.Parser
 * parses each element. A JsonContractException for the field is reported through ServiceTypesProxy
 * rather than thrown, and parsing of the object continues.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

public class PlaybackActions {
    /**
     * Absent when the key is missing, holds JSON null, or the list parser throws
     * JsonContractException.
     */
    public final Optional<ImmutableList<Playback>> playbackActions;
    
    private PlaybackActions(final Builder builder) {
        this.playbackActions = Optional.fromNullable(builder.playbackActions);
    }
    
    /**
     * Equality and hash rest only on the Optional list, so two instances are equal when they hold
     * equal lists in the same order, or when both lists are absent.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof PlaybackActions)) {
            return false;
        }
        final PlaybackActions otherPlaybackActions = (PlaybackActions)other;
        return Objects.equal(playbackActions, otherPlaybackActions.playbackActions);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(playbackActions);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("playbackActions", playbackActions)
            .toString();
    }
    
    /**
     * build reads the list reference at call time, and ImmutableList keeps that content from
     * changing afterwards.
     */
    public static class Builder {
        public ImmutableList<Playback> playbackActions;
        
        public PlaybackActions build() {
            return new PlaybackActions(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PlaybackActions> {
        private final ListParser<Playback> mPlaybackActionsListParser;
        
        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            
            // The Playback.Parser created here builds its own five child parsers, so constructing
            // this parser builds the whole nested parser chain once.
            mPlaybackActionsListParser = ListParser.<Playback>newParser(new Playback.Parser(objectMapper));
        }
        
        /**
         * The PlaybackActions:ParseTree trace is ended in finally, even when parsing throws.
         */
        @Override
        @Nonnull
        public PlaybackActions parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object parseTreeTrace = stProxy.beginTrace("PlaybackActions:ParseTree");
            
            try {
                return parseInternal(rootNode);
            } finally {
                stProxy.endTrace(parseTreeTrace);
            }
        }
        
        /**
         * Streaming entry point, traced as PlaybackActions:Parse, with the same finally rule.
         */
        @Override
        @Nonnull
        public PlaybackActions parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = stProxy.beginTrace("PlaybackActions:Parse");
            
            try {
                return parseInternal(jsonParser);
            } finally {
                stProxy.endTrace(parseTrace);
            }
        }
        
        @Nonnull
        private PlaybackActions parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Input that is not an object throws here, before the builder sees any field.
            JsonParsingUtils.throwIfNotObject(node, "PlaybackActions");
            
            final PlaybackActions.Builder playbackActionsBuilder = new PlaybackActions.Builder();
            
            final Iterator<String> nodeIterator = node.fieldNames();
            
            while (nodeIterator.hasNext()) {
                final String fieldName = nodeIterator.next();
                final JsonNode fieldValue = node.get(fieldName);
                // A JsonContractException from the list is logged and leaves playbackActions
                // absent. An IOException is not caught and aborts the parse.
                try {
                    // Only playbackActions is read; other keys fall out of the switch and are
                    // ignored.
                    switch (fieldName) {
                        case "playbackActions": {
                            playbackActionsBuilder.playbackActions =
                                fieldValue.isNull() ? null : mPlaybackActionsListParser.parse(fieldValue);
                            break;
                        }
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing PlaybackActions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            return playbackActionsBuilder.build();
        }
        
        @Nonnull
        private PlaybackActions parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final PlaybackActions.Builder playbackActionsBuilder = new PlaybackActions.Builder();
            
            // The parser must already sit on START_OBJECT; checkEqual validates that without
            // consuming it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            
            JsonToken token = jsonParser.nextToken();
            
            // Tokens that are not keys are stepped over, so each pass handles one key and its
            // value.
            while (JsonValidator.isInsideObject(token)) {
                if (token != JsonToken.FIELD_NAME) {
                    token = jsonParser.nextToken();
                    continue;
                }
                
                final String fieldName = jsonParser.getCurrentName();
                
                // Moves from the key to the value. The value's first token, START_ARRAY for an
                // array or VALUE_NULL for null, is what the null check and ListParser see.
                jsonParser.nextToken();
                token = jsonParser.getCurrentToken();
                
                try {
                    switch (fieldName) {
                        case "playbackActions": {
                            playbackActionsBuilder.playbackActions =
                                (token == JsonToken.VALUE_NULL) ? null : mPlaybackActionsListParser.parse(jsonParser);
                            break;
                        }
                        
                        // skipChildren jumps over an unknown object or array value and leaves a
                        // scalar in place, so the nextToken below lands after it.
                        default: {
                            jsonParser.skipChildren();
                        }
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing PlaybackActions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
                
                // Advances to the next key or the end of the object.
                token = jsonParser.nextToken();
            }
            
            return playbackActionsBuilder.build();
        }
    }
}
