/*
 * Holds one styled text run: required text plus optional fontColor and fontType strings, read from
 * JSON as a JsonNode tree or from a streaming JsonParser. Both public parse methods wrap the
 * matching parseInternal in a trace that is ended in finally. Each parseInternal reads the three
 * string fields through a shared StringParser, logs and skips fields whose parsing breaks the
 * contract, then checks text before building. A null or missing text never yields an instance,
 * since the constructor rejects it.
 */
package com.amazon.atv.xrayv2;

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

@SuppressWarnings("all")
public class RichTextParameters {
    @Nonnull
    public final Optional<String> fontColor;

    @Nonnull
    public final String text;

    @Nonnull
    public final Optional<String> fontType;

    private RichTextParameters(@Nonnull Builder builder) {
        this.fontColor = Optional.fromNullable(builder.fontColor);
        // Throws NullPointerException with this message if text was never set, so text is always a
        // non-null String.
        this.text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
        this.fontType = Optional.fromNullable(builder.fontType);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RichTextParameters)) {
            return false;
        }
        RichTextParameters other = (RichTextParameters)obj;
        // Compares all three fields, the same set hashCode uses; two absent Optionals compare
        // equal.
        return Objects.equal(this.fontColor, other.fontColor)
                && Objects.equal(this.text, other.text)
                && Objects.equal(this.fontType, other.fontType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.fontColor, this.text, this.fontType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("fontColor", this.fontColor)
                .add("text", this.text)
                .add("fontType", this.fontType).toString();
    }

    /**
     * Fields are public and unchecked; text is the one that must be set before build(), or the
     * constructor throws.
     */
    public static class Builder {
        public String fontColor;

        public String fontType;

        public String text;

        public RichTextParameters build() {
            return new RichTextParameters(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<RichTextParameters> {
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            // Uses the shared StringParser singleton, so every Parser instance reads strings the
            // same way.
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public RichTextParameters parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceInfo = serviceTypesProxy.beginTrace("RichTextParameters:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceInfo);
            }
        }

        @Override
        @Nonnull
        public RichTextParameters parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceInfo = serviceTypesProxy.beginTrace("RichTextParameters:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceInfo);
            }
        }

        @Nonnull
        private RichTextParameters parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "RichTextParameters");
            Builder builder = new Builder();
            for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
                String fieldName = it.next();
                JsonNode fieldNode = node.get(fieldName);
                try {
                    // Unknown names fall through without a default case; the tree path needs no
                    // skipping.
                    switch (fieldName) {
                        case "fontColor":
                            // Parse the primitive VALUE
                            builder.fontColor = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "text":
                            // Parse the primitive VALUE
                            builder.text = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "fontType":
                            // Parse the primitive VALUE
                            builder.fontType = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing RichTextParameters so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after all fields have been read, because text may appear anywhere in the
            // object.
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            return builder.build();
        }

        @Nonnull
        private RichTextParameters parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Stops when JsonValidator reports the end of the object; tokens that are not field
            // names are passed over by continue.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jp.getCurrentName();
                // Moves onto the value so that the null test and StringParser read the value
                // token, not the name.
                jp.nextToken(); // Advance the pointer so that it can be parsed
                JsonToken fieldValue = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "fontColor":
                            // Parse the primitive VALUE
                            builder.fontColor = (fieldValue == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;
                        case "text":
                            // Parse the primitive VALUE
                            builder.text = (fieldValue == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;
                        case "fontType":
                            // Parse the primitive VALUE
                            builder.fontType = (fieldValue == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;
                        // skipChildren consumes nested objects or arrays of unknown fields so they
                        // are not mistaken for this object's fields.
                        default:
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing RichTextParameters so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Applies the same required-text rule as the tree path, after every field has been
            // read.
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            return builder.build();
        }
    }
}
