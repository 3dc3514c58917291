/*
 * Describes a filter made of a list of filter values plus an optional selection type, and builds
 * it from JSON. The parser fills a mutable Builder from either a JsonNode tree or a streaming
 * JsonParser, and both paths read the same keys. Each key that fails to parse is reported through
 * ServiceTypesProxy and skipped, and parsing carries on. Required fields are checked only after
 * every key has been read. Build then passes the Builder to the private constructor, which adds
 * the base fields through the superclass and keeps the list and the selection here.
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

/** Filter type that holds a list of filter values. */
public class MultiFilter extends Filter {
    /**
     * Required. The constructor refuses a builder whose list is null, so every built instance
     * holds a list, although the list can be empty.
     */
    @Nonnull
    public final ImmutableList<FilterValue> filterValueList;

    /**
     * Absent when the builder's selection was null. A missing "selection" key and `"selection":
     * null` both give Optional.absent().
     */
    @Nonnull
    public final Optional<SelectionType> selection;

    /**
     * The superclass builder fields are copied first. The list check runs last and throws
     * NullPointerException with the field name, so a hand-built Builder without filterValueList
     * cannot produce an instance.
     */
    private MultiFilter(@Nonnull final MultiFilter.Builder builder) {
        super(builder);

        selection = Optional.fromNullable(builder.selection);

        filterValueList = Preconditions.checkNotNull(builder.filterValueList, "Unexpected null field: filterValueList");
    }

    /**
     * Equality needs the superclass fields to be equal as well as both fields declared here.
     * Because of the instanceof test, null and objects of other types compare unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MultiFilter)) {
            return false;
        }
        final MultiFilter _other = (MultiFilter) obj;
        return super.equals(_other) &&
                Objects.equal(selection, _other.selection) &&
                Objects.equal(filterValueList, _other.filterValueList);
    }

    /**
     * Folds in the superclass hash, so two objects that are equal under equals also hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), selection, filterValueList);
    }

    /**
     * Prints only the two fields declared in this class. Text, type, filterKey and the other base
     * fields do not appear.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("selection", selection)
                .add("filterValueList", filterValueList)
                .toString();
    }

    /**
     * The public fields are written directly by the parser. Any of them may be left null, but
     * build() fails if filterValueList is null.
     */
    public static class Builder extends Filter.Builder {
        public SelectionType selection;

        public ImmutableList<FilterValue> filterValueList;

        @Nonnull
        public MultiFilter build() {
            return new MultiFilter(this);
        }
    }

    /** MultiFilter parser. */
    public static class Parser extends JacksonJsonParserBase<MultiFilter> {
        /**
         * Parses a JSON array by handing each element to a FilterValue.Parser that shares this
         * parser's ObjectMapper.
         */
        private final ListParser<FilterValue> mFilterValueListParser;

        /**
         * One shared string parser serves text, debugAttribute, filterKey and version.
         */
        private final SimpleParsers.StringParser mStringParser;
        private final EnumParser<FilterType> mFilterTypeParser;
        private final EnumParser<SelectionType> mSelectionTypeParser;

        /** Creates a parser using the given mapper. */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mFilterValueListParser = ListParser.<FilterValue>newParser(new FilterValue.Parser(objectMapper));

            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mFilterTypeParser = EnumParser.newParser(FilterType.class);
            mSelectionTypeParser = EnumParser.newParser(SelectionType.class);
        }

