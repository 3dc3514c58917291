/*
 * Holds one immutable entry with four optional strings, an optional string-to-string map and a
 * primitive long pollingInterval; every member except the map is marked deprecated. Nothing is
 * required, so an empty JSON object yields an entry with every Optional absent and pollingInterval
 * 0. Generator writes an entry as a JSON object. Parser reads one back from a Jackson tree or a
 * token stream into the Builder, logs and skips any field that fails, and then calls build.
 */
package com.amazon.avod.xray;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapGenerator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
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

/**
 * Entries come only from Builder.build because the constructor is private. The constructor checks
 * nothing, so any builder state produces an entry.
 */
public class XrayLiveFragmentMapEntry {
    @Deprecated
    public final Optional<String> path;

    @Deprecated
    public final Optional<String> url;

    /**
     * Has no absent state: an entry built or parsed without it holds 0.
     */
    @Deprecated
    public final long pollingInterval;

    /**
     * Read and written as a JSON object whose keys and values are both strings. It is held as an
     * ImmutableMap, so its contents cannot change after build.
     */
    public final Optional<ImmutableMap<String, String>> documentUrlMap;

    @Deprecated
    public final Optional<String> domain;

    private XrayLiveFragmentMapEntry(Builder builder) {
        path = Optional.fromNullable(builder.path);
        url = Optional.fromNullable(builder.url);
        pollingInterval = builder.pollingInterval;
        documentUrlMap = Optional.fromNullable(builder.documentUrlMap);
        domain = Optional.fromNullable(builder.domain);
    }

    /**
     * Compares all five fields, boxing pollingInterval for Objects.equal. hashCode below covers
     * the same five fields, so equal entries hash alike.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof XrayLiveFragmentMapEntry)) {
            return false;
        }
        XrayLiveFragmentMapEntry that = (XrayLiveFragmentMapEntry) obj;
        return Objects.equal(this.path, that.path) &&
            Objects.equal(this.url, that.url) &&
            Objects.equal(this.pollingInterval, that.pollingInterval) &&
            Objects.equal(this.documentUrlMap, that.documentUrlMap) &&
            Objects.equal(this.domain, that.domain);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                        this.path,
                        this.url,
                        this.pollingInterval,
                        this.documentUrlMap,
                        this.domain
                );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("path", path)
                .add("url", url)
                .add("pollingInterval", pollingInterval)
                .add("documentUrlMap", documentUrlMap)
                .add("domain", domain)
                .toString();
    }

    /**
     * Public fields that the parsers assign directly. A null string or map becomes
     * Optional.absent() at build time.
     */
    public static class Builder {
        @Deprecated
        public String path;

        @Deprecated
        public String url;

        @Deprecated
        public long pollingInterval;

        public ImmutableMap<String, String> documentUrlMap;

        @Deprecated
        public String domain;

        public XrayLiveFragmentMapEntry build() {
            return new XrayLiveFragmentMapEntry(this);
        }
    }

    /**
     * Both helper generators are created once per Generator and reused for every entry it writes.
     */
    public static class Generator implements JacksonJsonGenerator<XrayLiveFragmentMapEntry> {
        private final MapGenerator<String, String> mSimpleStringMapGenerator = MapGenerator.newGenerator(String.class, SimpleGenerators.StringGenerator.INSTANCE);
        private final SimpleGenerators.StringGenerator mStringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        @Override
        public void generate(XrayLiveFragmentMapEntry obj, JsonGenerator g) throws IOException {
            g.writeStartObject();
            writeFields(obj, g);
            g.writeEndObject();
        }

        public void writeFields(XrayLiveFragmentMapEntry obj, JsonGenerator g) throws IOException {
            // An absent Optional is left out of the output rather than written as null. The parser
            // reads a missing field back as absent, so absent values survive a round trip.
            if (obj.path.isPresent()) {
                g.writeFieldName("path");
                mStringGenerator.generate(obj.path.get(), g);
            }
            if (obj.url.isPresent()) {
                g.writeFieldName("url");
                mStringGenerator.generate(obj.url.get(), g);
            }
            // Written unconditionally, 0 included, because a primitive cannot be absent. The
            // parser rejects a null pollingInterval, and this always writes a number.
            g.writeFieldName("pollingInterval");
            SimpleGenerators.generatePrimitiveLong(obj.pollingInterval, g);
            if (obj.documentUrlMap.isPresent()) {
                g.writeFieldName("documentUrlMap");
                mSimpleStringMapGenerator.generate(obj.documentUrlMap.get(), g);
            }
            if (obj.domain.isPresent()) {
                g.writeFieldName("domain");
                mStringGenerator.generate(obj.domain.get(), g);
            }
        }
    }

