/*
 * Describes presentation details: a required version string, an optional template identifier enum
 * and an optional timestamp, all built from JSON. Parser reads either a JsonNode tree or a
 * streaming JsonParser into a Builder, using a string, enum or date parser for each field. It logs
 * and moves past any field that fails, then checks version before build(). The private constructor
 * is reached only through Builder.build(); it wraps the optional fields in Guava Optionals and
 * rejects a null version.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PresentationData {

    /**
     * A missing version throws NullPointerException with the given message, so even a hand-filled
     * Builder can't produce an instance without it. A null templateId or time becomes an absent
     * Optional.
     */
    private PresentationData(@Nonnull final Builder builder) {

        version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");

        templateId = Optional.fromNullable(builder.templateId);

        time = Optional.fromNullable(builder.time);
    }

    /**
     * Version string of the PresentationData.
     */
    @Nonnull
    public final String version;

    /**
     * The ID of the template.
     */
    @Nonnull
    public final Optional<TemplateIdEnum> templateId;

    /**
     * Timestamp of the PresentationData.
     */
    @Nonnull
    public final Optional<Date> time;

    /**
     * Compares all three fields. Absent Optionals equal each other, and two present times compare
     * through Date.equals, by millisecond value.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof PresentationData)) {
            return false;
        }

        final PresentationData otherObj = (PresentationData) other;
        return Objects.equal(version, otherObj.version) &&
                Objects.equal(templateId, otherObj.templateId) &&
                Objects.equal(time, otherObj.time);
    }

    /**
     * Hashes the same three fields that equals compares, so equal instances hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(version, templateId, time);
    }

    @Override
    public String toString() {
        // Prints the Optionals as wrapped values, so an absent template or time shows as an absent
        // Optional, not as null.
        return MoreObjects.toStringHelper(this)
                .add("version", version)
                .add("templateId", templateId)
                .add("time", time)
                .toString();
    }

    /**
     * Plain mutable fields with no checks; version is enforced only when build() runs the
     * constructor.
     */
    public static class Builder {

        public String version;

        public TemplateIdEnum templateId;

        public Date time;

        @Nonnull
        public PresentationData build() {
            return new PresentationData(this);
        }
    }
    /**
     * Each instance builds its own enum parser for templateId; dates and strings use shared
     * singleton parsers.
     */
    public static class Parser extends JacksonJsonParserBase<PresentationData> {
        private final EnumParser<TemplateIdEnum> mTemplateIdEnumParser = EnumParser.newParser(TemplateIdEnum.class);
        private final SimpleParsers.DateParser mTimestampParser = SimpleParsers.DateParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper om) {
            super(om);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Wraps the tree path in a trace that the finally block ends on both success and failure.
         */
        @Override
        @Nonnull
        public PresentationData parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTreeTraceHandle = proxy.beginTrace("PresentationData:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(parseTreeTraceHandle);
            }
        }

        /**
         * Streaming entry; jp must already be on the object's START_OBJECT token.
         */
        @Override
        @Nonnull
        public PresentationData parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTraceHandle = proxy.beginTrace("PresentationData:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(parseTraceHandle);
            }
        }

        @Nonnull
        private PresentationData parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // A root that is not a JSON object is rejected before iteration.
            JsonParsingUtils.throwIfNotObject(root, "PresentationData");

            final Builder builder = new Builder();

            // For {"version": "1", "foo": [1, 2]} only version is set; foo is ignored, and
            // templateId and time end up absent.
            final Iterator<String> it = root.fieldNames();
            while (it.hasNext()) {
                final String fieldName = it.next();
                final JsonNode childNode = root.get(fieldName);
                // Each field gets its own try, so when a parser throws JsonContractException for
                // one value, only that field stays unset and the rest still parse.
                try {
                    switch (fieldName) {
                      case "version":
                        // A JSON null is stored as null here and fails only later, at the
                        // required-field check.
                        builder.version = !childNode.isNull() ? mStringParser.parse(childNode) : null;
                        break;
                      case "templateId":
                        builder.templateId = !childNode.isNull() ? mTemplateIdEnumParser.parse(childNode) : null;
                        break;
                      case "time":
                        builder.time = !childNode.isNull() ? mTimestampParser.parse(childNode) : null;
                        break;
                      // Unknown names are ignored; tree nodes need no skipping.
                      default:
                        break;
                    }
                } catch (final JsonContractException e) {
                    // Logging replaces propagation, so a bad optional field silently stays absent
                    // in the built object.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + "PresentationData" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Checked after the loop, so version may appear anywhere; templateId and time may stay
            // null.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        @Nonnull
        private PresentationData parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The parser must stand on START_OBJECT before any token is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken cur;
            while (JsonValidator.isInsideObject(cur = jp.nextToken())) {
                // Tokens that are not field names are passed over; the loop runs while
                // isInsideObject accepts the next token.
                if (cur != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Moves onto the value, so curToken can tell a JSON null from a value the chosen
                // parser consumes.
                jp.nextToken();
                final JsonToken curToken = jp.getCurrentToken();
                try {
                switch (fieldName) {
                  case "version":
                    builder.version = curToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                    break;
                  case "templateId":
                    builder.templateId = curToken != JsonToken.VALUE_NULL ? mTemplateIdEnumParser.parse(jp) : null;
                    break;
                  case "time":
                    builder.time = curToken != JsonToken.VALUE_NULL ? mTimestampParser.parse(jp) : null;
                    break;
                  default:
                    // Unknown values are skipped whole, nested objects and arrays included,
                    // keeping the loop at field level.
                    jp.skipChildren();
                    break;
                }
                } catch (final JsonContractException e) {
                    // When the failing value opened an object or array, skipChildren moves past
                    // its end before logging, so the next pass starts at a field boundary.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + "PresentationData" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }
    }
}
