/*
 * Holds optional debug data for a response: a list of dependency-call records and a map from
 * resource name to error text. It reads this from JSON either as a Jackson tree or as a token
 * stream. Parser fills a mutable Builder field by field, then build() wraps each field in
 * Optional, so a missing or JSON-null field comes out absent. Both public parse methods open a
 * ServiceTypesProxy trace, delegate to the matching parseInternal and end the trace in a finally
 * block. A field that breaks its contract is reported and left unset rather than failing the whole
 * object; list entries are read by DependencyCallDebugInfo.Parser.
 */
package com.amazon.atvplaybackresource.debug;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
 * Both fields are final and set once from a Builder; equals, hashCode and toString all use both.
 */
public class DebugInfo {
    public final Optional<ImmutableList<DependencyCallDebugInfo>> dependencyCalls;
    public final Optional<ImmutableMap<String, String>> errorsByResource;

    /**
     * Takes the builder's field values as they are at build time; a null field becomes
     * Optional.absent().
     */
    private DebugInfo(@Nonnull final DebugInfo.Builder builder) {
        this.dependencyCalls = Optional.fromNullable(builder.dependencyCalls);
        this.errorsByResource = Optional.fromNullable(builder.errorsByResource);
    }

    /**
     * Equal only when both Optionals match, so an absent field equals only another absent field.
     */
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof DebugInfo)) {
            return false;
        } else {
            DebugInfo other = (DebugInfo)obj;
            return Objects.equal(this.dependencyCalls, other.dependencyCalls)
                    && Objects.equal(this.errorsByResource, other.errorsByResource);
        }
    }

    public int hashCode() {
        return Objects.hashCode(dependencyCalls, errorsByResource);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dependencyCalls", dependencyCalls)
                .add("errorsByResource", errorsByResource)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<DebugInfo> {
        private final ListParser<DependencyCallDebugInfo> mDependencyCallDebugInfosParser;
        private final MapParser<String, String> mResourceErrorsMapParser;

        /**
         * The sub-parsers are built once per Parser and reused for every call. The list parser
         * hands each element to a DependencyCallDebugInfo.Parser that shares this ObjectMapper.
         */
        public Parser(@Nonnull ObjectMapper jacksonObjectMapper) {
            super(jacksonObjectMapper);
            mDependencyCallDebugInfosParser = ListParser.newParser(
                    new DependencyCallDebugInfo.Parser(jacksonObjectMapper));
            mResourceErrorsMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                    SimpleParsers.StringParser.INSTANCE);
        }

        @Nonnull
        public DebugInfo parse(@Nonnull JsonNode document) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it is closed even when parsing throws IOException
            // or JsonContractException.
            Object handle = proxy.beginTrace("DebugInfo:ParseTree");

            DebugInfo result;
            try {
                result = this.parseInternal(document);
            } finally {
                proxy.endTrace(handle);
            }
            return result;
        }

        @Nonnull
        public DebugInfo parse(@Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object handle = proxy.beginTrace("DebugInfo:Parse");

            DebugInfo result;
            try {
                result = this.parseInternal(jsonParser);
            } finally {
                proxy.endTrace(handle);
            }
            return result;
        }

        @Nonnull
        private DebugInfo parseInternal(@Nonnull JsonNode document) throws IOException, JsonContractException {
            // Rejects a non-object node before any builder is made, naming "DebugInfo" in the
            // error.
            JsonParsingUtils.throwIfNotObject(document, "DebugInfo");
            DebugInfo.Builder builder = new DebugInfo.Builder();

            for(Iterator nameIter = document.fieldNames(); nameIter.hasNext();) {
                String name = (String)nameIter.next();
                JsonNode value = document.get(name);

                try {
                    byte fieldIndex = -1;
                    // Maps the field name to an index. Each case value is the hashCode of the
                    // string that case then compares, and the equals check keeps a different name
                    // with the same hash at -1. For example, "dependencyCalls" hashes to
                    // 1756783946, passes equals and gets index 0.
                    switch(name.hashCode()) {
                    case 1350250320:
                        if (name.equals("errorsByResource")) {
                            fieldIndex = 1;
                        }
                        break;
                    case 1756783946:
                        if (name.equals("dependencyCalls")) {
                            fieldIndex = 0;
                        }
                        break;
                    default:
                        break;
                    }

                    // Unknown names keep index -1 and match no case; a tree node needs no
                    // skipping. A JSON null stores null, which build() turns into an absent
                    // Optional.
                    switch(fieldIndex) {
                    case 0:
                        builder.dependencyCalls = value.isNull() ? null : this.mDependencyCallDebugInfosParser.parse(value);
                        break;
                    case 1:
                        builder.errorsByResource = value.isNull() ? null : this.mResourceErrorsMapParser.parse(value);
                        break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing DebugInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private DebugInfo parseInternal(@Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            DebugInfo.Builder builder = new DebugInfo.Builder();
            // The caller must already have moved the parser onto the object's START_OBJECT token;
            // reading starts with the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while(true) {
                JsonToken token = parser.nextToken();
                // The loop ends only when isInsideObject rejects a token, and the builder is
                // returned with whatever fields were read by then. Tokens inside the object that
                // are not field names are passed over.
                if (!JsonValidator.isInsideObject(token)) {
                    return builder.build();
                }

                if (token == JsonToken.FIELD_NAME) {
                    String name = parser.getCurrentName();
                    // Steps onto the value so a sub-parser starts at its first token, and so a
                    // JSON null can be recognised here without calling one.
                    parser.nextToken();
                    JsonToken valueToken = parser.getCurrentToken();

                    try {
                        byte fieldIndex = -1;
                        switch(name.hashCode()) {
                        case 1350250320:
                            if (name.equals("errorsByResource")) {
                                fieldIndex = 1;
                            }
                            break;
                        case 1756783946:
                            if (name.equals("dependencyCalls")) {
                                fieldIndex = 0;
                            }
                            break;
                        default:
                            break;
                        }

                        // If a name appears twice, each occurrence overwrites the builder field,
                        // so the last value wins.
                        switch(fieldIndex) {
                        case 0:
                            builder.dependencyCalls = (valueToken == JsonToken.VALUE_NULL) ?
                                null : this.mDependencyCallDebugInfosParser.parse(parser);
                            break;
                        case 1:
                            builder.errorsByResource = (valueToken == JsonToken.VALUE_NULL) ?
                                null : this.mResourceErrorsMapParser.parse(parser);
                            break;
                        // Unknown fields must still be consumed. skipChildren jumps past a nested
                        // object or array, so the next nextToken lands on the following field
                        // name; on a scalar it leaves the parser where it is.
                        default:
                            parser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing DebugInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
        }
    }

    /**
     * Mutable holder that Parser fills; fields left null become absent in build(), and one builder
     * can build more than once.
     */
    public static class Builder {
        public ImmutableList<DependencyCallDebugInfo> dependencyCalls;
        public ImmutableMap<String, String> errorsByResource;

        public Builder() {
        }

        public DebugInfo build() {
            return new DebugInfo(this);
        }
    }
}
