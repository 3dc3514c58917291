/*
 * Holds a link to a video as an immutable value, built from a JSON object in which only gti is
 * required. videoMaterialType, primaryText and secondaryText may be missing or null and then
 * become absent Optionals. The nested Parser reads either a JsonNode tree or a streaming
 * JsonParser into a mutable Builder, then calls build(), which passes the Builder to the private
 * constructor where nulls are wrapped and gti is checked. A field whose value fails to parse is
 * reported through ServiceTypesProxy and left unset, so one bad optional field does not reject the
 * whole link.
 */
package com.amazon.avod.xray;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class VideoLink {
    /**
     * Absent when the JSON member was missing, was null or failed to parse; primaryText and
     * secondaryText follow the same rule.
     */
    public final @Nonnull Optional<String> videoMaterialType;
    public final @Nonnull Optional<String> primaryText;
    public final @Nonnull String gti;
    public final @Nonnull Optional<String> secondaryText;

    /**
     * Private, so instances come only from Builder.build(); each call reads the builder's fields
     * as they are at that moment.
     */
    private VideoLink(@Nonnull final Builder builder) {
        this.videoMaterialType = Optional.fromNullable(builder.videoMaterialType);
        this.primaryText = Optional.fromNullable(builder.primaryText);
        // Throws NullPointerException with this message when gti was never set, which also covers
        // callers that fill a Builder by hand instead of through Parser.
        this.gti = Preconditions.checkNotNull(builder.gti, "Unexpected null field: gti");
        this.secondaryText = Optional.fromNullable(builder.secondaryText);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof VideoLink)) {
            return false;
        }

        final VideoLink other = (VideoLink)obj;
        // Compares the Optional wrappers, so two absent values are equal; hashCode uses the same
        // four fields to stay consistent with this.
        return Objects.equal(this.videoMaterialType, other.videoMaterialType) &&
               Objects.equal(this.primaryText, other.primaryText) &&
               Objects.equal(this.gti, other.gti) &&
               Objects.equal(this.secondaryText, other.secondaryText);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(videoMaterialType, primaryText, gti, secondaryText);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                           .add("videoMaterialType", videoMaterialType)
                           .add("primaryText", primaryText)
                           .add("gti", gti)
                           .add("secondaryText", secondaryText)
                           .toString();
    }

    /** Parser. */
    public static class Parser extends JacksonJsonParserBase<VideoLink> {
        private final @Nonnull SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(final @Nonnull ObjectMapper objectMapper) { super(objectMapper); }

        @Nonnull
        @Override
        public VideoLink parse(final @Nonnull JsonNode node)
        throws IOException, JsonContractException {
            // The finally block ends the trace even when parsing throws; the streaming overload
            // below does the same under its own trace name.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceObject = serviceTypesProxy.beginTrace("VideoLink:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        @Nonnull
        @Override
        public VideoLink parse(final @Nonnull JsonParser jsonParser)
        throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceObject = serviceTypesProxy.beginTrace("VideoLink:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        @Nonnull
        private VideoLink parseInternal(final @Nonnull JsonNode node)
        throws IOException, JsonContractException {
            // Without this check an array or scalar would yield no field names and go straight to
            // the gti check with nothing read.
            JsonParsingUtils.throwIfNotObject(node, "VideoLink");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = node.get(fieldName);

                try {
                    // Names match exactly and case-sensitively, and unknown members are ignored. A
                    // JSON null stores null, which becomes an absent Optional, or for gti fails
                    // the required check after the loop.
                    switch (fieldName) {
                    case "videoMaterialType":
                        builder.videoMaterialType = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "primaryText":
                        builder.primaryText = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "gti":
                        builder.gti = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "secondaryText":
                        builder.secondaryText = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    default:
                        // ignore unknown field
                    }
                } catch (final JsonContractException e) {
                    // The exception for one field is reported with that field's name and
                    // swallowed, so the loop goes on and the builder field keeps its earlier
                    // value, null if it was never set.
                    final String errorMsg = fieldName + " failed to parse when parsing VideoLink "
                                          + "so we may drop this from the response (if field was required)."
                                          + " Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, errorMsg);
                }

            }

            // Required properties
            JsonParsingUtils.checkNotNull(builder.gti, this, "gti");

            return builder.build();
        }

        @Nonnull
        private VideoLink parseInternal(final @Nonnull JsonParser jsonParser)
        throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller must leave the parser on this object's START_OBJECT token,
            // not before it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken token;
            while (JsonValidator.isInsideObject(token = jsonParser.nextToken())) {

                // Values are consumed right after their names below, so any other token here is
                // passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Moves from the name to its value; valueToken lets a JSON null be detected
                // without consuming it.
                jsonParser.nextToken();
                final JsonToken valueToken = jsonParser.getCurrentToken();
                try {
                    // A repeated member overwrites the earlier one, so the last occurrence wins.
                    // For unknown members, skipChildren jumps over a whole object or array value
                    // and does nothing for a scalar, so the next nextToken lands on a field name.
                    switch (fieldName) {
                    case "videoMaterialType":
                        builder.videoMaterialType = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                        break;
                    case "primaryText":
                        builder.primaryText = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                        break;
                    case "gti":
                        builder.gti = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                        break;
                    case "secondaryText":
                        builder.secondaryText = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                        break;
                    default:
                        // Skip value for unknown field
                        jsonParser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // If the failed value is an object or array the parser still sits on, this
                    // skips its contents so they are not read as fields of this VideoLink.
                    jsonParser.skipChildren();
                    final String errorMsg = fieldName + " failed to parse when parsing VideoLink "
                                          + "so we may drop this from the response (if field was required)."
                                          + " Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, errorMsg);
                }

            }

            // Required properties
            JsonParsingUtils.checkNotNull(builder.gti, this, "gti");

            return builder.build();
        }
    }

    /** Builder. */
    public static class Builder {
        /**
         * Filled directly by Parser; nothing is checked until build().
         */
        public String gti;
        public String primaryText;
        public String secondaryText;
        public String videoMaterialType;
        public VideoLink build() {
            return new VideoLink(this);
        }
    }
}
