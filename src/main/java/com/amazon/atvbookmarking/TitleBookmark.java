/*
 * Holds one title's bookmark as seven optional values and builds it from JSON, given either as a
 * Jackson tree node or as a streaming token parser. Both parse paths fill a mutable Builder field
 * by field. build() then copies each value into an immutable instance, turning nulls into absent
 * Optionals. A field whose value breaks its contract is reported through ServiceTypesProxy and
 * left unset, so parsing continues with the remaining fields. Each public parse wraps the work in
 * a trace span that is ended even when parsing throws.
 */
package com.amazon.atvbookmarking;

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
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A bookmark of a title.
 */
public class TitleBookmark {
    /**
     * The deprecated fields are still filled by both parsers and still counted in equals, hashCode
     * and toString, so removing one changes which bookmarks compare equal.
     */
    @Deprecated
    public final Optional<String> asin;
    @Deprecated
    public final Optional<String> parentAsin;
    @Deprecated
    public final Optional<Long> titleLengthSec;
    public final Optional<Date> epochUtc;
    public final Optional<Date> updateTime;
    public final Optional<Long> timecodeSec;
    public final Optional<String> titleId;

    /**
     * A missing or JSON-null field shows up as absent, never as null; for example, a builder with
     * only timecodeSec = 120L gives timecodeSec present with 120 and the other six fields absent.
     */
    private TitleBookmark(final Builder builder) {
        this.asin = Optional.fromNullable(builder.asin);
        this.epochUtc = Optional.fromNullable(builder.epochUtc);
        this.parentAsin = Optional.fromNullable(builder.parentAsin);
        this.updateTime = Optional.fromNullable(builder.updateTime);
        this.timecodeSec = Optional.fromNullable(builder.timecodeSec);
        this.titleId = Optional.fromNullable(builder.titleId);
        this.titleLengthSec = Optional.fromNullable(builder.titleLengthSec);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof TitleBookmark)) {
            return false;
        }
        final TitleBookmark object = (TitleBookmark)other;
        // Compares all seven Optionals, and two absent values are equal, so bookmarks parsed from
        // {} and from {"asin":null} compare equal.
        return Objects.equal(asin, object.asin) && Objects.equal(epochUtc, object.epochUtc)
                && Objects.equal(parentAsin, object.parentAsin) && Objects.equal(updateTime, object.updateTime) && Objects.equal(timecodeSec, object.timecodeSec) && Objects.equal(titleId, object.titleId) && Objects.equal(titleLengthSec, object.titleLengthSec);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal bookmarks get equal hashes;
        // a new field must be added to equals, hashCode and toString together.
        return Objects.hashCode(asin, epochUtc, parentAsin, updateTime, timecodeSec, titleId , titleLengthSec);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("asin", asin).add("epochUtc", epochUtc).add("parentAsin", parentAsin).add("updateTime", updateTime).add("timecodeSec", timecodeSec).add("titleId", titleId).add("titleLengthSec", titleLengthSec).toString();
    }

    /**
     * A mutable Builder for {@link TitleBookmark}
     */
    public static class Builder {
        /**
         * Builder fields are public and unvalidated, and the parsers assign them directly; in the
         * streaming parser a repeated JSON key overwrites the earlier value, so the last
         * occurrence wins.
         */
        @Deprecated
        public String asin;
        @Deprecated
        public String parentAsin;
        @Deprecated
        public Long titleLengthSec;
        public Date epochUtc;
        public Date updateTime;
        public Long timecodeSec;
        public String titleId;

        /**
         * Return a immutable {@link TitleBookmark} instance
         *
         * @return {@link TitleBookmark} instance
         */
        public TitleBookmark build() {
            // Each call makes a new instance from the builder's current values, so reassigning
            // builder fields afterwards does not alter instances already built.
            return new TitleBookmark(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<TitleBookmark> {
        /**
         * Shared parser instances, one for each of the three value types (Date, String, Long) the
         * fields use.
         */
        private final SimpleParsers.DateParser mDateParser = SimpleParsers.DateParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.LongParser mLongParser = SimpleParsers.LongParser.INSTANCE;

        /**
         * {@link Parser} constructor
         */
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public TitleBookmark parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The handle returned by beginTrace must be passed back to endTrace; the finally block
            // ends the span whether parseInternal returns or throws.
            final Object parseTree = serviceTypesProxy.beginTrace("TitleBookmark:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(parseTree);
            }
        }

        @Nonnull
        @Override
        public TitleBookmark parse(final @Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Uses the same tracing pattern as the tree-node parse, under its own trace name.
            final Object parse = serviceTypesProxy.beginTrace("TitleBookmark:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(parse);
            }
        }

        @Nonnull
        private TitleBookmark parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read; this failure is outside the
            // per-field catch, so it reaches the caller.
            JsonParsingUtils.throwIfNotObject(node, "TitleBookmark");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String name = fieldNames.next();
                final JsonNode field = node.get(name);
                try {
                    // Switches on the name's hash, then confirms the name with equals because
                    // distinct strings can share a hash; names matching no case are ignored.
                    switch (name.hashCode()) {
                        case 3003607:
                            if (name.equals("asin")) {
                                // A JSON null sets the field to null, which build() turns into
                                // absent, and skips the value parser.
                                builder.asin = field.isNull() ? null : mStringParser.parse(field);
                            }
                            break;
                        case -245240671:
                            if (name.equals("parentAsin")) {
                                builder.parentAsin = field.isNull() ? null : mStringParser.parse(field);
                            }
                            break;
                        case -476170149:
                            if (name.equals("epochUtc")) {
                                builder.epochUtc = field.isNull() ? null : mDateParser.parse(field);
                            }
                            break;
                        case -295931082:
                            if (name.equals("updateTime")) {
                                builder.updateTime = field.isNull() ? null : mDateParser.parse(field);
                            }
                            break;
                        case -19034185:
                            if (name.equals("timecodeSec")) {
                                builder.timecodeSec = field.isNull() ? null : mLongParser.parse(field);
                            }
                            break;
                        case -1307249261:
                            if (name.equals("titleId")) {
                                builder.titleId = field.isNull() ? null : mStringParser.parse(field);
                            }
                            break;
                        case 1268545555:
                            if (name.equals("titleLengthSec")) {
                                builder.titleLengthSec = field.isNull() ? null : mLongParser.parse(field);
                            }
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught, and only around one field, so an
                    // IOException or a runtime error still aborts the whole parse. The failing
                    // field keeps its earlier builder value, which is null unless the name
                    // appeared before.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing TitleBookmark so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private TitleBookmark parseInternal(final @Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on START_OBJECT; the loop below then reads tokens until
            // JsonValidator.isInsideObject reports the object has ended.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (true) {
                final JsonToken token = jp.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Only a field name starts an entry; any other token read here is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String currentName = jp.getCurrentName();
                // Advances from the name to its value, so the null check, the value parsers and
                // skipChildren all start on the value's first token.
                jp.nextToken();
                final JsonToken currentToken = jp.getCurrentToken();
                try {
                    switch (currentName.hashCode()) {
                        case 3003607:
                            if (currentName.equals("asin")) {
                                builder.asin = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                // continue bypasses the skipChildren call that is meant only for
                                // unknown fields.
                                continue;
                            }
                            break;
                        case -245240671:
                            if (currentName.equals("parentAsin")) {
                                builder.parentAsin = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                continue;
                            }
                            break;
                        case -476170149:
                            if (currentName.equals("epochUtc")) {
                                builder.epochUtc = currentToken == JsonToken.VALUE_NULL ? null : mDateParser.parse(jp);
                                continue;
                            }
                            break;
                        case -295931082:
                            if (currentName.equals("updateTime")) {
                                builder.updateTime = currentToken == JsonToken.VALUE_NULL ? null : mDateParser.parse(jp);
                                continue;
                            }
                            break;
                        case -19034185:
                            if (currentName.equals("timecodeSec")) {
                                builder.timecodeSec = currentToken == JsonToken.VALUE_NULL ? null : mLongParser.parse(jp);
                                continue;
                            }
                            break;
                        case -1307249261:
                            if (currentName.equals("titleId")) {
                                builder.titleId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                continue;
                            }
                            break;
                        case 1268545555:
                            if (currentName.equals("titleLengthSec")) {
                                builder.titleLengthSec = currentToken == JsonToken.VALUE_NULL ? null : mLongParser.parse(jp);
                                continue;
                            }
                            break;
                    }
                    // Unknown field: skip its value
                    jp.skipChildren();
                } catch (final JsonContractException e) {
                    // When the current token opens an object or array, skipChildren moves to its
                    // matching end, so the loop resumes at the next field instead of inside the
                    // bad value.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing TitleBookmark so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Fields never seen in the stream stay null and become absent, so an empty object {}
            // yields a bookmark with all seven fields absent.
            return builder.build();
        }
    }
}
