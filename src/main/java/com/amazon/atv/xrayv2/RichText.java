/*
 * Wraps an optional list of RichTextParameters items and reads it from JSON either as a JsonNode
 * tree or from a streaming JsonParser. Each public parse method opens a trace, calls the matching
 * parseInternal, and ends the trace in finally. Item parsing is delegated to a ListParser built
 * around a RichTextParameters.Parser that shares this parser's ObjectMapper. There are no required
 * fields, so an empty object still yields a RichText whose items are absent.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

@SuppressWarnings("all")
public class RichText {
    @Nonnull
    public final Optional<ImmutableList<RichTextParameters>> items;

    private RichText(@Nonnull Builder builder) {
        // Optional.fromNullable turns the Builder's null into Optional.absent(), so the field
        // itself is never null.
        this.items = Optional.fromNullable(builder.items);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RichText)) {
            return false;
        }
        RichText other = (RichText)obj;
        // Two instances with absent items are equal; present lists are compared element by element
        // through list equality, which uses RichTextParameters.equals.
        return Objects.equal(this.items, other.items);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.items);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("items", this.items).toString();
    }

    public static class Builder {
        public ImmutableList<RichTextParameters> items;

        public RichText build() {
            return new RichText(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<RichText> {
        private final ListParser<RichTextParameters> mRichTextListParser;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            // The list parser is built once per Parser and reused for every items field read by
            // either path.
            this.mRichTextListParser = ListParser.newParser(new RichTextParameters.Parser(mapper));
        }

        @Override
        @Nonnull
        public RichText parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceInfo = serviceTypesProxy.beginTrace("RichText:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceInfo);
            }
        }

        @Override
        @Nonnull
        public RichText parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceInfo = serviceTypesProxy.beginTrace("RichText:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceInfo);
            }
        }

        @Nonnull
        private RichText parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "RichText");
            Builder builder = new Builder();
            for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
                String fieldName = it.next();
                JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "items":
                            // Parse the complex VALUE
                            builder.items = fieldNode.isNull() ? null : mRichTextListParser.parse(fieldNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing RichText so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private RichText parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Loops until the object's closing token; a repeated items key simply overwrites the
            // earlier value in the Builder.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jp.getCurrentName();
                jp.nextToken(); // Advance the pointer so that it can be parsed
                JsonToken fieldValue = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "items":
                            // Parse the complex VALUE
                            builder.items = (fieldValue == JsonToken.VALUE_NULL) ? null : mRichTextListParser.parse(jp);
                            break;
                        // Consumes an unknown field's whole value, including any nested object or
                        // array, so the loop resumes at the next field name.
                        default:
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing RichText so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No required-field check runs here, unlike RichTextParameters, so any object that
            // passes the START_OBJECT check produces a result.
            return builder.build();
        }
    }
}