        /**
         * Ends the trace in finally, so the marker opened here is closed even when parseInternal
         * throws.
         */
        @Nonnull
        @Override
        public MultiFilter parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object marker = proxy.beginTrace("MultiFilter:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(marker);
            }
        }

        /**
         * The streaming counterpart of the tree parse, with its own trace label and the same
         * guarantee that the trace is closed.
         */
        @Nonnull
        @Override
        public MultiFilter parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object marker = proxy.beginTrace("MultiFilter:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(marker);
            }
        }

        @Nonnull
        private MultiFilter parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // Rejects a non-object node before any builder work starts.
            JsonParsingUtils.throwIfNotObject(tree, "MultiFilter");

            final MultiFilter.Builder objToBuild = new MultiFilter.Builder();
            // Only keys that are present are visited. Unknown keys fall to the default case and
            // are ignored, and keys that are never present leave their builder field null.
            for (final Iterator<String> it = tree.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode node = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "text":
                            // A JSON null stores null explicitly, which has the same effect as
                            // leaving the key out.
                            objToBuild.text = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "type":
                            objToBuild.type = node.isNull() ? null : mFilterTypeParser.parse(node);
                            break;
                        case "debugAttribute":
                            objToBuild.debugAttribute = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "selection":
                            objToBuild.selection = node.isNull() ? null : mSelectionTypeParser.parse(node);
                            break;
                        case "filterKey":
                            objToBuild.filterKey = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "filterValueList":
                            objToBuild.filterValueList = node.isNull() ? null : mFilterValueListParser.parse(node);
                            break;
                        case "version":
                            objToBuild.version = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing MultiFilter so we may drop this"
                            + " from the response (if field was required). Will try to"
                            + " continue parsing.");
                }
            }

            // These checks run after the loop, so a required field that was missing, null or
            // failed to parse above is still null when it reaches them. Example:
            // `{"text":"A","type":…,"filterKey":"k","version":"1"}` without filterValueList stops
            // here at the filterValueList check.
            JsonParsingUtils.checkNotNull(objToBuild.text, this, "text");
            JsonParsingUtils.checkNotNull(objToBuild.type, this, "type");
            JsonParsingUtils.checkNotNull(objToBuild.filterKey, this, "filterKey");
            JsonParsingUtils.checkNotNull(objToBuild.filterValueList, this, "filterValueList");
            JsonParsingUtils.checkNotNull(objToBuild.version, this, "version");

            return objToBuild.build();
        }

        @Nonnull
        private MultiFilter parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final MultiFilter.Builder objToBuild = new MultiFilter.Builder();
            // The parser must already be positioned on the object's START_OBJECT token when this
            // is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Each pass reads one token, and the loop stops once JsonValidator reports that the
            // token is no longer inside the object.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                // Only FIELD_NAME tokens start a key. Any other token at this level is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Moves onto the value token, so that the null test and the value parsers below
                // both start from the value.
                final JsonToken currentToken = jp.nextToken();
                try {
                    switch (fieldName) {
                        case "text":
                            // When the value is VALUE_NULL the field is set to null without
                            // calling the parser. The token stays consumed, and the next loop step
                            // moves past it.
                            objToBuild.text = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        case "type":
                            objToBuild.type = currentToken == JsonToken.VALUE_NULL ? null : mFilterTypeParser.parse(jp);
                            break;
                        case "debugAttribute":
                            objToBuild.debugAttribute = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        case "selection":
                            objToBuild.selection = currentToken == JsonToken.VALUE_NULL ? null : mSelectionTypeParser.parse(jp);
                            break;
                        case "filterKey":
                            objToBuild.filterKey = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        case "filterValueList":
                            objToBuild.filterValueList = currentToken == JsonToken.VALUE_NULL ? null : mFilterValueListParser.parse(jp);
                            break;
                        case "version":
                            objToBuild.version = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        default:
                            // For an unknown key whose value is an object or array, skipChildren
                            // jumps to its closing token so that nested names are not read as
                            // fields of this object. For a scalar value it does nothing.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skips whatever remains of the failed value when the parser is still on an
                    // opening token, so the loop can resume at the next key.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing MultiFilter so we may drop this"
                            + " from the response (if field was required). Will try to"
                            + " continue parsing.");
                }
            }

            // Applies the same required-field checks as the tree path, so both inputs accept and
            // reject the same documents.
            JsonParsingUtils.checkNotNull(objToBuild.text, this, "text");
            JsonParsingUtils.checkNotNull(objToBuild.type, this, "type");
            JsonParsingUtils.checkNotNull(objToBuild.filterKey, this, "filterKey");
            JsonParsingUtils.checkNotNull(objToBuild.filterValueList, this, "filterValueList");
            JsonParsingUtils.checkNotNull(objToBuild.version, this, "version");

            return objToBuild.build();
        }
    }
}
