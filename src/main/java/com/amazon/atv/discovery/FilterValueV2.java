/*
 * Turns JSON into one immutable filter value: a required navigation link added to the fields
 * inherited from FilterValueBase. The nested Parser has two routes, a JsonNode tree and a
 * streaming JsonParser. Each route runs inside a ServiceTypesProxy trace, fills a Builder key by
 * key and hands it to the private constructor. A key whose value breaks the contract is logged and
 * passed over rather than ending the whole object. Once every key is read, link, text and value go
 * through JsonParsingUtils.checkNotNull, and sub-objects are handed to the Analytics,
 * PrefetchPolicy and NavigationalActionBase parsers held by the Parser.
 */
package com.amazon.atv.discovery;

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
 * Instances come only from Builder.build(), because the constructor is private, so the non-null
 * link rule is enforced in that one place.
 */
public class FilterValueV2 extends FilterValueBase {

    /**
     * Never null on a built instance: the constructor rejects a null builder.link with a
     * NullPointerException from Guava Preconditions.
     */
    public final NavigationalActionBase link;

    /**
     * The FilterValueBase constructor copies the inherited fields first; link is checked after
     * that, so a Builder with every other field set but no link still fails here.
     */
    private FilterValueV2(@Nonnull final Builder builder) {
        super(builder);
        this.link = Preconditions.checkNotNull(builder.link, "Unexpected null field: link");
    }

    /**
     * Equal only when super.equals accepts the other object and the two links are equal by
     * Objects.equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
          return true;
        }
        if (!(obj instanceof FilterValueV2)) {
          return false;
        }
        final FilterValueV2 rhs = (FilterValueV2) obj;
        return super.equals(obj) &&
            Objects.equal(this.link, rhs.link);
    }

    @Override
    public int hashCode() {
        // Folds the base hash and link into one value, matching equals, which also tests both
        // parts.
        return Objects.hashCode(super.hashCode(), this.link);
    }

    @Override
    public String toString() {
        // Only link is listed, so the inherited fields do not appear in this text.
        return MoreObjects.toStringHelper(this)
            .add("link", this.link)
            .toString();
    }

    /**
     * Mutable and unchecked until build(). The parser writes these public fields directly as it
     * meets each JSON key.
     */
    public static class Builder extends FilterValueBase.Builder {

        public NavigationalActionBase link;

        public FilterValueV2 build() {
            return new FilterValueV2(this);
        }
    }

