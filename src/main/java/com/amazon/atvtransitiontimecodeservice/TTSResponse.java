/*
 * Holds the parsed form of a JSON object with three Long values, a map from MatureContentCategory
 * to MatureContentElement, and a list of SkipElement, each of which may be absent. A mutable
 * Builder collects the values, and build() wraps each one in a Guava Optional. The nested Parser
 * fills a Builder either from a Jackson tree (JsonNode) or by streaming tokens (JsonParser), and
 * runs each path inside a ServiceTypesProxy trace. Both paths ignore unknown keys and treat JSON
 * null as absent. A field that throws JsonContractException is reported to the proxy and left
 * unset, and the rest of the object is still parsed.
 */
package com.amazon.atvtransitiontimecodeservice;

import com.amazon.atvtransitiontimecodeservice.types.MatureContentCategory;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * This is the raw response from the TTS service.
 */
public class TTSResponse {

    /**
     * A field is absent when its key was missing, held JSON null, or failed to parse; otherwise it
     * holds the value the Builder was given.
     */
    public final Optional<Long> autoPlayTimer;
    public final Optional<ImmutableMap<MatureContentCategory, MatureContentElement>> matureContentElements;
    public final Optional<Long> outroCreditsStart;
    public final Optional<ImmutableList<SkipElement>> skipElements;
    public final Optional<Long> endCreditsStart;

    /**
     * Optional.fromNullable turns each null Builder field into Optional.absent(), so these fields
     * are never null themselves.
     */
    private TTSResponse(final Builder builder) {
        this.autoPlayTimer = Optional.fromNullable(builder.autoPlayTimer);
        this.matureContentElements = Optional.fromNullable(builder.matureContentElements);
        this.outroCreditsStart = Optional.fromNullable(builder.outroCreditsStart);
        this.skipElements = Optional.fromNullable(builder.skipElements);
        this.endCreditsStart = Optional.fromNullable(builder.endCreditsStart);
    }

    /**
     * Compares all five Optionals by value, so two responses parsed from the same JSON are equal
     * even though they are different instances.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TTSResponse)) {
            return false;
        }
        TTSResponse o = (TTSResponse)obj;
        return Objects.equal(autoPlayTimer, o.autoPlayTimer) &&
               Objects.equal(matureContentElements, o.matureContentElements) &&
               Objects.equal(outroCreditsStart, o.outroCreditsStart) &&
               Objects.equal(skipElements, o.skipElements) &&
               Objects.equal(endCreditsStart, o.endCreditsStart);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two methods
        // consistent.
        return Objects.hashCode(autoPlayTimer, matureContentElements, outroCreditsStart, skipElements, endCreditsStart);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("autoPlayTimer", autoPlayTimer)
            .add("matureContentElements", matureContentElements)
            .add("outroCreditsStart", outroCreditsStart)
            .add("skipElements", skipElements)
            .add("endCreditsStart", endCreditsStart)
            .toString();
    }

    public static class Builder {

        /**
         * Public, nullable slots, where null means absent; each parse path assigns them directly,
         * so a duplicated JSON key ends up with its last value.
         */
        public Long autoPlayTimer;
        public ImmutableMap<MatureContentCategory, MatureContentElement> matureContentElements;
        public Long outroCreditsStart;
        public ImmutableList<SkipElement> skipElements;
        public Long endCreditsStart;

