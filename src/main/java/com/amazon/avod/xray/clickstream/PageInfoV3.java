/*
 * Holds six optional page and tab descriptors of a clickstream event and reads them from JSON. A
 * Builder collects plain strings, and the constructor wraps each one in a Guava Optional, so null
 * becomes absent and no field is required. The nested Parser fills the Builder from either a
 * Jackson tree node or a streaming parser inside a ServiceTypesProxy trace. A field that fails to
 * parse is passed to ServiceTypesProxy.exception and left absent while parsing carries on, so even
 * an empty object yields an instance with every field absent.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Data structure for PageInfo field of the clickstream event, with all fields optional.
 */
public class PageInfoV3 {

    /**
     * None of these Optionals is itself null; a value that was unset, JSON null or unparseable
     * appears as Optional.absent().
     */
    public final Optional<String> targetSubTab;
    public final Optional<String> tabType;
    public final Optional<String> targetTab;
    public final Optional<String> itemType;
    public final Optional<String> subTabType;
    public final Optional<String> pageType;

    /**
     * Optional.fromNullable maps null to absent, so build never throws because a field is missing.
     */
    private PageInfoV3(final Builder builder) {
        this.targetSubTab = Optional.fromNullable(builder.targetSubTab);
        this.tabType = Optional.fromNullable(builder.tabType);
        this.targetTab = Optional.fromNullable(builder.targetTab);
        this.itemType = Optional.fromNullable(builder.itemType);
        this.subTabType = Optional.fromNullable(builder.subTabType);
        this.pageType = Optional.fromNullable(builder.pageType);
    }

    @Override
    public boolean equals(final Object that) {
        if (that == this) {
            return true;
        }
        // instanceof returns false for null and also accepts subclass instances.
        if (!(that instanceof PageInfoV3)) {
            return false;
        }

        final PageInfoV3 thatPageInfo = (PageInfoV3) that;
        // Optionals compare by content: two absent values are equal, and two present values are
        // equal when their strings are.
        return Objects.equal(this.targetSubTab, thatPageInfo.targetSubTab) &&
                Objects.equal(this.tabType, thatPageInfo.tabType) &&
                Objects.equal(this.targetTab, thatPageInfo.targetTab) &&
                Objects.equal(this.itemType, thatPageInfo.itemType) &&
                Objects.equal(this.subTabType, thatPageInfo.subTabType) &&
                Objects.equal(this.pageType, thatPageInfo.pageType);
    }

    @Override
    public int hashCode() {
        // Hashes the same six Optionals that equals compares.
        return Objects.hashCode(targetSubTab, tabType, targetTab, itemType, subTabType, pageType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("targetSubTab", targetSubTab)
                .add("tabType", tabType)
                .add("targetTab", targetTab)
                .add("itemType", itemType)
                .add("subTabType", subTabType)
                .add("pageType", pageType)
                .toString();
    }

    /**
     * Public, unchecked fields; any field left unset becomes an absent Optional on build.
     */
    public static class Builder {

        public String targetSubTab;
        public String tabType;
        public String targetTab;
        public String itemType;
        public String subTabType;
        public String pageType;

        @Nonnull
        public PageInfoV3 build() {
            return new PageInfoV3(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PageInfoV3> {

        /**
         * One shared string parser reads the value of all six fields.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public PageInfoV3 parse(@Nonnull final JsonNode element) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Ended in finally, so the trace closes even when parsing throws.
            final Object trace = proxy.beginTrace("PageInfoV3:ParseTree");
            try {
                return parseInternal(element);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public PageInfoV3 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same tracing as the tree path, under its own label.
            final Object trace = proxy.beginTrace("PageInfoV3:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private PageInfoV3 parseInternal(@Nonnull final JsonNode element) throws IOException, JsonContractException {
            // Only a JSON object is accepted; other node types are rejected before any field is
            // read.
            JsonParsingUtils.throwIfNotObject(element, "PageInfoV3");

            final Builder builder = new Builder();
            // Field names not in the switch match no case and are ignored.
            for (Iterator<String> it = element.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode field = element.get(fieldName);
                try {
                    switch (fieldName) {
                        case "targetSubTab": {
                            // A JSON null is stored as null, which the constructor then turns into
                            // absent.
                            builder.targetSubTab = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        }
                        case "tabType": {
                            builder.tabType = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        }
                        case "targetTab": {
                            builder.targetTab = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        }
                        case "itemType": {
                            builder.itemType = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        }
                        case "subTabType": {
                            builder.subTabType = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        }
                        case "pageType": {
                            builder.pageType = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        }
                    }
                } catch (final JsonContractException jce) {
                    // The failed field stays null and so ends up absent; because no field is
                    // required, the build below still succeeds.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing PageInfoV3 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No presence checks here: for example {"pageType":"Home"} yields pageType present
            // with "Home" and the other five fields absent.
            return builder.build();
        }

        @Nonnull
        private PageInfoV3 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on START_OBJECT; the loop reads the tokens that
            // follow it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Stops when JsonValidator.isInsideObject reports the object is done; only FIELD_NAME
            // tokens trigger work.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Advances to the value, so the null test and the string parse read the value
                    // token rather than the name.
                    parser.nextToken();
                    final JsonToken field = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "targetSubTab": {
                                builder.targetSubTab = field == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            }
                            case "tabType": {
                                builder.tabType = field == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            }
                            case "targetTab": {
                                builder.targetTab = field == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            }
                            case "itemType": {
                                builder.itemType = field == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            }
                            case "subTabType": {
                                builder.subTabType = field == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            }
                            case "pageType": {
                                builder.pageType = field == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            }
                            default: {
                                // skipChildren jumps past an unknown nested object or array and
                                // does nothing on a scalar, which keeps the loop on field
                                // boundaries.
                                parser.skipChildren();
                                break;
                            }
                        }
                    } catch (final JsonContractException jce) {
                        // Skips any remaining nested value of the failed field, so the next
                        // iteration starts at a field name rather than inside that value.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing PageInfoV3 so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Built without checks, so any field not seen stays absent.
            return builder.build();
        }
    }
}
