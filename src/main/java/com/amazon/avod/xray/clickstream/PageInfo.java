/*
 * Holds the four page-identifying strings of a clickstream event and reads them from JSON. Callers
 * fill a Builder and call build, whose constructor rejects any null field. The nested Parser fills
 * that Builder from either a Jackson tree node or a streaming parser, and both routes match the
 * same four field names. Each parse runs inside a ServiceTypesProxy trace. A field whose value
 * fails to parse is passed to ServiceTypesProxy.exception and parsing continues, but all four
 * fields must be set before the object is built.
 */
package com.amazon.avod.xray.clickstream;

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

/**
 * Data structure for PageInfo field of the clickstream event.
 */
public class PageInfo {

    /**
     * All four fields are non-null once constructed, because the constructor checks each one.
     */
    public final String subPageType;
    public final String pageTypeIdSource;
    public final String pageType;
    public final String pageTypeId;

    /**
     * Throws NullPointerException naming the first null field, checked in the order subPageType,
     * pageTypeIdSource, pageType, pageTypeId; a Builder with only pageType set fails on
     * subPageType.
     */
    private PageInfo(final Builder builder) {
        this.subPageType = Preconditions.checkNotNull(builder.subPageType, "Unexpected null field: subPageType");
        this.pageTypeIdSource = Preconditions.checkNotNull(builder.pageTypeIdSource, "Unexpected null field: pageTypeIdSource");
        this.pageType = Preconditions.checkNotNull(builder.pageType, "Unexpected null field: pageType");
        this.pageTypeId = Preconditions.checkNotNull(builder.pageTypeId, "Unexpected null field: pageTypeId");
    }

    @Override
    public boolean equals(final Object that) {
        if (that == this) {
            return true;
        }
        // instanceof returns false for null and also accepts subclass instances.
        if (!(that instanceof PageInfo)) {
            return false;
        }

        final PageInfo thatPageInfo = (PageInfo) that;
        // All four fields must match under Guava's null-safe Objects.equal.
        return Objects.equal(this.subPageType, thatPageInfo.subPageType) &&
               Objects.equal(this.pageTypeIdSource, thatPageInfo.pageTypeIdSource) &&
               Objects.equal(this.pageType, thatPageInfo.pageType) &&
               Objects.equal(this.pageTypeId, thatPageInfo.pageTypeId);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal instances get equal hashes.
        return Objects.hashCode(subPageType, pageTypeIdSource, pageType, pageTypeId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("subPageType", subPageType)
                .add("pageTypeIdSource", pageTypeIdSource)
                .add("pageType", pageType)
                .add("pageTypeId", pageTypeId)
                .toString();
    }

    /**
     * Mutable holder with public fields that checks nothing itself, so any field left unset makes
     * build throw NullPointerException.
     */
    public static class Builder {

        public String subPageType;
        public String pageTypeIdSource;
        public String pageType;
        public String pageTypeId;

        @Nonnull
        public PageInfo build() {
            return new PageInfo(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PageInfo> {

        /**
         * One shared string parser reads the value of every field.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public PageInfo parse(@Nonnull final JsonNode element) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes whether parsing returns or throws.
            final Object trace = proxy.beginTrace("PageInfo:ParseTree");
            try {
                return parseInternal(element);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public PageInfo parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same tracing as the tree path, under its own label, closed in finally.
            final Object trace = proxy.beginTrace("PageInfo:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private PageInfo parseInternal(@Nonnull final JsonNode element) throws IOException, JsonContractException {
            // Input that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(element, "PageInfo");

            final Builder builder = new Builder();
            // Fields are visited in the node's own order; names not in the switch match no case
            // and are ignored, so extra keys are harmless.
            for (Iterator<String> it = element.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode field = element.get(fieldName);
                try {
                    switch (fieldName) {
                        case "subPageType": {
                            // A JSON null leaves the builder field null, which the required-field
                            // checks below then refuse just as if the key were missing.
                            builder.subPageType = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        }
                        case "pageTypeIdSource": {
                            builder.pageTypeIdSource = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        }
                        case "pageType": {
                            builder.pageType = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        }
                        case "pageTypeId": {
                            builder.pageTypeId = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        }
                    }
                } catch (final JsonContractException jce) {
                    // A value that is not a valid string leaves its builder field untouched, and
                    // the loop goes on with the next field; for these required fields the checks
                    // below then catch the gap.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing PageInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Every field must be non-null here; checking before build lets JsonParsingUtils
            // handle a gap, with this parser and the field name, before the constructor's
            // Preconditions could throw.
            JsonParsingUtils.checkNotNull(builder.subPageType, this, "subPageType");
            JsonParsingUtils.checkNotNull(builder.pageTypeIdSource, this, "pageTypeIdSource");
            JsonParsingUtils.checkNotNull(builder.pageType, this, "pageType");
            JsonParsingUtils.checkNotNull(builder.pageTypeId, this, "pageTypeId");

            return builder.build();
        }

        @Nonnull
        private PageInfo parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token; the loop starts
            // with the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Runs until JsonValidator.isInsideObject reports the object has ended; only
            // FIELD_NAME tokens start any work.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Advances onto the value token, so the null test and the string parser see
                    // the value rather than the name.
                    parser.nextToken();
                    final JsonToken field = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "subPageType": {
                                builder.subPageType = field == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            }
                            case "pageTypeIdSource": {
                                builder.pageTypeIdSource = field == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            }
                            case "pageType": {
                                builder.pageType = field == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            }
                            case "pageTypeId": {
                                builder.pageTypeId = field == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            }
                            default: {
                                // skipChildren passes over a whole nested object or array and does
                                // nothing on a scalar, so the next nextToken lands on the
                                // following field or the end of the object.
                                parser.skipChildren();
                                break;
                            }
                        }
                    } catch (final JsonContractException jce) {
                        // Skipping here keeps the stream aligned when the failed value was an
                        // object or array, so the loop resumes at the next field name.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing PageInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Same four required-field checks as the tree path, run before build for the same
            // reason.
            JsonParsingUtils.checkNotNull(builder.subPageType, this, "subPageType");
            JsonParsingUtils.checkNotNull(builder.pageTypeIdSource, this, "pageTypeIdSource");
            JsonParsingUtils.checkNotNull(builder.pageType, this, "pageType");
            JsonParsingUtils.checkNotNull(builder.pageTypeId, this, "pageTypeId");
            return builder.build();
        }
    }
}
