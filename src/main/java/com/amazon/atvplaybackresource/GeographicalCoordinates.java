/*
 * Represents a latitude and longitude kept as strings, with no numeric conversion or range check,
 * and builds them from a JSON object. The Parser offers two entry points, a tree-based one over
 * JsonNode and a streaming one over JsonParser. Both walk the object's keys, fill the public
 * fields of Builder, and call build() at the end, which wraps each field in an Optional. Keys
 * other than the two coordinates are ignored. A coordinate that fails to parse is reported through
 * ServiceTypesProxy and left absent instead of failing the whole object. Each parse call runs
 * inside a named trace.
 */
package com.amazon.atvplaybackresource;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GeographicalCoordinates {
    /**
     * Holds the raw text, such as "47.6", exactly as the string parser returns it. It is absent if
     * the key is missing, null or unparseable.
     */
    public final Optional<String> latitude;
    public final Optional<String> longitude;

    /**
     * Private, so instances are made only through build(); null builder values become
     * Optional.absent().
     */
    private GeographicalCoordinates(@Nonnull Builder builder) {
        this.latitude = Optional.fromNullable(builder.latitude);
        this.longitude = Optional.fromNullable(builder.longitude);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GeographicalCoordinates)) {
            return false;
        }
        GeographicalCoordinates other = (GeographicalCoordinates)obj;

        // Both coordinates must match. An instance with only a latitude present never equals one
        // that has both.
        return (Objects.equal(this.latitude, other.latitude) &&
                Objects.equal(this.longitude, other.longitude));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps the hashCode contract.
        return Objects.hashCode(this.latitude, this.longitude);
    }

    @Override
    public String toString() {
        // Prints the Optional wrappers, so an absent coordinate shows as absent rather than as
        // null.
        return MoreObjects.toStringHelper(this)
                   .add("latitude", this.latitude)
                   .add("longitude", this.longitude)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<GeographicalCoordinates> {
        /**
         * One shared string parser serves both coordinate keys.
         */
        private final SimpleParsers.StringParser mstringTargetParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public GeographicalCoordinates parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The "ParseTree" label separates tree parsing from the streaming "Parse" label below.
            // The trace is ended in finally even when parsing throws.
            Object traceToken = proxy.beginTrace("GeographicalCoordinates:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public GeographicalCoordinates parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceToken = proxy.beginTrace("GeographicalCoordinates:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private GeographicalCoordinates parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Fails before anything is built if the root is not a JSON object.
            JsonParsingUtils.throwIfNotObject(rootNode, "GeographicalCoordinates");

            final GeographicalCoordinates.Builder result = new GeographicalCoordinates.Builder();
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // The key was just taken from this same node, so childNode is a value node here. A
                // JSON null arrives as a null node, which the isNull checks below detect.
                final JsonNode childNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "latitude":
                            // For example, {"latitude":"47.6","longitude":null} gives a latitude
                            // of "47.6" and an absent longitude.
                            result.latitude = !childNode.isNull()
                                                ? mstringTargetParser.parse(childNode)
                                                : null;
                            break;
                        case "longitude":
                            result.longitude = !childNode.isNull()
                                                ? mstringTargetParser.parse(childNode)
                                                : null;
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing GeographicalCoordinates so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }
            return result.build();
        }

        @Nonnull
        private GeographicalCoordinates parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final GeographicalCoordinates.Builder result = new GeographicalCoordinates.Builder();

            // The caller must leave the parser on the object's START_OBJECT token, or this check
            // rejects the input.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each turn reads the next token, and the loop runs for as long as
            // JsonValidator.isInsideObject accepts that token.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves from the field name to its value before the switch inspects it.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "latitude":
                            // Checking for VALUE_NULL first means the string parser is never
                            // called on a null token; null stays null and later becomes absent.
                            result.latitude = currentToken != JsonToken.VALUE_NULL
                                                ? mstringTargetParser.parse(parser)
                                                : null;
                            break;
                        case "longitude":
                            result.longitude = currentToken != JsonToken.VALUE_NULL
                                                ? mstringTargetParser.parse(parser)
                                                : null;
                            break;
                        default:
                            // Unknown keys have their whole value skipped, including nested
                            // objects or arrays, so their contents are never mistaken for
                            // coordinate fields.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing GeographicalCoordinates so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }
            return result.build();
        }
    }

    public static class Builder {
        /**
         * Written directly by both parse paths; null means the value was never set or was null in
         * the JSON.
         */
        public String latitude;
        public String longitude;

        public GeographicalCoordinates build() {
            return new GeographicalCoordinates(this);
        }
    }
}
