/*
 * Parses from JSON an optional primary and an optional secondary list of FilterBase entries, plus
 * the version that FiltersBase keeps. The Parser reads a JsonNode tree or a streaming JsonParser
 * inside a ServiceTypesProxy trace, and fills a Builder whose lists may stay null. No field is
 * required: the constructor wraps each list in a Guava Optional, and the parser runs no checks
 * after its loop, so an empty JSON object still builds. Both lists are read by the same ListParser
 * over FilterBase.Parser.
 */
package com.amazon.atv.discovery;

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

/**
 * Instances come only from Builder.build(). The private constructor is the single place where null
 * lists become Optional.absent().
 */
public class FiltersV2 extends FiltersBase {

    /**
     * The primary filters.
     */
    public final Optional<ImmutableList<FilterBase>> primary;

    /**
     * The secondary filters.
     */
    public final Optional<ImmutableList<FilterBase>> secondary;

    /**
     * A null list from the Builder becomes absent, whether its key was missing or held JSON null.
     * A non-null list, even an empty one, becomes present.
     */
    private FiltersV2(@Nonnull final Builder builder) {
        super(builder);
        this.primary = Optional.fromNullable(builder.primary);
        this.secondary = Optional.fromNullable(builder.secondary);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
          return true;
        }
        if (!(obj instanceof FiltersV2)) {
          return false;
        }
        final FiltersV2 rhs = (FiltersV2) obj;
        // Optional equality compares the contained lists, so two present lists with equal elements
        // match, and two absent values also match.
        return super.equals(obj) &&
            Objects.equal(this.primary, rhs.primary) &&
            Objects.equal(this.secondary, rhs.secondary);
    }

    @Override
    public int hashCode() {
        // Combines the base hash with both Optionals, matching the fields that equals tests.
        return Objects.hashCode(super.hashCode(), this.primary, this.secondary);
    }

    @Override
    public String toString() {
        // Only primary and secondary are shown; inherited fields such as version are left out.
        return MoreObjects.toStringHelper(this)
            .add("primary", this.primary)
            .add("secondary", this.secondary)
            .toString();
    }

    /**
     * Lists may be left null here, because build() turns them into absent Optionals.
     */
    public static class Builder extends FiltersBase.Builder {

        public ImmutableList<FilterBase> primary;
        public ImmutableList<FilterBase> secondary;

        public FiltersV2 build() {
            return new FiltersV2(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<FiltersV2> {
        private final ListParser<FilterBase> mFilterBaseListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // A single list parser serves both primary and secondary, since both hold FilterBase
            // elements.
            mFilterBaseListParser = ListParser.newParser(new FilterBase.Parser(objectMapper));
        }

        @Nonnull
        @Override
        public FiltersV2 parse(@Nonnull final JsonNode _node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block pairs endTrace with this token even when parsing throws.
            Object token = serviceTypesProxy.beginTrace("FiltersV2:ParseTree");
            try {
                return parseInternal(_node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private FiltersV2 parseInternal(@Nonnull final JsonNode _node) throws IOException, JsonContractException {
            // Input that is not an object is rejected. An empty object passes and builds with both
            // lists absent.
            JsonParsingUtils.throwIfNotObject(_node, "FiltersV2");
            final FiltersV2.Builder _resultBuilder = new FiltersV2.Builder();

            Iterator<String> nodeIterator = _node.fieldNames();
            while (nodeIterator.hasNext()) {
                String fieldName = nodeIterator.next();
                final JsonNode fieldNode = _node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "version":
                            // version is a primitive int, so JSON null is refused. The catch logs
                            // it, and version keeps whatever value the builder held before.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                _resultBuilder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                            }
                            continue;
                        case "primary":
                            // JSON null stores null, which later becomes Optional.absent(). A list
                            // that fails to parse is logged and leaves this field unchanged.
                            _resultBuilder.primary = fieldNode.isNull()
                                ? null
                                : mFilterBaseListParser.parse(fieldNode);
                            continue;
                        case "secondary":
                            _resultBuilder.secondary = fieldNode.isNull()
                                ? null
                                : mFilterBaseListParser.parse(fieldNode);
                            continue;
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce,
                            fieldName + " failed to parse when parsing FiltersV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No required-field checks come before build, because every field here may be absent.
            return _resultBuilder.build();
        }

        @Nonnull
        @Override
        public FiltersV2 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object token = serviceTypesProxy.beginTrace("FiltersV2:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private FiltersV2 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final FiltersV2.Builder _resultBuilder = new FiltersV2.Builder();

            // The caller must place the parser on START_OBJECT before calling this method.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    parser.nextToken();
                    final JsonToken fieldToken = parser.getCurrentToken();

                    try {
                        // Each case's continue resumes the while loop and bypasses skipChildren,
                        // so that line runs only for keys the switch does not recognize.
                        switch (fieldName) {
                            case "version":
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                } else {
                                    _resultBuilder.version = SimpleParsers.parsePrimitiveInt(parser);
                                }
                                continue;
                            case "primary":
                                _resultBuilder.primary = fieldToken == JsonToken.VALUE_NULL ? null : mFilterBaseListParser.parse(parser);
                                continue;
                            case "secondary":
                                _resultBuilder.secondary = fieldToken == JsonToken.VALUE_NULL ? null : mFilterBaseListParser.parse(parser);
                                continue;
                        }

                        // Unknown field: skip its value.
                        parser.skipChildren();
                    } catch (JsonContractException jce) {
                        // Logs the failing key name and goes on reading the rest of the object.
                        ServiceTypesProxy.getInstance().exception(jce,
                                fieldName + " failed to parse when parsing FiltersV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Builds even if neither list appeared. For example, {"version":2} gives primary and
            // secondary both absent.
            return _resultBuilder.build();
        }
    }
}
