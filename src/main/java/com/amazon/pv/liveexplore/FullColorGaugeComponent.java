/*
 * Models a gauge component with two required values, a left title string and a Float percentage,
 * plus an optional right title, right title suffix and accessibility data, and parses it from
 * JSON. The Parser reads either a Jackson tree node or a streaming JsonParser, stores each
 * recognised key into a Builder through the shared string and float parsers or
 * CardContentAccessibility.Parser, then checks ltTitle and pct before build(). A
 * JsonContractException on one field is reported through ServiceTypesProxy and that field stays
 * unset, so optional fields fall back to absent while the two required ones are checked once all
 * keys are read.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class FullColorGaugeComponent {
    @Nonnull
    public final Optional<String> rtTitleSuffix;

    @Nonnull
    public final String ltTitle;

    /**
     * Accessibility information
     */
    @Nonnull
    public final Optional<CardContentAccessibility> accessibility;

    @Nonnull
    public final Optional<String> rtTitle;

    /**
     * A boxed Float compared with Float.equals, so 0.5f matches 0.5f and NaN matches NaN, but 0.0f
     * and -0.0f count as different.
     */
    @Nonnull
    public final Float pct;

    /**
     * Optional fields map null to absent; ltTitle and pct go through Guava's checkNotNull, so
     * building with either left null throws NullPointerException with a message naming the field.
     */
    private FullColorGaugeComponent(@Nonnull final Builder builder) {
        this.rtTitleSuffix = Optional.fromNullable(builder.rtTitleSuffix);
        this.ltTitle = Preconditions.checkNotNull(builder.ltTitle, "Unexpected null field: ltTitle");
        this.accessibility = Optional.fromNullable(builder.accessibility);
        this.rtTitle = Optional.fromNullable(builder.rtTitle);
        this.pct = Preconditions.checkNotNull(builder.pct, "Unexpected null field: pct");
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof FullColorGaugeComponent)) {
            return false;
        }
        final FullColorGaugeComponent that = (FullColorGaugeComponent)other;
        // Fields compare pairwise through Objects.equal; Optional values match when both are
        // absent or both hold equal contents.
        return Objects.equal(rtTitleSuffix, that.rtTitleSuffix) && Objects.equal(ltTitle, that.ltTitle) && Objects.equal(accessibility, that.accessibility) && Objects.equal(rtTitle, that.rtTitle) && Objects.equal(pct, that.pct);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.rtTitleSuffix, this.ltTitle, this.accessibility, this.rtTitle, this.pct);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("rtTitleSuffix", rtTitleSuffix)
                .add("ltTitle", ltTitle)
                .add("accessibility", accessibility)
                .add("rtTitle", rtTitle)
                .add("pct", pct)
                .toString();
    }

    /**
     * All fields are public and start null; only ltTitle and pct must be set before build().
     */
    public static class Builder {
        public String rtTitleSuffix;
        public String ltTitle;
        public CardContentAccessibility accessibility;
        public String rtTitle;
        public Float pct;

        @Nonnull
        public FullColorGaugeComponent build() {
            return new FullColorGaugeComponent(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<FullColorGaugeComponent> {
        /**
         * Both simple parsers are shared INSTANCE singletons, while the accessibility parser is
         * created per Parser from the given ObjectMapper.
         */
        @Nonnull
        private final SimpleParsers.FloatParser mPercentParser = SimpleParsers.FloatParser.INSTANCE;
        @Nonnull
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        @Nonnull
        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;

        public Parser(@Nonnull final ObjectMapper jsonObjectMapper) {
            super(jsonObjectMapper);
            this.mCardContentAccessibilityParser = new CardContentAccessibility.Parser(jsonObjectMapper);
        }

        @Nonnull
        @Override
        public FullColorGaugeComponent parse(@Nonnull final JsonNode fullColorGaugeComponentNode) throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it even when parseInternal throws.
            final Object traceMarker = typesProxy.beginTrace("FullColorGaugeComponent:ParseTree");
            try {
                return parseInternal(fullColorGaugeComponentNode);
            } finally {
                typesProxy.endTrace(traceMarker);
            }
        }

        @Nonnull
        @Override
        public FullColorGaugeComponent parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            final Object traceMarker = typesProxy.beginTrace("FullColorGaugeComponent:Parse");
            try {
                return parseInternal(parser);
            } finally {
                typesProxy.endTrace(traceMarker);
            }
        }

        @Nonnull
        private FullColorGaugeComponent parseInternal(@Nonnull final JsonNode fullColorGaugeComponentNode) throws IOException, JsonContractException {
            // A non-object node is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(fullColorGaugeComponentNode, "FullColorGaugeComponent");

            final Builder fullColorGaugeComponent = new Builder();

            final Iterator<String> fieldNames = fullColorGaugeComponentNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Unknown keys match no case and are ignored. A JSON null stores null without
                // calling a parser, so "rtTitle": null leaves rtTitle absent in the result.
                final JsonNode fieldValue = fullColorGaugeComponentNode.get(fieldName);

                try {
                    switch(fieldName) {
                        case "rtTitleSuffix":
                            fullColorGaugeComponent.rtTitleSuffix = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "ltTitle":
                            fullColorGaugeComponent.ltTitle = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "accessibility":
                            fullColorGaugeComponent.accessibility = fieldValue.isNull() ? null : this.mCardContentAccessibilityParser.parse(fieldValue);
                            break;
                        case "rtTitle":
                            fullColorGaugeComponent.rtTitle = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "pct":
                            // A null pct stored here is not rejected on the spot; it is left for
                            // the required-field check after the loop.
                            fullColorGaugeComponent.pct = fieldValue.isNull() ? null : this.mPercentParser.parse(fieldValue);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FullColorGaugeComponent so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs after the loop so it sees each required field's final value, including one left
            // null by a JSON null, a failed parse or a missing key. Example: {"pct": 0.4} with no
            // ltTitle reaches this check with ltTitle still null.
            JsonParsingUtils.checkNotNull(fullColorGaugeComponent.ltTitle, this, "ltTitle");
            JsonParsingUtils.checkNotNull(fullColorGaugeComponent.pct, this, "pct");

            return fullColorGaugeComponent.build();
        }

        @Nonnull
        private FullColorGaugeComponent parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder fullColorGaugeComponent = new Builder();

            // The parser must already be on the object's opening brace; the loop then pulls tokens
            // until JsonValidator.isInsideObject rejects one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while(true) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                switch(token) {
                   case FIELD_NAME: {
                        final String fieldName = parser.getCurrentName();
                        // Moves from the key to its value so the VALUE_NULL test and the value
                        // parser start on the value's first token. Each value parser must end on
                        // the value's last token so the next nextToken lands on the following key.
                        parser.nextToken();
                        final JsonToken currentValueToken = parser.getCurrentToken();

                        try {
                            switch(fieldName) {
                                case "rtTitleSuffix":
                                    fullColorGaugeComponent.rtTitleSuffix = currentValueToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                    break;
                                case "ltTitle":
                                    fullColorGaugeComponent.ltTitle = currentValueToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                    break;
                                case "accessibility":
                                    fullColorGaugeComponent.accessibility = currentValueToken == JsonToken.VALUE_NULL ? null : this.mCardContentAccessibilityParser.parse(parser);
                                    break;
                                case "rtTitle":
                                    fullColorGaugeComponent.rtTitle = currentValueToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                    break;
                                case "pct":
                                    // If a key repeats, the later value overwrites the earlier, so
                                    // {"pct": 0.2, "pct": 0.7} yields 0.7.
                                    fullColorGaugeComponent.pct = currentValueToken == JsonToken.VALUE_NULL ? null : this.mPercentParser.parse(parser);
                                    break;
                                    // skipChildren skips a whole unknown object or array; for an
                                    // unknown scalar it does nothing and the next token is already
                                    // the following key.
                                    default: {
                                        // unknown fields are skipped over
                                        parser.skipChildren();
                                    }
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // When the failed value's opening brace or bracket is still the
                            // current token, skipChildren moves to its matching close so parsing
                            // resumes at the next key; otherwise it does nothing.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FullColorGaugeComponent so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }

                    }
                    break;
                    default: {}
                }
            }

            // Same required-field checks as the tree path, applied once the object has been fully
            // read.
            JsonParsingUtils.checkNotNull(fullColorGaugeComponent.ltTitle, this, "ltTitle");
            JsonParsingUtils.checkNotNull(fullColorGaugeComponent.pct, this, "pct");

            return fullColorGaugeComponent.build();
        }
    }

}
