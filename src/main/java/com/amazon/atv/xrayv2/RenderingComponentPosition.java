/*
 * Holds an immutable placement made of a VerticalPosition and a HorizontalPosition, and builds it
 * from JSON. The Parser fills a mutable Builder from either a tree node or a streaming parser,
 * turning each value into its enum through one EnumParser per axis, then builds. Both entry points
 * run inside a ServiceTypesProxy trace that is closed in finally. A field that fails to parse is
 * reported and skipped, and the checks after the loop then decide whether both axes are present.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

/** Position of a rendering component. */
public class RenderingComponentPosition {
    /**
     * Both axes are non-null once constructed, enforced by Guava's checkNotNull in the
     * constructor.
     */
    public final VerticalPosition vertical;
    public final HorizontalPosition horizontal;

    /**
     * Reached only from Builder.build. A missing axis throws NullPointerException; for example,
     * "Unexpected null field: horizontal" when only vertical was set.
     */
    private RenderingComponentPosition(@Nonnull final Builder builder) {
        this.vertical =
                Preconditions.checkNotNull(builder.vertical, "Unexpected null field: vertical");
        this.horizontal =
                Preconditions.checkNotNull(builder.horizontal, "Unexpected null field: horizontal");
    }

    /** Builder for RenderingComponentPosition. */
    public static class Builder {
        /**
         * Public slots start null. build copies their values at call time, so the builder can be
         * changed and built again.
         */
        public VerticalPosition vertical;
        public HorizontalPosition horizontal;

        @Nonnull
        public RenderingComponentPosition build() {
            return new RenderingComponentPosition(this);
        }
    }

    /**
     * Equal exactly when both axes match. hashCode combines the same two fields, keeping it
     * consistent with equals.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof RenderingComponentPosition)) {
            return false;
        } else {
            final RenderingComponentPosition other = (RenderingComponentPosition) obj;
            return Objects.equal(this.vertical, other.vertical)
                    && Objects.equal(this.horizontal, other.horizontal);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.vertical, this.horizontal);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("vertical", this.vertical)
                .add("horizontal", this.horizontal)
                .toString();
    }

    /** Parser for converting JSON data into RenderingComponentPosition instances. */
    public static class Parser extends JacksonJsonParserBase<RenderingComponentPosition> {
        /**
         * The two enum parsers below are created once per Parser and shared by every parse call.
         * Each call keeps its own local Builder.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        // The individual parsers.
        private final EnumParser<VerticalPosition> mVerticalPositionParser =
                EnumParser.newParser(VerticalPosition.class);
        private final EnumParser<HorizontalPosition> mHorizontalPositionParser =
                EnumParser.newParser(HorizontalPosition.class);

        /**
         * Tree entry point. Ending the trace in finally closes it even when parsing throws.
         */
        @Nonnull
        @Override
        public RenderingComponentPosition parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            final Object timer =
                    service.beginTrace("RenderingComponentPosition:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                service.endTrace(timer);
            }
        }

        /**
         * Streaming entry point. The parser must sit on the object's START_OBJECT token, which is
         * how RenderingComponentConfig leaves it when it hands over the position value.
         */
        @Nonnull
        @Override
        public RenderingComponentPosition parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            final Object timer =
                    service.beginTrace("RenderingComponentPosition:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                service.endTrace(timer);
            }
        }

        /**
         * Checks that the node is an object, then dispatches on each field name. Names other than
         * vertical and horizontal match no case and are ignored. A JSON null stores null, so that
         * axis then counts as missing in the checks below.
         */
        @Nonnull
        private RenderingComponentPosition parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "RenderingComponentPosition");
            final Builder builder = new Builder();

            // For each field, parse and set in the builder. Unknown fields are ignored;
            // fields that fail to parse are reported and skipped.
            for (Iterator<String> itr = jsonNode.fieldNames(); itr.hasNext(); ) {
                String fieldName = itr.next();
                JsonNode node = jsonNode.get(fieldName);
                // The try wraps one field only. An axis whose enum parse throws
                // JsonContractException is reported, and the loop carries on with the remaining
                // names.
                try {
                    switch (fieldName) {
                        case "vertical":
                            builder.vertical = (node.isNull())
                                    ? null
                                    : mVerticalPositionParser.parse(node);
                            break;
                        case "horizontal":
                            builder.horizontal = (node.isNull())
                                    ? null
                                    : mHorizontalPositionParser.parse(node);
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing RenderingComponentPosition"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }

            // Both axes are required. These checks come before build, whose constructor would
            // otherwise fail on the first null axis.
            JsonParsingUtils.checkNotNull(builder.vertical, this, "vertical");
            JsonParsingUtils.checkNotNull(builder.horizontal, this, "horizontal");
            return builder.build();
        }

        /**
         * Reads tokens while isInsideObject accepts them and ignores any token that is not a field
         * name. It moves from each name onto its value before dispatching, so the enum parser
         * reads the value token.
         */
        @Nonnull
        private RenderingComponentPosition parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String currentName = jsonParser.getCurrentName();
                jsonParser.nextToken();

                JsonToken valueToken = jsonParser.getCurrentToken();
                try {
                    // A repeated axis is parsed again and overwrites the slot. With two vertical
                    // entries, the second is kept if it parses; if it throws, the first value
                    // stays.
                    switch (currentName) {
                        case "vertical":
                            builder.vertical = (valueToken == JsonToken.VALUE_NULL)
                                    ? null
                                    : mVerticalPositionParser.parse(jsonParser);
                            break;
                        case "horizontal":
                            builder.horizontal = (valueToken == JsonToken.VALUE_NULL)
                                    ? null
                                    : mHorizontalPositionParser.parse(jsonParser);
                            break;
                        // Unknown fields are skipped whole, so names nested inside their objects
                        // are not mistaken for vertical or horizontal.
                        default:
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing RenderingComponentPosition"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.vertical, this, "vertical");
            JsonParsingUtils.checkNotNull(builder.horizontal, this, "horizontal");
            return builder.build();
        }
    }
}
