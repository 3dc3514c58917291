/*
 * Holds an immutable ping request and reads it from JSON. The request has two integer limits, an
 * action type, an id, and an optional endpoint URL and host. The nested Parser fills a mutable
 * Builder one field at a time, from either a tree node or a streaming parser. build() then passes
 * the Builder to the private constructor, which rejects null required fields and wraps the two
 * optional ones in Guava Optional. Both parse entry points run inside a ServiceTypesProxy trace
 * and share the same field names, null handling and required-field checks.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

/**
 * Instances are immutable because every field is final and set once in the private constructor, so
 * Builder.build() is the only way to create one.
 */
public class PingAction {

    /* The time to live for this object */
    public final Integer ttl;

    /* Max Time to wait in ms. */
    public final Integer timeoutMs;

    /* endpointUrl to check connectivity against */
    public final Optional<String> endpointUrl;

    /* action type of the request. */
    public final com.amazon.pvsonaractionservice.actionType actionType;

    /* the endpoint type to ping */
    public final Optional<com.amazon.pvsonaractionservice.pingHosts> host;

    /* id of ping action */
    public final String id;

    /**
     * Guava's Preconditions.checkNotNull throws NullPointerException with the named message when
     * ttl, timeoutMs, actionType or id is null in the builder. endpointUrl and host become
     * Optional.absent() when null, so no field of a built object is ever null.
     */
    private PingAction(final Builder builder) {
        ttl = Preconditions.checkNotNull(builder.ttl, "Unexpected null field: ttl");
        timeoutMs = Preconditions.checkNotNull(builder.timeoutMs, "Unexpected null field: timeoutMs");
        endpointUrl = Optional.fromNullable(builder.endpointUrl);
        actionType = Preconditions.checkNotNull(builder.actionType, "Unexpected null field: actionType");
        host = Optional.fromNullable(builder.host);
        id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
    }

    /**
     * Compares all six fields by value with Guava Objects.equal. The Optional fields compare by
     * presence and content, so two actions that both lack a host can still be equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof PingAction)) {
            return false;
        }
        final PingAction other = (PingAction) obj;
        return Objects.equal(ttl, other.ttl) &&
               Objects.equal(timeoutMs, other.timeoutMs) &&
               Objects.equal(endpointUrl, other.endpointUrl) &&
               Objects.equal(actionType, other.actionType) &&
               Objects.equal(host, other.host) &&
               Objects.equal(id, other.id);
    }

    /**
     * Hashes the same six fields that equals compares, which keeps equal objects at equal hash
     * codes. Any field added to or removed from one method must change in the other too.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(ttl, timeoutMs, endpointUrl, actionType, host, id);
    }

    /**
     * The Optional fields print in Guava's form, for example Optional.absent(), rather than as
     * null.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
               .add("ttl", ttl)
               .add("timeoutMs", timeoutMs)
               .add("endpointUrl", endpointUrl)
               .add("actionType", actionType)
               .add("host", host)
               .add("id", id)
               .toString();
    }

    /**
     * The Parser assigns these public fields as it meets each JSON key. A field may be set,
     * overwritten or left null any number of times, and only build() enforces the required ones.
     * Each build() call makes a new PingAction from the current values.
     */
    public static class Builder {

        public Integer ttl;

        public Integer timeoutMs;

        public String endpointUrl;

        public com.amazon.pvsonaractionservice.actionType actionType;

        public com.amazon.pvsonaractionservice.pingHosts host;

        public String id;

        public PingAction build() {
            return new PingAction(this);
        }
    }

    /**
     * One value parser per field type is created in the constructor and reused for every parse
     * call on this instance. The enum parsers map JSON values to actionType and pingHosts
     * constants.
     */
    public static class Parser extends JacksonJsonParserBase<PingAction> {

        private final EnumParser<com.amazon.pvsonaractionservice.pingHosts> mpingHostsParser;

        private final SimpleParsers.IntegerParser mintegerParser;

        private final SimpleParsers.StringParser mStringParser;

        private final EnumParser<com.amazon.pvsonaractionservice.actionType> mactionTypeParser;

        private final SimpleParsers.StringParser mstringParser;


