/*
 * Holds six optional values (duration, start time, a list of SyeDomain entries, maximum resolution
 * height, maximum bitrate and frame rate) and reads them from JSON. The nested Parser fills a
 * mutable Builder one field at a time. It reads either from a Jackson tree or from a streaming
 * JsonParser. Builder.build then hands the Builder to the private constructor, which wraps each
 * possibly null field in an Optional. Both parse entry points run inside a begin/end trace pair on
 * ServiceTypesProxy. A field whose value throws JsonContractException is logged and skipped, so
 * the rest of the object still parses.
 */
package com.amazon.urlvending;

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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * No field is ever null itself. A value is absent when the JSON omitted the key, gave it null, or
 * gave a value that failed to parse, unless an earlier duplicate key had already set it.
 */
public class SyeUrls {
    @Nonnull
    public final Optional<Long> duration;
    @Nonnull
    public final Optional<String> startTime;
    @Nonnull
    public final Optional<ImmutableList<SyeDomain>> syeDomainList;
    @Nonnull
    public final Optional<Long> maxResolutionHeight;
    @Nonnull
    public final Optional<Long> maxBitrateBps;
    @Nonnull
    public final Optional<String> frameRate;

    /**
     * Optional.fromNullable maps each null Builder field to an absent Optional, so a Builder that
     * was never touched yields an instance with every field absent rather than null fields.
     */
    private SyeUrls(@Nonnull final SyeUrls.Builder builder) {
        this.duration = Optional.fromNullable(builder.duration);
        this.startTime = Optional.fromNullable(builder.startTime);
        this.syeDomainList = Optional.fromNullable(builder.syeDomainList);
        this.maxResolutionHeight = Optional.fromNullable(builder.maxResolutionHeight);
        this.maxBitrateBps = Optional.fromNullable(builder.maxBitrateBps);
        this.frameRate = Optional.fromNullable(builder.frameRate);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SyeUrls)) {
            return false;
        }
        final SyeUrls other = (SyeUrls) obj;
        // Compares all six fields through Guava's Objects.equal; an absent Optional equals only
        // another absent one, and present ones compare their contents.
        return Objects.equal(duration, other.duration) && Objects.equal(startTime, other.startTime) && Objects.equal(syeDomainList, other.syeDomainList) && Objects.equal(maxResolutionHeight, other.maxResolutionHeight) && Objects.equal(maxBitrateBps, other.maxBitrateBps) && Objects.equal(frameRate, other.frameRate);
    }
    
    @Override
    public int hashCode() {
        // Hashes exactly the six fields that equals compares, which keeps the equals/hashCode
        // contract; a new field must be added to both, and to toString.
        return Objects.hashCode(duration, startTime, syeDomainList, maxResolutionHeight, maxBitrateBps, frameRate);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("duration", duration).add("startTime", startTime).add("syeDomainList", syeDomainList).add("maxResolutionHeight", maxResolutionHeight).add("maxBitrateBps", maxBitrateBps).add("frameRate", frameRate).toString();
    }
    
    /**
     * Mutable holder with no validation, written to directly by the Parser. Its fields start null,
     * and any still null at build time become absent. Each build call makes a new SyeUrls from the
     * current field values, so one Builder can be built more than once.
     */
    public static class Builder
    {
        public Long duration;
        public String startTime;
        @Nullable
        public ImmutableList<SyeDomain> syeDomainList;
        public Long maxResolutionHeight;
        public Long maxBitrateBps;
        public String frameRate;
        
        public SyeUrls build() {
            return new SyeUrls(this);
        }
    }

    /**
     * Holds only final sub-parsers, created once in the constructor and reused on every parse
     * call.
     */
    public static class Parser extends JacksonJsonParserBase<SyeUrls> {
        @Nonnull
        private final ListParser<SyeDomain> mSyeDomainListParser;
        @Nonnull
        private final SimpleParsers.LongParser mLongParser;
        @Nonnull
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The domain list goes through a ListParser wrapping a SyeDomain.Parser built on the
            // same ObjectMapper, so each list element is read by that parser.
            this.mSyeDomainListParser = ListParser.newParser(new SyeDomain.Parser(objectMapper));
            this.mLongParser = SimpleParsers.LongParser.INSTANCE;
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public SyeUrls parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final String parseTreeTraceKey = "SyeUrls:ParseTree";
            // The token returned by beginTrace must be handed back to endTrace; the finally block
            // closes the trace even when parseInternal throws.
            final Object traceToken = serviceTypesProxy.beginTrace(parseTreeTraceKey);
            try {
                return this.parseInternal(jsonNode);
            }
            finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }
        
        @Override
        @Nonnull
        public SyeUrls parse(@Nonnull final JsonParser syeUrlsParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final String parseTraceKey = "SyeUrls:Parse";
            final Object traceToken = serviceTypesProxy.beginTrace(parseTraceKey);
            try {
                return this.parseInternal(syeUrlsParser);
            }
            finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }
        
        @Nonnull
        private SyeUrls parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a non-object node before the loop. This check sits outside the per-field
            // try, so its JsonContractException reaches the caller instead of being logged.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SyeUrls");
            final Builder builder = new Builder();
            final Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                final String entityName = iterator.next();
                final JsonNode json = jsonNode.get(entityName);
                try {
                    final String s = entityName;
                    // Dispatches on the name's hash, then confirms with equals because different
                    // strings can share a hash. A name matching no case, such as "bitrate", falls
                    // out of the switch, and with no default here it is simply ignored.
                    switch (s.hashCode()) {
                        case -1992012396: {
                            if (!s.equals("duration")) {
                                break;
                            }
                            // A JSON null is stored as null and so becomes absent, exactly like a
                            // missing key. Any other value goes to the long parser, whose
                            // JsonContractException is caught below.
                            builder.duration = (json.isNull() ? null : mLongParser.parse(json));
                            break;
                        }
                        case -2129294769: {
                            if (!s.equals("startTime")) {
                                break;
                            }
                            builder.startTime = (json.isNull() ? null : mStringParser.parse(json));
                            break;
                        }
                        case -1296601183: {
                            if (!s.equals("syeDomainList")) {
                                break;
                            }
                            // A null list is stored as absent. Otherwise the whole array goes
                            // through the list parser, and if that throws, the entire list is
                            // dropped rather than single elements.
                            builder.syeDomainList = (json.isNull() ? null : this.mSyeDomainListParser.parse(json));
                            break;
                        }
                        case -2060753289: {
                            if (!s.equals("maxResolutionHeight")) {
                                break;
                            }
                            builder.maxResolutionHeight = (json.isNull() ? null : mLongParser.parse(json));
                            break;
                        }
                        case 1525959612: {
                            if (!s.equals("maxBitrateBps")) {
                                break;
                            }
                            builder.maxBitrateBps = (json.isNull() ? null : mLongParser.parse(json));
                            break;
                        }
                        case 545057773: {
                            if (!s.equals("frameRate")) {
                                break;
                            }
                            builder.frameRate = (json.isNull() ? null : mStringParser.parse(json));
                            break;
                        }
                    }
                }
                catch (JsonContractException jce) {
                    // Logging instead of rethrowing drops only this field. For example, if parsing
                    // "duration" throws, duration stays null (absent) and the loop moves on to
                    // fields such as "frameRate".
                    ServiceTypesProxy.getInstance().exception(jce, entityName +" failed to parse when parsing SyeUrls so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // A result is built even when the object was empty or every field failed, giving an
            // instance with all fields absent.
            return builder.build();
        }

        @Nonnull
        private SyeUrls parseInternal(@Nonnull final JsonParser syeUrlsParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must advance the stream to START_OBJECT before calling parse; this check
            // enforces that before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, syeUrlsParser.getCurrentToken(),
                    syeUrlsParser);
            // Advances one token per pass and keeps going while JsonValidator.isInsideObject
            // accepts the new token.
            while (JsonValidator.isInsideObject(syeUrlsParser.nextToken())) {
                // Tokens other than FIELD_NAME are passed over without reading a value.
                if (syeUrlsParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String entityName = syeUrlsParser.getCurrentName();
                // Steps from the name to its value so that both the VALUE_NULL test and the
                // sub-parsers see the value token.
                syeUrlsParser.nextToken();
                final JsonToken valueToken = syeUrlsParser.getCurrentToken();
                try {
                    final String s = entityName;
                    switch (s.hashCode()) {
                        case -1992012396: {
                            if (!s.equals("duration")) {
                                break;
                            }
                            // continue rather than break, so the skipChildren call after the
                            // switch is bypassed once the sub-parser has consumed the value.
                            builder.duration = ((valueToken == JsonToken.VALUE_NULL) ? null : mLongParser.parse(syeUrlsParser));
                            continue;
                        }
                        case -2129294769: {
                            if (!s.equals("startTime")) {
                                break;
                            }
                            builder.startTime = ((valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(syeUrlsParser));
                            continue;
                        }
                        case -1296601183: {
                            if (!s.equals("syeDomainList")) {
                                break;
                            }
                            builder.syeDomainList = ((valueToken == JsonToken.VALUE_NULL) ? null : this.mSyeDomainListParser.parse(syeUrlsParser));
                            continue;
                        }
                        case -2060753289: {
                            if (!s.equals("maxResolutionHeight")) {
                                break;
                            }
                            builder.maxResolutionHeight = ((valueToken == JsonToken.VALUE_NULL) ? null : mLongParser.parse(syeUrlsParser));
                            continue;
                        }
                        case 1525959612: {
                            if (!s.equals("maxBitrateBps")) {
                                break;
                            }
                            builder.maxBitrateBps = ((valueToken == JsonToken.VALUE_NULL) ? null : mLongParser.parse(syeUrlsParser));
                            continue;
                        }
                        case 545057773: {
                            if (!s.equals("frameRate")) {
                                break;
                            }
                            builder.frameRate = ((valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(syeUrlsParser));
                            continue;
                        }
                        // Unknown names and hash collisions both leave the switch and reach
                        // skipChildren. For an object or array value, Jackson jumps to its
                        // matching end token; for a scalar it does nothing. Either way, the next
                        // nextToken lands after the value.
                        default: {
                            break;
                        }
                    }
                    // Unknown field: skip its value
                    syeUrlsParser.skipChildren();
                }
                catch (JsonContractException jce) {
                    // Same recovery as the tree path: the failing field is reported and left as it
                    // was in the Builder, and the loop continues with the next token.
                    ServiceTypesProxy.getInstance().exception(jce, entityName +" failed to parse when parsing SyeUrls so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The loop ends on the token that closes this object, so the caller's stream is left
            // positioned at that object's end.
            return builder.build();
        }
    }
}
