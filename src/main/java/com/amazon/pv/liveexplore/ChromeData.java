/*
 * Holds one immutable chrome entry (label, icon and analytics, plus optional flags and
 * accessibility) and builds it from JSON. The nested Parser reads either a Jackson tree node or a
 * streaming JsonParser and fills a mutable Builder field by field. It then checks that label, icon
 * and analytics were set and calls build, which wraps the optional values in Optional and rejects
 * nulls in the required ones. Both public parse methods run inside a ServiceTypesProxy trace that
 * a finally block ends. A field whose value throws JsonContractException is reported and left
 * unset, and parsing continues with the remaining fields.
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

public class ChromeData {
    /**
     * Absent when the JSON key was missing, explicitly null or failed to parse, because the
     * constructor maps a null builder field through Optional.fromNullable.
     */
    public final Optional<Boolean> isEstopped;

    @Nonnull
    public final String label;

    @Nonnull
    public final String icon;

    public final Optional<Boolean> defaultFocus;

    @Nonnull
    public final ChromeAnalytics analytics;

    public final Optional<ChromeAccessibility> accessibility;

    /**
     * Reached only through Builder.build. Required fields go through Guava
     * Preconditions.checkNotNull, so a Builder missing label, icon or analytics throws
     * NullPointerException naming the field instead of producing a partial object.
     */
    private ChromeData(Builder builder) {
        this.isEstopped = Optional.fromNullable(builder.isEstopped);
        this.label = Preconditions.checkNotNull(builder.label, "Unexpected null field: label");
        this.icon = Preconditions.checkNotNull(builder.icon, "Unexpected null field: icon");
        this.defaultFocus = Optional.fromNullable(builder.defaultFocus);
        this.analytics = Preconditions.checkNotNull(builder.analytics, "Unexpected null field: analytics");
        this.accessibility = Optional.fromNullable(builder.accessibility);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ChromeData)) {
            return false;
        }

        final ChromeData instance = (ChromeData) obj;

        // Compares all six fields, the Optional ones included, so two instances with absent
        // accessibility are equal, but absent versus present are not. hashCode uses the same six
        // fields to stay consistent with this method.
        return Objects.equal(this.isEstopped, instance.isEstopped) &&
                Objects.equal(this.label, instance.label) &&
                Objects.equal(this.icon, instance.icon) &&
                Objects.equal(this.defaultFocus, instance.defaultFocus) &&
                Objects.equal(this.analytics, instance.analytics) &&
                Objects.equal(this.accessibility, instance.accessibility);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(isEstopped, label, icon, defaultFocus, analytics, accessibility);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("isEstopped", isEstopped)
                .add("label", label)
                .add("icon", icon)
                .add("defaultFocus", defaultFocus)
                .add("analytics", analytics)
                .add("accessibility", accessibility)
                .toString();
    }

    /**
     * Mutable public-field holder that the parser writes into as fields arrive in any order. A
     * null field means the field was not seen or was explicitly null, and nothing is validated
     * until build.
     */
    public static class Builder {
        public Boolean isEstopped;

        public String label;

        public String icon;

        public Boolean defaultFocus;

        public ChromeAnalytics analytics;

        public ChromeAccessibility accessibility;

        public Builder() {
        }

        /**
         * Builds a new {@link ChromeData}.
         *
         * @return a new {@link ChromeData}
         */
        public ChromeData build() {
            return new ChromeData(this);
        }
    }

    /**
     * The sub-parsers are created once per Parser and reused for every field and every call; the
     * nested analytics and accessibility parsers share the same ObjectMapper.
     */
    public static class Parser extends JacksonJsonParserBase<ChromeData> {
        private final SimpleParsers.BooleanParser mBooleanParser;
        private final ChromeAnalytics.Parser mChromeAnalyticsParser;
        private final ChromeAccessibility.Parser mChromeAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            this.mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            this.mChromeAnalyticsParser = new ChromeAnalytics.Parser(objectMapper);
            this.mChromeAccessibilityParser = new ChromeAccessibility.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public ChromeData parse(@Nonnull final JsonNode treeNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace must be handed back to endTrace, and the finally block
            // ends the trace even when parsing throws.
            final Object token = serviceTypesProxy.beginTrace("ChromeData:ParseTree");
            try {
                return parseInternal(treeNode);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public ChromeData parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("ChromeData:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private ChromeData parseInternal(@Nonnull final JsonNode treeNode) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read, so the loop below can treat
            // fieldNames as the object's keys.
            JsonParsingUtils.throwIfNotObject(treeNode, "ChromeData");

            final Builder builder = new ChromeData.Builder();

            final Iterator<String> fieldNames = treeNode.fieldNames();

            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Keys are taken in the node's own order; the switch only assigns, so the order
                // does not change the result.
                final JsonNode jsonNode = treeNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "isEstopped":
                            // An explicit JSON null bypasses the sub-parser and leaves the builder
                            // field null. For an optional field this becomes Optional.absent; for
                            // a required field it is caught by the checks after the loop.
                            builder.isEstopped = jsonNode.isNull() ? null : mBooleanParser.parse(jsonNode);
                            break;

                        case "label":
                            builder.label = jsonNode.isNull() ? null : mStringParser.parse(jsonNode);
                            break;

                        case "icon":
                            builder.icon = jsonNode.isNull() ? null : mStringParser.parse(jsonNode);
                            break;

                        case "defaultFocus":
                            builder.defaultFocus = jsonNode.isNull() ? null : mBooleanParser.parse(jsonNode);
                            break;

                        case "analytics":
                            builder.analytics = jsonNode.isNull() ? null : mChromeAnalyticsParser.parse(jsonNode);
                            break;

                        case "accessibility":
                            builder.accessibility = jsonNode.isNull() ? null : mChromeAccessibilityParser.parse(jsonNode);
                            break;

                        // Unknown keys are ignored, and nothing has to be skipped because the tree
                        // node is already fully read.
                        default: {
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ChromeData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs after the loop, so a required field that was missing, null or failed above is
            // flagged here. For example, {"label":"Home","icon":"x"} passes the first two checks
            // and stops at analytics.
            JsonParsingUtils.checkNotNull(builder.label, this, "label");
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");
            JsonParsingUtils.checkNotNull(builder.analytics, this, "analytics");

            return builder.build();
        }

        @Nonnull
        private ChromeData parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new ChromeData.Builder();

            // The caller must have the parser positioned on the object's START_OBJECT token, not
            // before it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only a FIELD_NAME token starts a field; any other token reaching this point is
                // passed over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();

                // Moves onto the value's first token so that the null check and the sub-parsers
                // see the value rather than the key.
                parser.nextToken();

                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "isEstopped":
                            // A repeated key in the stream overwrites the earlier value, so the
                            // last successfully parsed occurrence wins.
                            builder.isEstopped = currentToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                            break;

                        case "label":
                            builder.label = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;

                        case "icon":
                            builder.icon = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;

                        case "defaultFocus":
                            builder.defaultFocus = currentToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                            break;

                        case "analytics":
                            builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : mChromeAnalyticsParser.parse(parser);
                            break;

                        case "accessibility":
                            builder.accessibility = currentToken == JsonToken.VALUE_NULL ? null : mChromeAccessibilityParser.parse(parser);
                            break;

                        default: {
                            // skipChildren moves past a nested object or array under an unknown
                            // key, so its inner tokens are not read as this object's fields. For a
                            // scalar value it leaves the parser where it is.
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ChromeData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Applies the same required-field rule as the tree path, so both entry points accept
            // and reject the same inputs.
            JsonParsingUtils.checkNotNull(builder.label, this, "label");
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");
            JsonParsingUtils.checkNotNull(builder.analytics, this, "analytics");

            return builder.build();
        }
    }
}