    /**
     * Holds one map parser for string keys and values and one string parser, shared by both parse
     * paths.
     */
    public static class Parser extends JacksonJsonParserBase<XrayLiveFragmentMapEntry> {
        private final MapParser<String, String> mSimpleStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Each public overload opens a trace span (XrayLiveFragmentMapEntry:ParseTree or
         * XrayLiveFragmentMapEntry:Parse) and closes it in finally, whether or not parsing throws.
         */
        @Nonnull
        @Override
        public XrayLiveFragmentMapEntry parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object tracerToken = tracer.beginTrace("XrayLiveFragmentMapEntry:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                tracer.endTrace(tracerToken);
            }
        }

        @Override
        @Nonnull
        public XrayLiveFragmentMapEntry parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object tracerToken = tracer.beginTrace("XrayLiveFragmentMapEntry:Parse");
            try {
                return parseInternal(parser);
            } finally {
                tracer.endTrace(tracerToken);
            }
        }    

        /**
         * Rejects a non-object node up front. Names outside the switch are ignored, since a tree
         * needs nothing skipped.
         */
        @Nonnull
        private XrayLiveFragmentMapEntry parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "XrayLiveFragmentMapEntry");
            final Builder builder = new Builder();
            String fieldName;
            JsonNode value;
            Iterator<String> fieldNameIterator = node.fieldNames();
            while (fieldNameIterator.hasNext()){
                fieldName = fieldNameIterator.next();
                value = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "path":
                            builder.path = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "url":
                            builder.url = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "pollingInterval":
                            // A null pollingInterval raises a contract exception that the catch
                            // below logs. So {"pollingInterval": null} gives an entry with
                            // pollingInterval 0 rather than a failed parse.
                            if (value.isNull()) {
                                 throw new JsonContractException("primitive field pollingInterval can't be null");
                            }
                            builder.pollingInterval = SimpleParsers.parsePrimitiveLong(value);
                            break;
                        case "documentUrlMap":
                            // The whole map is parsed by mSimpleStringMapParser. If that throws a
                            // JsonContractException, documentUrlMap keeps its previous value,
                            // which is null unless an earlier duplicate name set it.
                            builder.documentUrlMap = value.isNull() ? null : mSimpleStringMapParser.parse(value);
                            break;
                        case "domain":
                            builder.domain = value.isNull() ? null : mStringParser.parse(value);
                            break;
                    }
                } catch (final JsonContractException e) {
                    final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
                    tracer.exception(e, fieldName + " failed to parse when parsing XrayLiveFragmentMapEntry so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No field is required, so once the loop ends the builder is built as it stands.
            return builder.build();
        }

        /**
         * Requires the parser to be on START_OBJECT. After each field name it advances to the
         * value, so the per-field parsers start on the value token.
         */
        @Nonnull
        private XrayLiveFragmentMapEntry parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            String fieldName;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                fieldName = parser.getCurrentName();
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "path":
                            builder.path = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "url":
                            builder.url = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "pollingInterval":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field pollingInterval can't be null");
                            }
                            builder.pollingInterval = SimpleParsers.parsePrimitiveLong(parser);
                            break;
                        case "documentUrlMap":
                            builder.documentUrlMap = currentToken == JsonToken.VALUE_NULL ? null : mSimpleStringMapParser.parse(parser);
                            break;
                        case "domain":
                            builder.domain = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // Unknown fields are skipped whole: a nested object or array is passed
                            // over, and a scalar needs no skip.
                            parser.skipChildren();
                     }
                } catch (final JsonContractException e) {
                    // Passes over the rest of a failed value only when the parser is still on that
                    // value's opening token; on any other token it does nothing.
                    parser.skipChildren();
                    final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
                    tracer.exception(e, fieldName + " failed to parse when parsing XrayLiveFragmentMapEntry so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Whatever the loop collected is built as is, with unset strings and the map absent
            // and pollingInterval 0 if never read.
            return builder.build();
        }

    }
}
