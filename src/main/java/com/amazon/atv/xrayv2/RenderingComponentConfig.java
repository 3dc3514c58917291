/*
 * Holds an immutable layout made of a size, a padding and a position, and builds it from JSON. A
 * Parser reads either a Jackson tree node or a streaming JsonParser. It fills a mutable Builder
 * field by field, handing each value to one child parser per nested type, and then calls build,
 * whose constructor rejects any part still null. Both parse entry points run inside a trace
 * started and ended through ServiceTypesProxy. A field whose child parser throws
 * JsonContractException is reported and left unset rather than stopping the loop, and the
 * required-field checks after the loop then see it as missing.
 */
package com.amazon.atv.xrayv2;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/** Rendering component config. */
public class RenderingComponentConfig {
    /**
     * All three parts are non-null once an instance exists, because the constructor passes each
     * through Guava's checkNotNull.
     */
    public final RenderingComponentSize size;
    public final RenderingComponentPadding padding;
    public final RenderingComponentPosition position;

    /**
     * Reached only through Builder.build. A null part throws NullPointerException whose message
     * names the field; for example, a builder with padding unset fails with "Unexpected null
     * field: padding".
     */
    private RenderingComponentConfig(@Nonnull final Builder builder) {
        this.size = Preconditions.checkNotNull(builder.size, "Unexpected null field: size");
        this.padding = Preconditions.checkNotNull(builder.padding, "Unexpected null field: padding");
        this.position =
                Preconditions.checkNotNull(builder.position, "Unexpected null field: position");
    }

    /** Builder for RenderingComponentConfig. */
    public static class Builder {
        /**
         * Public mutable slots filled by the parser or by callers. build reads them at call time,
         * so each call creates a new config from the current values and the builder can be changed
         * and built again.
         */
        public RenderingComponentSize size;
        public RenderingComponentPadding padding;
        public RenderingComponentPosition position;

        @Nonnull
        public RenderingComponentConfig build() {
            return new RenderingComponentConfig(this);
        }
    }

    /**
     * Value equality over all three parts. It stays consistent with hashCode, which hashes the
     * same three fields.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof RenderingComponentConfig)) {
            return false;
        } else {
            final RenderingComponentConfig other = (RenderingComponentConfig) obj;
            return Objects.equal(this.size, other.size)
                    && Objects.equal(this.padding, other.padding)
                    && Objects.equal(this.position, other.position);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.size, this.padding, this.position);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("size", this.size)
                .add("padding", this.padding)
                .add("position", this.position)
                .toString();
    }

    /** Parser for converting JSON data into RenderingComponentConfig instances. */
    public static class Parser extends JacksonJsonParserBase<RenderingComponentConfig> {
        /**
         * Creates one child parser per nested type, all sharing the same ObjectMapper, and keeps
         * them for every later parse call. Per-parse state lives only in a local Builder.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mRenderingComponentPaddingParser =
                    new RenderingComponentPadding.Parser(objectMapper);
            mRenderingComponentSizeParser = new RenderingComponentSize.Parser(objectMapper);
            mRenderingComponentPositionParser = new RenderingComponentPosition.Parser(objectMapper);
        }

        // The individual parsers.
        private final RenderingComponentPadding.Parser mRenderingComponentPaddingParser;
        private final RenderingComponentSize.Parser mRenderingComponentSizeParser;
        private final RenderingComponentPosition.Parser mRenderingComponentPositionParser;

        /**
         * Tree entry point. The trace is ended in finally, so it closes even when parsing throws.
         */
        @Nonnull
        @Override
        public RenderingComponentConfig parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            final Object timer =
                    service.beginTrace("RenderingComponentConfig:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                service.endTrace(timer);
            }
        }

        /**
         * Streaming entry point. The parser must sit on this object's START_OBJECT token, because
         * parseInternal checks for it before reading any field.
         */
        @Nonnull
        @Override
        public RenderingComponentConfig parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            final Object timer =
                    service.beginTrace("RenderingComponentConfig:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                service.endTrace(timer);
            }
        }

        /**
         * Rejects a non-object node up front, then walks its field names. Names other than the
         * three known ones match no case and are ignored, since a tree needs no skipping. A JSON
         * null stores null in the builder slot, which the checks after the loop then treat as
         * missing.
         */
        @Nonnull
        private RenderingComponentConfig parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "RenderingComponentConfig");
            final Builder builder = new Builder();

            // For each field, parse and set in the builder. Unknown fields are ignored;
            // fields that fail to parse are reported and skipped.
            for (Iterator<String> itr = jsonNode.fieldNames(); itr.hasNext(); ) {
                String fieldName = itr.next();
                JsonNode node = jsonNode.get(fieldName);
                // The catch sits inside the loop, so one bad field costs only that field and the
                // loop goes on with the next name.
                try {
                    switch (fieldName) {
                        case "padding":
                            builder.padding = (node.isNull())
                                    ? null
                                    : mRenderingComponentPaddingParser.parse(node);
                            break;
                        case "size":
                            builder.size = (node.isNull())
                                    ? null
                                    : mRenderingComponentSizeParser.parse(node);
                            break;
                        case "position":
                            builder.position = (node.isNull())
                                    ? null
                                    : mRenderingComponentPositionParser.parse(node);
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing RenderingComponentConfig"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }

            // Each of the three parts is required. These checks run before build, which would
            // otherwise fail on the first null part with a NullPointerException.
            JsonParsingUtils.checkNotNull(builder.size, this, "size");
            JsonParsingUtils.checkNotNull(builder.padding, this, "padding");
            JsonParsingUtils.checkNotNull(builder.position, this, "position");
            return builder.build();
        }

        /**
         * Reads tokens while isInsideObject accepts them and passes over any token that is not a
         * field name. For each name it moves the parser onto the value, so a child parser starts
         * on that value's first token, for example the START_OBJECT its own check requires.
         */
        @Nonnull
        private RenderingComponentConfig parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String currentName = jsonParser.getCurrentName();
                // Moves from the name to its value. The null test and the child parsers below rely
                // on this position.
                jsonParser.nextToken();

                JsonToken valueToken = jsonParser.getCurrentToken();
                try {
                    // A field repeated in the stream is parsed each time, and because each case
                    // overwrites its builder slot, the last occurrence that parses wins.
                    switch (currentName) {
                        case "padding":
                            builder.padding = (valueToken == JsonToken.VALUE_NULL)
                                    ? null
                                    : mRenderingComponentPaddingParser.parse(jsonParser);
                            break;
                        case "size":
                            builder.size = (valueToken == JsonToken.VALUE_NULL)
                                    ? null
                                    : mRenderingComponentSizeParser.parse(jsonParser);
                            break;
                        case "position":
                            builder.position = (valueToken == JsonToken.VALUE_NULL)
                                    ? null
                                    : mRenderingComponentPositionParser.parse(jsonParser);
                            break;
                        // Unknown fields must be skipped whole. For "extra":{"size":null},
                        // skipChildren jumps to the inner object's closing token; without it, the
                        // inner "size" name would be read as this object's own size field.
                        default:
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing RenderingComponentConfig"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.size, this, "size");
            JsonParsingUtils.checkNotNull(builder.padding, this, "padding");
            JsonParsingUtils.checkNotNull(builder.position, this, "position");
            return builder.build();
        }
    }
}
