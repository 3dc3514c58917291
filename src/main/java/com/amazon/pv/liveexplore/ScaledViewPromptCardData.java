/*
 * Turns a JSON object into an immutable card holding three strings (icon, subTitle, title) and a
 * nested Image, using a nested Parser that reads either a Jackson tree node or a streaming parser.
 * Each public parse opens a ServiceTypesProxy trace and delegates to the matching parseInternal.
 * That method fills a mutable Builder key by key, logs and moves past any field whose sub-parser
 * raises JsonContractException, and then checks all four fields before build. The private
 * constructor checks for null again, so a built card never holds a null field.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances come only from Builder.build; the constructor's Guava checkNotNull calls throw
 * NullPointerException on the first null field, in the order icon, subTitle, title, bkgIcon.
 */
public class ScaledViewPromptCardData {
    public final String icon;
    public final String subTitle;
    public final String title;
    public final Image bkgIcon;

    private ScaledViewPromptCardData(Builder builder) {
        this.icon = Preconditions.checkNotNull(builder.icon, "Unexpected null field: icon");
        this.subTitle = Preconditions.checkNotNull(builder.subTitle, "Unexpected null field: subTitle");
        this.title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
        this.bkgIcon = Preconditions.checkNotNull(builder.bkgIcon, "Unexpected null field: bkgIcon");
    }

    /**
     * Equality is null-safe and compares all four fields; hashCode uses the same four, so equal
     * cards hash alike.
     */
    @Override
    public boolean equals(Object that) {
        if (that == this) {
            return true;
        }
        if (!(that instanceof ScaledViewPromptCardData)) {
            return false;
        }
        ScaledViewPromptCardData o = ((ScaledViewPromptCardData) that);
        return Objects.equal(this.icon, o.icon)
                && Objects.equal(this.subTitle, o.subTitle)
                && Objects.equal(this.title, o.title)
                && Objects.equal(this.bkgIcon, o.bkgIcon)
        ;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.icon, this.subTitle, this.title, this.bkgIcon);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("icon", this.icon)
                .add("subTitle", this.subTitle)
                .add("title", this.title)
                .add("bkgIcon", this.bkgIcon)
                .toString();
    }

    /**
     * The parsers assign these public fields directly; build reads their current values and does
     * not reset them.
     */
    public static class Builder {
        public String icon;
        public String subTitle;
        public String title;
        public Image bkgIcon;

        public ScaledViewPromptCardData build() {
            return new ScaledViewPromptCardData(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ScaledViewPromptCardData> {

        private final SimpleParsers.StringParser mStringParser;
        /**
         * Built with this parser's ObjectMapper, so nested bkgIcon objects are parsed with the
         * same mapper.
         */
        private final Image.Parser mImageParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mImageParser = new Image.Parser(objectMapper);
        }

        /**
         * The trace is ended in finally so it closes even when parseInternal throws; the ParseTree
         * label separates this tree entry point from the streaming one below.
         */
        @Override
        @Nonnull
        public ScaledViewPromptCardData parse(@Nonnull final JsonNode jsonNode) throws java.io.IOException, com.amazon.avod.util.json.JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("ScaledViewPromptCardData:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public ScaledViewPromptCardData parse(@Nonnull final com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException, com.fasterxml.jackson.core.JsonParseException, com.amazon.avod.util.json.JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("ScaledViewPromptCardData:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(tracer);
            }
        }

        @Nonnull
        private ScaledViewPromptCardData parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, com.amazon.avod.util.json.JsonContractException {
            // Rejects anything that is not a JSON object, such as an array or a bare string,
            // before any key is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ScaledViewPromptCardData");
            final ScaledViewPromptCardData.Builder __builder__ = new ScaledViewPromptCardData.Builder();
            // Unknown keys reach the empty default branch; the tree already holds their values, so
            // nothing has to be skipped.
            final Iterator<String> _fieldNames = jsonNode.fieldNames();
            while (_fieldNames.hasNext()) {
                final String fieldName = _fieldNames.next();
                final JsonNode value = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                    case "icon": {
                        // An explicit JSON null leaves the field null, so the required check below
                        // catches it.
                        __builder__.icon = value.isNull() ? null : this.mStringParser.parse(value);
                        break;
                    }
                    case "subTitle": {
                        __builder__.subTitle = value.isNull() ? null : this.mStringParser.parse(value);
                        break;
                    }
                    case "title": {
                        __builder__.title = value.isNull() ? null : this.mStringParser.parse(value);
                        break;
                    }
                    case "bkgIcon": {
                        __builder__.bkgIcon = value.isNull() ? null : this.mImageParser.parse(value);
                        break;
                    }
                    default:
                    }
                } catch (JsonContractException e) {
                    // The failing field keeps whatever the builder already held, normally null,
                    // and the loop goes on to the next key.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ScaledViewPromptCardData so we may drop this from the response (if field was required). "
                                    + "Will try to continue parsing.");
                }
            }
            // All four fields are required. For
            // {"icon":"a","subTitle":"b","title":null,"bkgIcon":{...}}, only the title check sees
            // null. These checks run before the constructor's own null checks.
            JsonParsingUtils.checkNotNull(__builder__.icon, this, "icon");
            JsonParsingUtils.checkNotNull(__builder__.subTitle, this, "subTitle");
            JsonParsingUtils.checkNotNull(__builder__.title, this, "title");
            JsonParsingUtils.checkNotNull(__builder__.bkgIcon, this, "bkgIcon");
            return __builder__.build();
        }

        @Nonnull
        private ScaledViewPromptCardData parseInternal(@Nonnull final com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException, com.fasterxml.jackson.core.JsonParseException, com.amazon.avod.util.json.JsonContractException {
            final ScaledViewPromptCardData.Builder __builder__ = new ScaledViewPromptCardData.Builder();
            // The caller must already have moved the parser onto the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each pass advances one token, and only FIELD_NAME tokens start a field.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves onto the value's first token, such as VALUE_STRING for "icon":"a" or
                    // START_OBJECT for bkgIcon. The sub-parsers start reading here.
                    jsonParser.nextToken();
                    final JsonToken value = jsonParser.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "icon": {
                            // Without a tree, null is detected from the token type; a VALUE_NULL
                            // token needs no further reading.
                            __builder__.icon = value == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                            break;
                        }
                        case "subTitle": {
                            __builder__.subTitle = value == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                            break;
                        }
                        case "title": {
                            __builder__.title = value == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                            break;
                        }
                        case "bkgIcon": {
                            __builder__.bkgIcon = value == JsonToken.VALUE_NULL ? null : this.mImageParser.parse(jsonParser);
                            break;
                        }
                        default:
                            // For an object or array value, skipChildren moves to its closing
                            // token, so the next nextToken reaches the following field name
                            // instead of going into the nested value.
                            jsonParser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ScaledViewPromptCardData so we may drop this from the response (if field was required). "
                                        + "Will try to continue parsing.");
                    }
                }
            }
            // These are the same required-field checks as the tree variant, run once the object
            // has been consumed.
            JsonParsingUtils.checkNotNull(__builder__.icon, this, "icon");
            JsonParsingUtils.checkNotNull(__builder__.subTitle, this, "subTitle");
            JsonParsingUtils.checkNotNull(__builder__.title, this, "title");
            JsonParsingUtils.checkNotNull(__builder__.bkgIcon, this, "bkgIcon");
            return __builder__.build();
        }
    }
}
