/*
 * Holds a page's presentation settings, which are a required version string plus an optional
 * template id and logo image, and reads them from Jackson JSON as either a parsed JsonNode tree or
 * a streaming JsonParser. Both public parse methods wrap the matching parseInternal in a
 * ServiceTypesProxy trace. Each parseInternal fills a Builder field by field, reports any field
 * that breaks its contract and keeps going, then checks version and calls build(). The private
 * constructor turns nulls into absent Optionals, and the built object is immutable.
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

public class PagePresentationData {

    @Nonnull
    public final String version;
    @Nonnull
    public final Optional<String> templateId;
    @Nonnull
    public final Optional<LogoImage> logoImage;

    /**
     * Throws NullPointerException with the given message when the builder's version is null;
     * templateId and logoImage become Optional.absent() for null, so none of the public fields is
     * ever null.
     */
    private PagePresentationData(@Nonnull final Builder builder) {
        version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        templateId = Optional.fromNullable(builder.templateId);
        logoImage = Optional.fromNullable(builder.logoImage);
    }

    /**
     * Returns true if other is of type PagePresentationData and all fields are equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PagePresentationData)) {
            return false;
        }
        PagePresentationData that = (PagePresentationData) other;
        // Optional fields compare by presence and then content, so two instances that both lack a
        // templateId can still be equal.
        return Objects.equal(this.version, that.version) &&
            Objects.equal(this.templateId, that.templateId) &&
            Objects.equal(this.logoImage, that.logoImage);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hashCode(version, templateId, logoImage);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("version", version)
            .add("templateId", templateId)
            .add("logoImage", logoImage)
            .toString();
    }

    /**
     * Builder of PagePresentationData objects intended by the parser.
     */
    public static class Builder {
        /**
         * These stay null until the parser or a caller sets them; build() rejects a null version,
         * while templateId and logoImage may stay null.
         */
        public String version;
        public String templateId;
        public LogoImage logoImage;

        @Nonnull
        public PagePresentationData build() {
            return new PagePresentationData(this);
        }
    }

    /**
     * Parser to construct PagePresentationData objects from other formats such JsonNode or JsonParser.
     */
    public static class Parser extends JacksonJsonParserBase<PagePresentationData> {
        @Nonnull private final LogoImage.Parser mLogoImageParser;
        @Nonnull private final SimpleParsers.StringParser mStringParser;

        /**
         * The logo sub-parser is built once from the mapper given here and reused for every parse;
         * the string parser is the shared singleton.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mLogoImageParser = new LogoImage.Parser(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public PagePresentationData parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // endTrace sits in finally so the trace is closed whether parseInternal returns or
            // throws.
            Object trace = proxy.beginTrace("PagePresentationData:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public PagePresentationData parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("PagePresentationData:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private PagePresentationData parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "PagePresentationData");
            Builder builder_ = new PagePresentationData.Builder();

            // Fields are visited in the node's order, and names not listed in the switch are
            // simply ignored, because a tree value needs no skipping.
            Iterator<String> fieldNames_ = node.fieldNames();
            while (fieldNames_.hasNext()) {
                String fieldName_ = fieldNames_.next();
                JsonNode fieldNode_ = node.get(fieldName_);

                try {
                    switch (fieldName_) {
                        case "version":
                            // A JSON null stores null instead of calling the string parser, which
                            // leaves the missing version for the check after the loop.
                            builder_.version = fieldNode_.isNull() ? null : mStringParser.parse(fieldNode_);
                            break;

                        case "templateId":
                            builder_.templateId = fieldNode_.isNull() ? null : mStringParser.parse(fieldNode_);
                            break;

                        case "logoImage":
                            builder_.logoImage = fieldNode_.isNull() ? null : mLogoImageParser.parse(fieldNode_);
                            break;
                    }
                } catch (JsonContractException e) {
                    // A JsonContractException for one field is reported and swallowed, so that
                    // field keeps its earlier value (null if it was never set) and the remaining
                    // fields are still read; any other IOException still propagates.
                    ServiceTypesProxy.getInstance().exception(e, fieldName_ + " failed to parse when parsing PagePresentationData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Version is checked only after every field is read, because JSON object fields may
            // arrive in any order; for {"templateId":"t"} the loop sets only templateId, and this
            // check sees a null version.
            JsonParsingUtils.checkNotNull(builder_.version, this, "version");
            return builder_.build();
        }

        @Nonnull
        private PagePresentationData parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new PagePresentationData.Builder();

            // The parser must already sit on this object's START_OBJECT token; this method checks
            // that position but does not move to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken token = parser.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                // Any token other than a field name is stepped over without touching the builder.
                if (token != JsonToken.FIELD_NAME) {
                    token = parser.nextToken();
                    continue;
                }
                String fieldName = parser.getCurrentName();

                // Moves onto the field's value, so fieldToken is the value's first token, such as
                // VALUE_NULL or START_OBJECT.
                parser.nextToken();
                JsonToken fieldToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "version":
                            builder.version = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "templateId":
                            builder.templateId = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "logoImage":
                            builder.logoImage = fieldToken == JsonToken.VALUE_NULL ? null : mLogoImageParser.parse(parser);
                            break;
                        default:
                            // An unknown field whose value is an object or array is skipped whole,
                            // so its inner field names are not read as this object's fields; a
                            // scalar value needs no skipping.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PagePresentationData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

                // The loop relies on each branch leaving the parser on the value's last token, so
                // this step lands on the next field name or the object's end; for
                // {"version":"1","x":{"a":1}} it goes FIELD_NAME version, VALUE_STRING, FIELD_NAME
                // x, START_OBJECT skipped to its END_OBJECT, then the outer END_OBJECT.
                token = parser.nextToken();
            }
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }
}