        /**
         * The mapper goes only to the base class here. endpointUrl is read through mStringParser
         * and id through mstringParser, and both hold StringParser.INSTANCE.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mpingHostsParser = EnumParser.newParser(com.amazon.pvsonaractionservice.pingHosts.class);
            mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mactionTypeParser = EnumParser.newParser(com.amazon.pvsonaractionservice.actionType.class);
            mstringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Opens a trace named for tree parsing and closes it in finally, so the trace ends whether
         * parseInternal returns or throws.
         */
        @Nonnull
        @Override
        public PingAction parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("PingAction:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Uses the same tracing as the tree form under its own trace name. The parser must already
         * be positioned on the object's START_OBJECT token, which parseInternal verifies first.
         */
        @Nonnull
        @Override
        public PingAction parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("PingAction:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Rejects any node that is not a JSON object, then walks its keys in order and assigns
         * each known key to the Builder. Unknown keys reach the empty default branch and are
         * ignored.
         */
        @Nonnull
        private PingAction parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "PingAction");
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String name = fieldNames.next();
                final JsonNode value = node.get(name);
                // Each try covers a single field. A JsonContractException from one value parser is
                // reported through ServiceTypesProxy and the loop moves on to the next key. The
                // failed field keeps whatever the Builder held before, which is null unless the
                // key appeared earlier.
                try {
                    switch (name) {
                        case "ttl": {
                            Integer fieldValue = null;
                            // An explicit JSON null stores null in the Builder. For example,
                            // {"ttl": null, ...} leaves ttl null, so the required check below sees
                            // the same value as when the key is missing.
                            if (!value.isNull()) {
                                fieldValue = mintegerParser.parse(value);
                            }
                            builder.ttl = fieldValue;
                            break;
                        }
                        case "timeoutMs": {
                            Integer fieldValue = null;
                            if (!value.isNull()) {
                                fieldValue = mintegerParser.parse(value);
                            }
                            builder.timeoutMs = fieldValue;
                            break;
                        }
                        // endpointUrl and host are optional. A null or missing value here becomes
                        // Optional.absent() in the constructor and is not checked after the loop.
                        case "endpointUrl": {
                            String fieldValue = null;
                            if (!value.isNull()) {
                                fieldValue = mStringParser.parse(value);
                            }
                            builder.endpointUrl = fieldValue;
                            break;
                        }
                        case "actionType": {
                            com.amazon.pvsonaractionservice.actionType fieldValue = null;
                            if (!value.isNull()) {
                                fieldValue = mactionTypeParser.parse(value);
                            }
                            builder.actionType = fieldValue;
                            break;
                        }
                        case "host": {
                            com.amazon.pvsonaractionservice.pingHosts fieldValue = null;
                            if (!value.isNull()) {
                                fieldValue = mpingHostsParser.parse(value);
                            }
                            builder.host = fieldValue;
                            break;
                        }
                        case "id": {
                            String fieldValue = null;
                            if (!value.isNull()) {
                                fieldValue = mstringParser.parse(value);
                            }
                            builder.id = fieldValue;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                        name + " failed to parse when parsing PingAction so we may drop this from the response " +
                        "(if field was required). Will try to continue parsing.");
                }
            }

            // Only the four required fields are checked, and only after every key has been read,
            // so key order in the JSON does not matter. Given
            // {"ttl":30,"timeoutMs":500,"id":"p1"}, actionType stays null and is handed to
            // JsonParsingUtils with this parser and the field name, before the constructor's own
            // null check.
            JsonParsingUtils.checkNotNull(builder.ttl, this, "ttl");
            JsonParsingUtils.checkNotNull(builder.timeoutMs, this, "timeoutMs");
            JsonParsingUtils.checkNotNull(builder.actionType, this, "actionType");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");

            return builder.build();
        }

        /**
         * Reads tokens one at a time instead of a tree. It requires the current token to be
         * START_OBJECT, then handles keys until JsonValidator.isInsideObject stops accepting the
         * next token.
         */
        @Nonnull
        private PingAction parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken jsonToken;
            while (JsonValidator.isInsideObject(jsonToken = parser.nextToken())) {
                // Tokens other than field names are passed over. Each value is consumed inside the
                // switch, so the loop normally lands on the next FIELD_NAME.
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = parser.getCurrentName();
                // Steps from the key to its value token, so the VALUE_NULL tests and the value
                // parsers below start at the value.
                jsonToken = parser.nextToken();
                try {
                    switch (name) {
                        // A key that appears twice overwrites the earlier value. For example,
                        // "ttl":5 followed by "ttl":7 leaves 7 in the Builder.
                        case "ttl": {
                            Integer fieldValue = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                fieldValue = mintegerParser.parse(parser);
                            }
                            builder.ttl = fieldValue;
                            break;
                        }
                        case "timeoutMs": {
                            Integer fieldValue = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                fieldValue = mintegerParser.parse(parser);
                            }
                            builder.timeoutMs = fieldValue;
                            break;
                        }
                        case "endpointUrl": {
                            String fieldValue = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                fieldValue = mStringParser.parse(parser);
                            }
                            builder.endpointUrl = fieldValue;
                            break;
                        }
                        case "actionType": {
                            com.amazon.pvsonaractionservice.actionType fieldValue = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                fieldValue = mactionTypeParser.parse(parser);
                            }
                            builder.actionType = fieldValue;
                            break;
                        }
                        case "host": {
                            com.amazon.pvsonaractionservice.pingHosts fieldValue = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                fieldValue = mpingHostsParser.parse(parser);
                            }
                            builder.host = fieldValue;
                            break;
                        }
                        case "id": {
                            String fieldValue = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                fieldValue = mstringParser.parse(parser);
                            }
                            builder.id = fieldValue;
                            break;
                        }
                        default: {
                            // For an unknown key holding an object or array, skipChildren jumps
                            // past it so its inner field names are not read as PingAction fields.
                            // On a scalar value it does nothing.
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // If the parser still sits on the start of the failed container, this skips
                    // it, keeping the loop on this object's own keys before the error is reported.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e,
                        name + " failed to parse when parsing PingAction so we may drop this from the response " +
                        "(if field was required). Will try to continue parsing.");
                }
            }

            // These are the same four required checks as the tree path, with endpointUrl and host
            // again left to the constructor's Optional handling.
            JsonParsingUtils.checkNotNull(builder.ttl, this, "ttl");
            JsonParsingUtils.checkNotNull(builder.timeoutMs, this, "timeoutMs");
            JsonParsingUtils.checkNotNull(builder.actionType, this, "actionType");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");

            return builder.build();
        }
    }
}
