/*
 * Describes a filter holding a list of FilterValueBase values and an optional selection type, and
 * builds it from JSON. It differs from MultiFilter in these ways: its version is read as a
 * primitive int, there is no debugAttribute key, and list elements go through
 * FilterValueBase.Parser. Parsing fills a Builder from a JsonNode tree or a streaming JsonParser.
 * A per-key JsonContractException is reported through ServiceTypesProxy and parsing continues,
 * while the required fields are checked once after all keys have been read. The private
 * constructor takes the base fields from FilterBase and keeps the list and the selection here.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * V2 version of the MultiFilter whose filterValueList holds values of types derived from FilterValueBase instead of
 * FilterValue.
 */
public class MultiFilterV2 extends FilterBase {
    /** Values of this multi filter. */
    @Nonnull
    public final ImmutableList<FilterValueBase> filterValueList;

    /** Selection type of this multi filter. */
    @Nonnull
    public final Optional<SelectionType> selection;

    /**
     * The superclass copies the base fields first. A null filterValueList then throws
     * NullPointerException with the field name, and a null selection becomes Optional.absent().
     */
    private MultiFilterV2(@Nonnull final Builder builder) {
        super(builder);

        filterValueList = Preconditions.checkNotNull(builder.filterValueList, "Unexpected null field: filterValueList");

        selection = Optional.fromNullable(builder.selection);
    }

    /**
     * Instances are equal only when the superclass fields, the list and the selection all match.
     * Null and objects of other types are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MultiFilterV2)) {
            return false;
        }
        final MultiFilterV2 _other = (MultiFilterV2) obj;
        return super.equals(_other) &&
                Objects.equal(filterValueList, _other.filterValueList) &&
                Objects.equal(selection, _other.selection);
    }

    /**
     * Includes the superclass hash, so that equal instances produce equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(),
                filterValueList, selection);
    }

    /**
     * Prints just the list and the selection. The base fields are left out of the output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("filterValueList", filterValueList)
                .add("selection", selection)
                .toString();
    }

    /** Builder class. */
    public static class Builder extends FilterBase.Builder {
        /**
         * Must be non-null by the time build() is called, or construction throws. An empty list is
         * allowed.
         */
        public ImmutableList<FilterValueBase> filterValueList;

        /**
         * Optional. Leaving it null produces an absent selection in the built object.
         */
        public SelectionType selection;

        @Nonnull
        public MultiFilterV2 build() {
            return new MultiFilterV2(this);
        }
    }

    /** MultiFilterV2 parser. */
    public static class Parser extends JacksonJsonParserBase<MultiFilterV2> {
        /**
         * Turns a JSON array into a list by passing each element to FilterValueBase.Parser, which
         * shares this parser's ObjectMapper.
         */
        private final ListParser<FilterValueBase> mFilterValueBaseListParser;

        /**
         * The string parser used for text and filterKey. Version does not go through it because it
         * is read as an int.
         */
        private final SimpleParsers.StringParser mStringParser;
        private final EnumParser<FilterType> mFilterTypeParser;
        private final EnumParser<SelectionType> mSelectionTypeParser;

        /** Creates a parser using the given mapper. */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mFilterValueBaseListParser = ListParser.newParser(new FilterValueBase.Parser(objectMapper));

            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mFilterTypeParser = EnumParser.newParser(FilterType.class);
            mSelectionTypeParser = EnumParser.newParser(SelectionType.class);
        }