        /**
         * An empty Builder yields a response with every field absent; each call creates a new
         * instance from the Builder's current fields.
         */
        public TTSResponse build() {
            return new TTSResponse(this);
        }

    }

    public static class Parser extends JacksonJsonParserBase<TTSResponse> {

        private final SimpleParsers.LongParser mautoPlayTimerParser;
        private final MapParser<MatureContentCategory, MatureContentElement> mMatureContentElementMapParser;
        private final SimpleParsers.LongParser moutroCreditsStartParser;
        private final ListParser<SkipElement> mSkipElementListParser;
        private final SimpleParsers.LongParser mendCreditsStartParser;

        /**
         * Sub-parsers are built once here and reused on every parse: list elements go to
         * SkipElement.Parser, map keys to an EnumParser for MatureContentCategory, map values to
         * MatureContentElement.Parser, and the three Long fields share LongParser.INSTANCE.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mSkipElementListParser = ListParser.newParser(new SkipElement.Parser(objectMapper));
            mMatureContentElementMapParser = MapParser.newParser(
                EnumParser.newParser(MatureContentCategory.class),
                new MatureContentElement.Parser(objectMapper));
            mautoPlayTimerParser = SimpleParsers.LongParser.INSTANCE;
            moutroCreditsStartParser = SimpleParsers.LongParser.INSTANCE;
            mendCreditsStartParser = SimpleParsers.LongParser.INSTANCE;
        }

        @Override
        @Nonnull
        public TTSResponse parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends this trace even when parseInternal throws, so every
            // beginTrace is paired with an endTrace.
            final Object traceHandle = proxy.beginTrace("TTSResponse:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public TTSResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("TTSResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private TTSResponse parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            // This check sits outside the per-field try, so a root that is not an object makes the
            // whole parse fail instead of producing an empty response.
            JsonParsingUtils.throwIfNotObject(rootNode, "TTSResponse");
            final TTSResponse.Builder builder = new TTSResponse.Builder();

            for (Iterator<String> fieldIter = rootNode.fieldNames(); fieldIter.hasNext(); ) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldNode = rootNode.get(fieldName);
                // Only JsonContractException is caught per field; IOException still propagates and
                // aborts the parse.
                try {
                    switch (fieldName) {
                    case "autoPlayTimer":
                        builder.autoPlayTimer =
                                (fieldNode.isNull()) ?
                                        null :
                                        mautoPlayTimerParser.parse(fieldNode);
                        break;
                    case "matureContentElements":
                        builder.matureContentElements =
                                (fieldNode.isNull()) ?
                                        null :
                                        mMatureContentElementMapParser.parse(fieldNode);
                        break;
                    case "outroCreditsStart":
                        builder.outroCreditsStart =
                                (fieldNode.isNull()) ?
                                        null :
                                        moutroCreditsStartParser.parse(fieldNode);
                        break;
                    case "skipElements":
                        builder.skipElements =
                                (fieldNode.isNull()) ?
                                        null :
                                        mSkipElementListParser.parse(fieldNode);
                        break;
                    case "endCreditsStart":
                        builder.endCreditsStart =
                                (fieldNode.isNull()) ?
                                        null :
                                        mendCreditsStartParser.parse(fieldNode);
                        break;
                    // Unknown keys are ignored, and since the tree is already built there is
                    // nothing to skip.
                    default:
                        break;
                    }
                } catch (final JsonContractException e) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    // After reporting, the loop moves on to the next key, and this Builder field
                    // keeps whatever it held before (normally null).
                    proxy.exception(e, fieldName + " failed to parse when parsing TTSResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private TTSResponse parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final TTSResponse.Builder builder = new TTSResponse.Builder();

            // Precondition: the caller must have advanced the parser onto the object's
            // START_OBJECT token; the loop below starts from the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Tokens are read until isInsideObject reports the end of this object; any token other
            // than a field name is passed over.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the value, so the VALUE_NULL test and the sub-parser both start at
                // the value's first token.
                token = parser.nextToken();
                try {
                    switch (fieldName) {
                    case "autoPlayTimer":
                        builder.autoPlayTimer =
                                (token == JsonToken.VALUE_NULL) ?
                                        null :
                                        mautoPlayTimerParser.parse(parser);
                        // The next loop step calls nextToken, so each sub-parser must leave the
                        // parser on the last token of its value; a null value is already a single
                        // token.
                        continue;
                    case "matureContentElements":
                        builder.matureContentElements =
                                (token == JsonToken.VALUE_NULL) ?
                                        null :
                                        mMatureContentElementMapParser.parse(parser);
                        continue;
                    case "outroCreditsStart":
                        builder.outroCreditsStart =
                                (token == JsonToken.VALUE_NULL) ?
                                        null :
                                        moutroCreditsStartParser.parse(parser);
                        continue;
                    case "skipElements":
                        builder.skipElements =
                                (token == JsonToken.VALUE_NULL) ?
                                        null :
                                        mSkipElementListParser.parse(parser);
                        continue;
                    case "endCreditsStart":
                        builder.endCreditsStart =
                                (token == JsonToken.VALUE_NULL) ?
                                        null :
                                        mendCreditsStartParser.parse(parser);
                        continue;
                    default:
                        // For an object or array value this jumps to the matching end token, and
                        // for a scalar it does nothing. For example, with "extra": {"a": 1}, the
                        // inner "a" is never seen as a field of this object.
                        parser.skipChildren();
                        continue;
                    }
                } catch (final JsonContractException e) {
                    // When the parser still sits on the failed value's opening token, this skips
                    // the whole value, so its inner keys are not read as fields of this object.
                    parser.skipChildren();
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing TTSResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

}
