/*
 * Holds an ordered collection of widgets together with maxWidgets, version, an optional cache
 * policy and an optional pagination link, and parses it from JSON. Widgets.Parser reads either a
 * Jackson tree node or a streaming JsonParser; each public parse opens a trace through
 * ServiceTypesProxy, delegates to a private parseInternal twin and closes the trace in finally.
 * Each twin fills a Builder field by field and passes each element of widgetList to the
 * polymorphic Widget.Parser through a ListParser. A field that fails is reported and skipped
 * before build runs. The private constructor means instances come only from Builder.build.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.CacheControlPolicy;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
 * A list of widgets with optional cache policy and pagination link.
 */
public class Widgets {

    /**
     * maxWidgets and version are plain ints, so any left unset read as 0; a missing widgetList
     * throws NullPointerException with this message.
     */
    private Widgets(Builder builder) {
        this.maxWidgets = builder.maxWidgets;
        this.version = builder.version;
        this.cache = Optional.fromNullable(builder.cache);
        this.paginationLink = Optional.fromNullable(builder.paginationLink);
        this.widgetList = Preconditions.checkNotNull(builder.widgetList, "Unexpected null field: widgetList");
    }

    /**
     * Taken from the JSON as given; this class does not compare it with the size of widgetList.
     */
    public final int maxWidgets;
    public final int version;
    public final Optional<CacheControlPolicy> cache;
    public final Optional<PaginationActionBase> paginationLink;
    /**
     * Never null on a built instance, because of the constructor check.
     */
    public final ImmutableList<Widget> widgetList;

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Widgets)) {
            return false;
        }
        final Widgets that = (Widgets) other;
        // ImmutableList equality is element by element and in order, so the same widgets in a
        // different order make two collections unequal.
        return Objects.equal(this.maxWidgets, that.maxWidgets) &&
                Objects.equal(this.version, that.version) &&
                Objects.equal(this.cache, that.cache) &&
                Objects.equal(this.paginationLink, that.paginationLink) &&
                Objects.equal(this.widgetList, that.widgetList);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(this.maxWidgets, this.version, this.cache, this.paginationLink, this.widgetList);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
        .add("maxWidgets", this.maxWidgets)
        .add("version", this.version)
        .add("cache", this.cache)
        .add("paginationLink", this.paginationLink)
        .add("widgetList", this.widgetList)
        .toString();
    }

    public static class Parser extends JacksonJsonParserBase<Widgets> {

        private final CacheControlPolicy.Parser mCacheControlPolicyParser;
        /**
         * Wraps Widget.Parser, so each array element goes through the polymorphic widget parser
         * rather than a fixed subclass parser.
         */
        private final ListParser<Widget> mWidgetListParser;
        private final PaginationActionBase.Parser mPaginationActionBaseParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mCacheControlPolicyParser = new CacheControlPolicy.Parser(objectMapper);
            this.mWidgetListParser = ListParser.newParser(new Widget.Parser(objectMapper));
            this.mPaginationActionBaseParser = new PaginationActionBase.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public Widgets parse(@Nonnull final JsonNode jsonNode)
        throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Tree entry point; its trace label ends in ParseTree, which keeps it apart from the
            // streaming label below.
            final Object serviceTraceId = serviceTypesProxy.beginTrace("Widgets:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                // Closing the trace in finally ends it whether parseInternal returns or throws.
                serviceTypesProxy.endTrace(serviceTraceId);
            }
        }

        @Override
        @Nonnull
        public Widgets parse(@Nonnull final JsonParser jsonParser)
        throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object serviceTraceId = serviceTypesProxy.beginTrace("Widgets:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(serviceTraceId);
            }
        }

        @Nonnull
        private Widgets parseInternal(@Nonnull final JsonNode jsonNode)
        throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "Widgets");
            final Builder _builder = new Builder();
            // Keys not named in the switch hit the default branch and are ignored; the tree is
            // already in memory, so nothing needs skipping.
            for (final Iterator<String> _fieldNamesIterator = jsonNode.fieldNames(); _fieldNamesIterator.hasNext();) {
                final String _fieldName = _fieldNamesIterator.next();
                final JsonNode _fieldNameJsonNode = jsonNode.get(_fieldName);
                try {
                    switch(_fieldName) {
                        case "cache":
                            // A JSON null sets cache to null without calling its parser, which
                            // gives an absent Optional after build.
                            if (!_fieldNameJsonNode.isNull()) {
                                _builder.cache = this.mCacheControlPolicyParser.parse(_fieldNameJsonNode);
                            } else {
                                _builder.cache = null;
                            }
                            break;
                        case "maxWidgets":
                            // An int cannot hold null, so a JSON null is a contract error. For
                            // example, {"maxWidgets": null, "version": 2, ...} reports the error,
                            // and the built value has maxWidgets 0 and version 2.
                            if (_fieldNameJsonNode.isNull()) {
                                throw new JsonContractException("primitive field maxWidgets can't be null");
                            }
                            _builder.maxWidgets = SimpleParsers.parsePrimitiveInt(_fieldNameJsonNode);
                            break;
                        case "paginationLink":
                            if (!_fieldNameJsonNode.isNull()) {
                                _builder.paginationLink = this.mPaginationActionBaseParser.parse(_fieldNameJsonNode);
                            } else {
                                _builder.paginationLink = null;
                            }
                            break;
                        case "version":
                            if (_fieldNameJsonNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            _builder.version = SimpleParsers.parsePrimitiveInt(_fieldNameJsonNode);
                            break;
                        case "widgetList":
                            // A null widgetList leaves this required field unset, so build throws
                            // in the constructor's non-null check.
                            if (!_fieldNameJsonNode.isNull()) {
                                _builder.widgetList = this.mWidgetListParser.parse(_fieldNameJsonNode);
                            } else {
                                _builder.widgetList = null;
                            }
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // The failure is reported with the field name and the loop continues; the
                    // builder field keeps whatever value it had before this key.
                    ServiceTypesProxy.getInstance().exception(e, _fieldName + " failed to parse when parsing Widgets so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after the loop because the required keys may appear anywhere in the object.
            JsonParsingUtils.checkNotNull(_builder.maxWidgets, this, "maxWidgets");
            JsonParsingUtils.checkNotNull(_builder.version, this, "version");
            JsonParsingUtils.checkNotNull(_builder.widgetList, this, "widgetList");
            // Creates the instance through the private constructor, which enforces the non-null
            // widgetList.
            return _builder.build();
        }

        @Nonnull
        private Widgets parseInternal(final @Nonnull JsonParser jsonParser)
        throws IOException, JsonParseException, JsonContractException {
            final Builder _builder = new Builder();
            // The caller must have placed the parser on START_OBJECT; any other current token
            // fails here.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            for (JsonToken _token = jsonParser.nextToken(); JsonValidator.isInsideObject(_token); _token = jsonParser.nextToken()) {
                // Only field names start work; each branch must leave the parser on the last token
                // of its value so the header's nextToken reaches the next field or the end of the
                // object.
                if (_token == JsonToken.FIELD_NAME) {
                    final String _fieldName = jsonParser.getCurrentName();
                    // Steps from the name onto the value, whose token type picks the null
                    // branches.
                    jsonParser.nextToken();
                    final JsonToken _fieldNameJsonToken = jsonParser.getCurrentToken();
                    try {
                        switch(_fieldName) {
                            case "cache":
                                if (_fieldNameJsonToken != JsonToken.VALUE_NULL) {
                                    _builder.cache = this.mCacheControlPolicyParser.parse(jsonParser);
                                } else {
                                    _builder.cache = null;
                                }
                                break;
                            case "maxWidgets":
                                if (_fieldNameJsonToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field maxWidgets can't be null");
                                }
                                _builder.maxWidgets = SimpleParsers.parsePrimitiveInt(jsonParser);
                                break;
                            case "paginationLink":
                                if (_fieldNameJsonToken != JsonToken.VALUE_NULL) {
                                    _builder.paginationLink = this.mPaginationActionBaseParser.parse(jsonParser);
                                } else {
                                    _builder.paginationLink = null;
                                }
                                break;
                            case "version":
                                if (_fieldNameJsonToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                _builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                                break;
                            case "widgetList":
                                if (_fieldNameJsonToken != JsonToken.VALUE_NULL) {
                                    // The list parser starts on the array's opening token; a
                                    // VALUE_NULL token instead just clears the field.
                                    _builder.widgetList = this.mWidgetListParser.parse(jsonParser);
                                } else {
                                    _builder.widgetList = null;
                                }
                                break;
                            default:
                                // skipChildren steps over a nested object or array of an unknown
                                // key, and does nothing for a single-token scalar.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // If the failure left the parser on an opening brace or bracket, this
                        // moves to its matching close so the loop resumes at the next field.
                        jsonParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, _fieldName + " failed to parse when parsing Widgets so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Same required-field checks as the tree path.
            JsonParsingUtils.checkNotNull(_builder.maxWidgets, this, "maxWidgets");
            JsonParsingUtils.checkNotNull(_builder.version, this, "version");
            JsonParsingUtils.checkNotNull(_builder.widgetList, this, "widgetList");
            return _builder.build();
        }
    }

    /**
     * Its public fields are filled by the parsers or by hand; each build call makes a new Widgets
     * from the current field values.
     */
    public static class Builder {

        public Widgets build() {
            return new Widgets(this);
        }

        public int maxWidgets;
        public int version;
        public CacheControlPolicy cache;
        public PaginationActionBase paginationLink;
        public ImmutableList<Widget> widgetList;
    }

}
