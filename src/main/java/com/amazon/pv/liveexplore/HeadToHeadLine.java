/*
 * Reads a JSON object holding six required fields into an immutable line value: five strings and
 * one Float. Parser offers two entry points. The JsonNode overload iterates the field names of a
 * tree, and the JsonParser overload streams tokens. Each is wrapped in a ServiceTypesProxy trace,
 * and each fills a shared Builder shape. A field whose value breaks the contract is logged and
 * left unset, and after the loop every field is checked for null before build. The constructor
 * then repeats that null check, so no built instance carries a null field.
 */
package com.amazon.pv.liveexplore;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class HeadToHeadLine {
    /**
     * All six public fields are non-null in any built instance, because the constructor checks
     * each one.
     */
    public final String leftColor;
    public final String label;
    public final String rightStat;
    /**
     * Boxed Float rather than a primitive float, so that the builder can hold null until the value
     * is parsed.
     */
    public final Float leftPercent;
    public final String leftStat;
    public final String rightColor;

    /**
     * Fields are checked in declaration order. The first null one throws a NullPointerException
     * naming that field, and later fields are not examined.
     */
    private HeadToHeadLine(Builder builder) {
        this.leftColor = Preconditions.checkNotNull(builder.leftColor, "Unexpected null field: leftColor");
        this.label = Preconditions.checkNotNull(builder.label, "Unexpected null field: label");
        this.rightStat = Preconditions.checkNotNull(builder.rightStat, "Unexpected null field: rightStat");
        this.leftPercent = Preconditions.checkNotNull(builder.leftPercent, "Unexpected null field: leftPercent");
        this.leftStat = Preconditions.checkNotNull(builder.leftStat, "Unexpected null field: leftStat");
        this.rightColor = Preconditions.checkNotNull(builder.rightColor, "Unexpected null field: rightColor");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof HeadToHeadLine)) {
            return false;
        }

        final HeadToHeadLine other = (HeadToHeadLine) obj;
        // Compares all six fields. leftPercent goes through Float.equals, so two NaN values count
        // as equal, while 0.0f and -0.0f do not.
        return Objects.equal(leftColor, other.leftColor) && Objects.equal(label, other.label) && Objects.equal(rightStat, other.rightStat) && Objects.equal(leftPercent, other.leftPercent) && Objects.equal(leftStat, other.leftStat) && Objects.equal(rightColor, other.rightColor);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps hashCode consistent with
        // equals.
        return Objects.hashCode(leftColor, label, rightStat, leftPercent, leftStat, rightColor);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("leftColor", leftColor)
                .add("label", label)
                .add("rightStat", rightStat)
                .add("leftPercent", leftPercent)
                .add("leftStat", leftStat)
                .add("rightColor", rightColor)
                .toString();
    }

    /**
     * Public mutable fields that the parsers assign directly. Any field left null makes build
     * throw.
     */
    public static class Builder {
        public String leftColor;
        public String label;
        public String rightStat;
        public Float leftPercent;
        public String leftStat;
        public String rightColor;

        public HeadToHeadLine build() {
            return new HeadToHeadLine(this);
        }
    }

    /**
     * Takes a JSON stream and parses it to produce {@link HeadToHeadLine}
     */
    public static class Parser extends JacksonJsonParserBase<HeadToHeadLine> {
        /**
         * Handles the only numeric field, leftPercent.
         */
        private final SimpleParsers.FloatParser mPercentParser = SimpleParsers.FloatParser.INSTANCE;
        /**
         * This refers to the same StringParser singleton as mStringParser, so the color fields are
         * read exactly like any other string.
         */
        private final SimpleParsers.StringParser mHexColorParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * @param jsonObjectMapper object that holds the JSON configuration for parsing JSON
         */
        public Parser(@Nonnull final ObjectMapper jsonObjectMapper) {
            super(jsonObjectMapper);
        }

        /**
         * Parse JSON from an instance of {@link JsonNode}
         */
        @Override
        @Nonnull
        public HeadToHeadLine parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace whether parseInternal returns or throws.
            final Object __token = servicetypesProxy.beginTrace("HeadToHeadLine:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                servicetypesProxy.endTrace(__token);
            }
        }

        /**
         * Parse JSON from an instance of {@link JsonParser}
         */
        @Override
        @Nonnull
        public HeadToHeadLine parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
            final Object __token = servicetypesProxy.beginTrace("HeadToHeadLine:Parse");
            try {
                return parseInternal(parser);
            } finally {
                servicetypesProxy.endTrace(__token);
            }
        }

        /**
         * Parsing implementation for parsing JSON from an instance of {@link JsonNode}
         */
        @Nonnull
        private HeadToHeadLine parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Fails fast when the root is not a JSON object.
            JsonParsingUtils.throwIfNotObject(root, "HeadToHeadLine");

            final Builder toReturn = new Builder();
            final Iterator<String> itr = root.fieldNames();
            while (itr.hasNext()) {
                final String fieldName = itr.next();
                final JsonNode node = root.get(fieldName);
                try {
                    // Maps each known key to its builder field. Any other key matches no case and
                    // is ignored.
                    switch (fieldName) {
                        case "leftColor":
                            // An explicit JSON null leaves the field null, and the required checks
                            // below then reject it.
                            toReturn.leftColor = node.isNull() ? null : mHexColorParser.parse(node);
                            break;
                        case "label":
                            toReturn.label = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "rightStat":
                            toReturn.rightStat = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "leftPercent":
                            // A non-null value goes through the float parser. A
                            // JsonContractException from it is caught and logged below, and
                            // leftPercent stays null.
                            toReturn.leftPercent = node.isNull() ? null : mPercentParser.parse(node);
                            break;
                        case "leftStat":
                            toReturn.leftStat = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "rightColor":
                            toReturn.rightColor = node.isNull() ? null : mHexColorParser.parse(node);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Catching per field lets a single bad value be logged without abandoning the
                    // rest of the object. IOException is not caught.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing HeadToHeadLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // All six fields are required. For example, an object with every key except rightColor
            // passes the first five checks, and the check for rightColor handles the missing value
            // before build is reached.
            JsonParsingUtils.checkNotNull(toReturn.leftColor, this, "leftColor");
            JsonParsingUtils.checkNotNull(toReturn.label, this, "label");
            JsonParsingUtils.checkNotNull(toReturn.rightStat, this, "rightStat");
            JsonParsingUtils.checkNotNull(toReturn.leftPercent, this, "leftPercent");
            JsonParsingUtils.checkNotNull(toReturn.leftStat, this, "leftStat");
            JsonParsingUtils.checkNotNull(toReturn.rightColor, this, "rightColor");

            return toReturn.build();
        }

        /**
         * Parsing implementation for parsing JSON from an instance of {@link JsonParser}
         */
        @Nonnull
        private HeadToHeadLine parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder toReturn = new Builder();

            // The caller must have advanced the parser to this object's START_OBJECT token first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Loops until the token stream leaves the object. Only FIELD_NAME tokens start work.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                token = parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY
                try {
                    switch (fieldName) {
                        case "leftColor":
                            // After the nextToken call above, token is the value token, so a null
                            // check here needs no lookahead. A repeated key overwrites the earlier
                            // value.
                            toReturn.leftColor = token == JsonToken.VALUE_NULL ? null : mHexColorParser.parse(parser);
                            break;
                        case "label":
                            toReturn.label = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "rightStat":
                            toReturn.rightStat = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "leftPercent":
                            // The float parser reads from the parser's current value token.
                            toReturn.leftPercent = token == JsonToken.VALUE_NULL ? null : mPercentParser.parse(parser);
                            break;
                        case "leftStat":
                            toReturn.leftStat = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "rightColor":
                            toReturn.rightColor = token == JsonToken.VALUE_NULL ? null : mHexColorParser.parse(parser);
                            break;
                        default:
                            // For an unknown key, skipChildren consumes a nested object or array
                            // up to its end. A scalar value needs no skipping, because the next
                            // nextToken moves past it.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // The failure is logged and the loop moves on to the next token. The field
                    // keeps whatever value it held before, which is null unless an earlier
                    // duplicate key set it.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing HeadToHeadLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs only after the whole object has been consumed, so the stream always ends at
            // this object's END_OBJECT even when a field is missing.
            JsonParsingUtils.checkNotNull(toReturn.leftColor, this, "leftColor");
            JsonParsingUtils.checkNotNull(toReturn.label, this, "label");
            JsonParsingUtils.checkNotNull(toReturn.rightStat, this, "rightStat");
            JsonParsingUtils.checkNotNull(toReturn.leftPercent, this, "leftPercent");
            JsonParsingUtils.checkNotNull(toReturn.leftStat, this, "leftStat");
            JsonParsingUtils.checkNotNull(toReturn.rightColor, this, "rightColor");

            return toReturn.build();
        }
    }
}