    /**
     * Each parse call creates its own Builder, so the fields of this class hold only the child
     * parsers and no per-document state.
     */
    public static class Parser extends JacksonJsonParserBase<FilterValueV2> {
        private final Analytics.Parser mAnalyticsParser;
        private final PrefetchPolicy.Parser mPrefetchPolicyParser;
        private final SimpleParsers.StringParser mStringParser;
        private final NavigationalActionBase.Parser mNavigationalActionBaseParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mPrefetchPolicyParser = new PrefetchPolicy.Parser(objectMapper);
            // A shared singleton instance; the other three child parsers are created for this
            // parser from the same ObjectMapper.
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mNavigationalActionBaseParser = new NavigationalActionBase.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public FilterValueV2 parse(@Nonnull final JsonNode _node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token returned by beginTrace must be handed back to endTrace, and the finally
            // block does this even when parseInternal throws.
            Object token = serviceTypesProxy.beginTrace("FilterValueV2:ParseTree");
            try {
                return parseInternal(_node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private FilterValueV2 parseInternal(@Nonnull final JsonNode _node) throws IOException, JsonContractException {
            // Rejects any node that is not a JSON object before a single field is read, with
            // FilterValueV2 named in the error.
            JsonParsingUtils.throwIfNotObject(_node, "FilterValueV2");
            final FilterValueV2.Builder _resultBuilder = new FilterValueV2.Builder();

            // A key missing from the JSON leaves that Builder field at its initial value. A key
            // not named in the switch matches no case and is ignored.
            Iterator<String> nodeIterator = _node.fieldNames();
            while (nodeIterator.hasNext()) {
                String fieldName = nodeIterator.next();
                final JsonNode fieldNode = _node.get(fieldName);

                try {
                    switch (fieldName) {
                        // version is a primitive int and cannot hold null, so an explicit JSON
                        // null becomes a contract exception. The catch below logs it and version
                        // keeps whatever value the builder already held.
                        case "version":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                _resultBuilder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                            }
                            continue;
                        case "analytics":
                            // Object and string fields accept JSON null and store null. For text,
                            // value and link, that null is then caught by the required checks
                            // after the loop.
                            _resultBuilder.analytics = fieldNode.isNull()
                                ? null
                                : mAnalyticsParser.parse(fieldNode);
                            continue;
                        case "text":
                            _resultBuilder.text = fieldNode.isNull()
                                ? null
                                : mStringParser.parse(fieldNode);
                            continue;
                        case "value":
                            _resultBuilder.value = fieldNode.isNull()
                                ? null
                                : mStringParser.parse(fieldNode);
                            continue;
                        case "currentlyApplied":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field currentlyApplied can't be null");
                            } else {
                                _resultBuilder.currentlyApplied = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            }
                            continue;
                        case "enabled":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field enabled can't be null");
                            } else {
                                _resultBuilder.enabled = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            }
                            continue;
                        case "expectedItemCount":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field expectedItemCount can't be null");
                            } else {
                                _resultBuilder.expectedItemCount = SimpleParsers.parsePrimitiveInt(fieldNode);
                            }
                            continue;
                        case "prefetchPolicy":
                            _resultBuilder.prefetchPolicy = fieldNode.isNull()
                                ? null
                                : mPrefetchPolicyParser.parse(fieldNode);
                            continue;
                        case "link":
                            _resultBuilder.link = fieldNode.isNull()
                                ? null
                                : mNavigationalActionBaseParser.parse(fieldNode);
                            continue;
                    }
                } catch (JsonContractException jce) {
                    // A failure in one field is logged with its key name and the loop moves on to
                    // the next key, so one bad field does not stop the others from being read.
                    ServiceTypesProxy.getInstance().exception(jce,
                            fieldName + " failed to parse when parsing FilterValueV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run after the loop, so key order does not matter. For example,
            // {"text":"A","value":"a"} with no link arrives here with link still null and is
            // caught by this first check.
            JsonParsingUtils.checkNotNull(_resultBuilder.link, this, "link");
            JsonParsingUtils.checkNotNull(_resultBuilder.text, this, "text");
            JsonParsingUtils.checkNotNull(_resultBuilder.value, this, "value");
            // build() checks link a second time, in the constructor through Preconditions.
            return _resultBuilder.build();
        }

        @Nonnull
        @Override
        public FilterValueV2 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object token = serviceTypesProxy.beginTrace("FilterValueV2:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private FilterValueV2 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final FilterValueV2.Builder _resultBuilder = new FilterValueV2.Builder();

            // The caller must leave the parser on the object's START_OBJECT token; this method
            // does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass moves one token forward, and only FIELD_NAME tokens are handled; the loop
            // ends once JsonValidator no longer reports the token as inside this object.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Steps from the key onto its value, so fieldToken and every sub-parser start
                    // on the value's first token rather than on the name.
                    parser.nextToken();
                    final JsonToken fieldToken = parser.getCurrentToken();

                    try {
                        // Each case ends with continue, which jumps to the next pass of the while
                        // loop and so bypasses skipChildren; only keys that match no case reach
                        // it.
                        switch (fieldName) {
                            case "version":
                                // Compared by token rather than by node: VALUE_NULL here is the
                                // JSON literal null.
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                } else {
                                    _resultBuilder.version = SimpleParsers.parsePrimitiveInt(parser);
                                }
                                continue;
                            case "analytics":
                                _resultBuilder.analytics = fieldToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(parser);
                                continue;
                            case "text":
                                _resultBuilder.text = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                continue;
                            case "value":
                                _resultBuilder.value = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                continue;
                            case "currentlyApplied":
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field currentlyApplied can't be null");
                                } else {
                                    _resultBuilder.currentlyApplied = SimpleParsers.parsePrimitiveBoolean(parser);
                                }
                                continue;
                            case "enabled":
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field enabled can't be null");
                                } else {
                                    _resultBuilder.enabled = SimpleParsers.parsePrimitiveBoolean(parser);
                                }
                                continue;
                            case "expectedItemCount":
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field expectedItemCount can't be null");
                                } else {
                                    _resultBuilder.expectedItemCount = SimpleParsers.parsePrimitiveInt(parser);
                                }
                                continue;
                            case "prefetchPolicy":
                                _resultBuilder.prefetchPolicy = fieldToken == JsonToken.VALUE_NULL ? null : mPrefetchPolicyParser.parse(parser);
                                continue;
                            case "link":
                                _resultBuilder.link = fieldToken == JsonToken.VALUE_NULL ? null : mNavigationalActionBaseParser.parse(parser);
                                continue;
                        }

                        // Unknown field: skip its value.
                        parser.skipChildren();
                    } catch (JsonContractException jce) {
                        // Reported the same way as in the tree path. For the failing key,
                        // skipChildren is not reached.
                        ServiceTypesProxy.getInstance().exception(jce,
                                fieldName + " failed to parse when parsing FilterValueV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // The same three required checks as the tree path. By this point, a key repeated in
            // the stream has already overwritten its earlier value in the Builder.
            JsonParsingUtils.checkNotNull(_resultBuilder.link, this, "link");
            JsonParsingUtils.checkNotNull(_resultBuilder.text, this, "text");
            JsonParsingUtils.checkNotNull(_resultBuilder.value, this, "value");

            return _resultBuilder.build();
        }
    }
}
