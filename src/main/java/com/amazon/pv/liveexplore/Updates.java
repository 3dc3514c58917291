/*
 * Holds a list of Update items together with a CdnUpdateConfig, and builds that immutable pair
 * from JSON. Parser has two entry points, one over a JsonNode tree and one over a streaming
 * JsonParser. Each wraps its private parseInternal in a begin/end trace pair, and both fill a
 * Builder field by field by handing each value to a child parser. A field that fails with
 * JsonContractException is reported and skipped, but both fields are required: after the loop each
 * is checked for null before build() is called, and the constructor checks them again.
 */
package com.amazon.pv.liveexplore;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Updates {
    /**
     * Never null once an instance exists, because the constructor rejects a null list.
     */
    public final ImmutableList<Update> items;

    public final CdnUpdateConfig cdnUpdateConfig;

    /**
     * Throws NullPointerException with a message naming the field if either builder field is still
     * null, so every Updates instance carries both values.
     */
    private Updates(final Builder builder) {
        this.items = Preconditions.checkNotNull(builder.items, "Unexpected null field: items");
        this.cdnUpdateConfig = Preconditions.checkNotNull(builder.cdnUpdateConfig, "Unexpected null field: cdnUpdateConfig");
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) { return true; }
        if (!(other instanceof Updates)) { return false; }
        final Updates t = (Updates) other;
        // Value equality over both fields, so two Updates parsed from the same JSON compare equal
        // when Update and CdnUpdateConfig also compare by value.
        return Objects.equal(this.items, t.items)
            && Objects.equal(this.cdnUpdateConfig, t.cdnUpdateConfig);
    }

    @Override
    public int hashCode() { return Objects.hashCode(this.items, this.cdnUpdateConfig); }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("items", this.items)
            .add("cdnUpdateConfig", this.cdnUpdateConfig)
            .toString();
    }

    /**
     * Mutable staging area that the parser fills one field at a time, in whatever order the JSON
     * lists the keys; a field left null makes build() throw.
     */
    public static class Builder {
        public ImmutableList<Update> items;

        public CdnUpdateConfig cdnUpdateConfig;

        public Updates build() {
            return new Updates(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Updates> {
        /**
         * Built once per Parser from an Update.Parser that shares this parser's ObjectMapper, and
         * reused for every parse call.
         */
        private final ListParser<Update> mUpdateListParser;

        private final CdnUpdateConfig.Parser mCdnUpdateConfigParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mUpdateListParser = ListParser.newParser(new Update.Parser(objectMapper));
            mCdnUpdateConfigParser = new CdnUpdateConfig.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public Updates parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
            // The handle returned by beginTrace is passed back to endTrace in the finally block,
            // so the trace is closed even when parseInternal throws.
            final Object handle = servicetypesProxy.beginTrace("Updates:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                servicetypesProxy.endTrace(handle);
            }
        }

        @Override
        @Nonnull
        public Updates parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
            final Object handle = servicetypesProxy.beginTrace("Updates:Parse");
            try {
                return parseInternal(jp);
            } finally {
                servicetypesProxy.endTrace(handle);
            }
        }

        @Nonnull
        private Updates parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not an object before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "Updates");
            final Updates.Builder typeBuilder = new Updates.Builder();
            final Iterator<String> iter = root.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode jsonField = root.get(fieldName);
                try {
                    // A key that matches no case falls through the switch, so extra keys in the
                    // tree are ignored and do not fail the parse.
                    switch (fieldName) {
                        case "cdnUpdateConfig": {
                            // An explicit JSON null leaves the field null, which then fails the
                            // required check below in the same way as a missing key.
                            typeBuilder.cdnUpdateConfig = jsonField.isNull() ? null : mCdnUpdateConfigParser.parse(jsonField);
                            break;
                        }
                        case "items": {
                            typeBuilder.items = jsonField.isNull() ? null : mUpdateListParser.parse(jsonField);
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // report the failed field and keep parsing the rest
                    ServiceTypesProxy.getInstance()
                        .exception(e, fieldName + " failed to parse when parsing Updates so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after every key has been visited, so a field that was absent, explicitly null,
            // or dropped by the catch above reaches JsonParsingUtils.checkNotNull here rather than
            // the constructor's Preconditions check.
            JsonParsingUtils.checkNotNull(typeBuilder.items, this, "items");
            JsonParsingUtils.checkNotNull(typeBuilder.cdnUpdateConfig, this, "cdnUpdateConfig");
            return typeBuilder.build();
        }

        @Nonnull
        private Updates parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Updates.Builder typeBuilder = new Updates.Builder();
            // The stream must already sit on the object's START_OBJECT token when parse is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken nextToken;
            // Each nextToken call advances the stream; isInsideObject decides when the object has
            // ended, and any token other than FIELD_NAME is passed over by the continue.
            while (JsonValidator.isInsideObject(nextToken = jp.nextToken())) {
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                // The name is read while the parser is still on FIELD_NAME, and the parser is then
                // moved onto the value, so the null test and the child parsers both see the
                // value's first token.
                final String fieldName = jp.getCurrentName();
                jp.nextToken();
                final JsonToken currentToken = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "cdnUpdateConfig": {
                            // If cdnUpdateConfig appears twice in the stream, the later value
                            // overwrites the earlier one.
                            typeBuilder.cdnUpdateConfig = currentToken == JsonToken.VALUE_NULL ? null : mCdnUpdateConfigParser.parse(jp);
                            break;
                        }
                        case "items": {
                            typeBuilder.items = currentToken == JsonToken.VALUE_NULL ? null : mUpdateListParser.parse(jp);
                            break;
                        }
                        default:
                            // For an unknown key whose value is an object or array, skipChildren
                            // moves to the matching end token, so the next loop step lands on the
                            // following field name; for a scalar value it does nothing.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // skipChildren moves past the value only if the parser still sits on a
                    // START_OBJECT or START_ARRAY token; the builder field keeps whatever it held
                    // before, so a required field that failed is caught by the checks below.
                    jp.skipChildren();
                    // report the failed field and keep parsing the rest
                    ServiceTypesProxy.getInstance()
                        .exception(e, fieldName + " failed to parse when parsing Updates so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-field check as the tree path; for example, a stream holding only
            // {"items": []} reaches this point with cdnUpdateConfig null.
            JsonParsingUtils.checkNotNull(typeBuilder.items, this, "items");
            JsonParsingUtils.checkNotNull(typeBuilder.cdnUpdateConfig, this, "cdnUpdateConfig");
            return typeBuilder.build();
        }
    }
}