        /**
         * Opens a trace around the tree parse and closes it in finally, including when the parse
         * throws.
         */
        @Nonnull
        @Override
        public MultiFilterV2 parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object marker = proxy.beginTrace("MultiFilterV2:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(marker);
            }
        }

        /**
         * Traces the streaming parse under its own label, and closes the trace on both success and
         * failure.
         */
        @Nonnull
        @Override
        public MultiFilterV2 parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object marker = proxy.beginTrace("MultiFilterV2:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(marker);
            }
        }

        @Nonnull
        private MultiFilterV2 parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // A node that is not an object is rejected before the builder is created.
            JsonParsingUtils.throwIfNotObject(tree, "MultiFilterV2");

            final MultiFilterV2.Builder objToBuild = new Builder();
            // Each key present in the object is visited once. Unrecognised keys are ignored, and
            // missing keys leave their builder fields null.
            for (final Iterator<String> it = tree.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode node = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "text":
                            objToBuild.text = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "type":
                            objToBuild.type = node.isNull() ? null : mFilterTypeParser.parse(node);
                            break;
                        case "filterValueList":
                            objToBuild.filterValueList = node.isNull() ? null : mFilterValueBaseListParser.parse(node);
                            break;
                        case "filterKey":
                            objToBuild.filterKey = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "version":
                            // A primitive int cannot hold null, so `"version": null` is raised as
                            // a contract failure. The catch below reports it like any other bad
                            // value, and version stays unset.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                // Reads the value as an int. Example: `"version": 3` stores 3,
                                // while a value that does not parse as an int raises
                                // JsonContractException and is reported in the same way.
                                objToBuild.version = SimpleParsers.parsePrimitiveInt(node);
                            }
                            break;
                        case "selection":
                            objToBuild.selection = node.isNull() ? null : mSelectionTypeParser.parse(node);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing MultiFilterV2 so we may drop this"
                            + " from the response (if field was required). Will try to"
                            + " continue parsing.");
                }
            }

            // Checked only after every key has been read, so a required field that was absent,
            // null or rejected above reaches these checks still unset. Example: if "text" is
            // missing, the text check below sees null.
            JsonParsingUtils.checkNotNull(objToBuild.filterValueList, this, "filterValueList");
            JsonParsingUtils.checkNotNull(objToBuild.text, this, "text");
            JsonParsingUtils.checkNotNull(objToBuild.type, this, "type");
            JsonParsingUtils.checkNotNull(objToBuild.version, this, "version");
            JsonParsingUtils.checkNotNull(objToBuild.filterKey, this, "filterKey");
            return objToBuild.build();
        }

        @Nonnull
        private MultiFilterV2 parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final MultiFilterV2.Builder objToBuild = new Builder();
            // The caller must leave the parser positioned on the START_OBJECT token of this
            // object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // The loop advances one token per pass until JsonValidator says the token has left the
            // object.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                // Tokens other than FIELD_NAME do not begin a key, so they are skipped.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Steps onto the value, so that the VALUE_NULL tests and the parsers below begin
                // at that token.
                final JsonToken currentToken = jp.nextToken();
                try {
                    switch (fieldName) {
                        case "text":
                            objToBuild.text = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        case "type":
                            objToBuild.type = currentToken == JsonToken.VALUE_NULL ? null : mFilterTypeParser.parse(jp);
                            break;
                        case "filterValueList":
                            objToBuild.filterValueList = currentToken == JsonToken.VALUE_NULL ? null : mFilterValueBaseListParser.parse(jp);
                            break;
                        case "filterKey":
                            objToBuild.filterKey = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        case "version":
                            // Same rule as in the tree path: a VALUE_NULL version is thrown as a
                            // contract failure rather than stored, because the field is read as a
                            // primitive int.
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                objToBuild.version = SimpleParsers.parsePrimitiveInt(jp);
                            }
                            break;
                        case "selection":
                            objToBuild.selection = currentToken == JsonToken.VALUE_NULL ? null : mSelectionTypeParser.parse(jp);
                            break;
                        default:
                            // Skips the whole value of an unknown key when it is an object or
                            // array, so its inner names are not mistaken for this object's fields.
                            // For a scalar value nothing is skipped.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skips the remainder of the value that failed, if the parser is still on its
                    // opening token, so the next pass lands on the following key.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing MultiFilterV2 so we may drop this"
                            + " from the response (if field was required). Will try to"
                            + " continue parsing.");
                }
            }

            // The same required fields, checked in the same order as the tree path, so both entry
            // points accept and reject the same input.
            JsonParsingUtils.checkNotNull(objToBuild.filterValueList, this, "filterValueList");
            JsonParsingUtils.checkNotNull(objToBuild.text, this, "text");
            JsonParsingUtils.checkNotNull(objToBuild.type, this, "type");
            JsonParsingUtils.checkNotNull(objToBuild.version, this, "version");
            JsonParsingUtils.checkNotNull(objToBuild.filterKey, this, "filterKey");
            return objToBuild.build();
        }
    }
}
