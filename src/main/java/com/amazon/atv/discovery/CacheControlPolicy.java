/*
 * Holds one parsed cache-control policy and builds it from JSON. The policy has a type string, a
 * required time-to-live, an optional list of refresh events and an int version. The nested Parser
 * accepts either a Jackson tree or a streaming parser. Each public parse wraps the matching
 * parseInternal in a ServiceTypesProxy trace, fills a Builder field by field, checks the required
 * fields and then calls build. The time-to-live and the refresh events are handed to the
 * TimeToLive and CacheRefreshEvent parsers, which all share one ObjectMapper. Instances are
 * immutable and compare by value.
 */
package com.amazon.atv.discovery;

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

public class CacheControlPolicy {
    /**
     * Building directly from a Builder whose type or ttl is null throws NullPointerException with
     * the given message. A null refreshEvents becomes Optional.absent() instead of failing, and
     * version is a primitive, so it needs no check.
     */
    private CacheControlPolicy(final CacheControlPolicy.Builder builder) {
        this.type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        this.refreshEvents = Optional.fromNullable(builder.refreshEvents);
        this.ttl = Preconditions.checkNotNull(builder.ttl, "Unexpected null field: ttl");
        this.version = builder.version;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof CacheControlPolicy)) {
            return false;
        }

        CacheControlPolicy that = (CacheControlPolicy) other;
        // Optional fields compare by contents, so two policies that both lack refresh events can
        // still be equal.
        return Objects.equal(this.type, that.type)
            && Objects.equal(this.refreshEvents, that.refreshEvents)
            && Objects.equal(this.ttl, that.ttl)
            && Objects.equal(this.version, that.version);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields that equals compares, so equal policies give equal hash
        // codes.
        return Objects.hashCode(
            this.type,
            this.refreshEvents,
            this.ttl,
            this.version);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("type", type)
            .add("refreshEvents", refreshEvents)
            .add("ttl", ttl)
            .add("version", version)
            .toString();
    }


    /**
     * Mutable staging area that the parsers fill. The fields are public so parseInternal can
     * assign them directly, and version stays 0 unless a value is read.
     */
    public static class Builder {
        public String type;
        public ImmutableList<CacheRefreshEvent> refreshEvents;
        public TimeToLive ttl;
        public int version;

        public CacheControlPolicy build() {
            return new CacheControlPolicy(this);
        }
    }
    public final String type;

    public final Optional<ImmutableList<CacheRefreshEvent>> refreshEvents;

    public final TimeToLive ttl;

    public final int version;

    public static class Parser extends JacksonJsonParserBase<CacheControlPolicy> {
        private final TimeToLive.Parser mTimeToLiveParser;
        private final ListParser<CacheRefreshEvent> mCacheRefreshEventsParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Creates the child parsers once per Parser instance, so every parse call reuses them with
         * the same ObjectMapper.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTimeToLiveParser = new TimeToLive.Parser(objectMapper);
            mCacheRefreshEventsParser = ListParser.newParser(new CacheRefreshEvent.Parser(objectMapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public CacheControlPolicy parse(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The token returned by beginTrace goes to endTrace in the finally block, so the trace
            // is closed even when parsing throws.
            Object ctk = stp.beginTrace("CacheControlPolicy:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                stp.endTrace(ctk);
            }
        }

        @Override
        @Nonnull
        public CacheControlPolicy parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            Object ctk = stp.beginTrace("CacheControlPolicy:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(ctk);
            }
        }

        @Nonnull
        private CacheControlPolicy parseInternal(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            // A tree that is not a JSON object is rejected before any builder work starts.
            JsonParsingUtils.throwIfNotObject(tree, "CacheControlPolicy");
            CacheControlPolicy.Builder builder = new CacheControlPolicy.Builder();
            Iterator<String> fieldNameIter = tree.fieldNames();

            while (fieldNameIter.hasNext()) {
                String fieldName = fieldNameIter.next();
                JsonNode fieldTree = tree.get(fieldName);
                try {
                    // Unknown names fall through to default and are ignored. In tree form nothing
                    // needs skipping, because each field is already its own node.
                    switch (fieldName) {
                        case "type":
                            // A JSON null is stored as null rather than sent to the child parser.
                            // For example, {"type":null,"ttl":{...}} leaves type null, which then
                            // fails the required check after the loop.
                            builder.type = fieldTree.isNull() ? null : mStringParser.parse(fieldTree);
                            break;
                        case "refreshEvents":
                            builder.refreshEvents = fieldTree.isNull() ? null : mCacheRefreshEventsParser.parse(fieldTree);
                            break;
                        case "ttl":
                            builder.ttl = fieldTree.isNull() ? null : mTimeToLiveParser.parse(fieldTree);
                            break;
                        case "version":
                            // version is an int and cannot hold null, so a JSON null becomes a
                            // contract error. The catch below turns that error into a report, and
                            // version stays at its previous value.
                            if (fieldTree.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldTree);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
                    stp.exception(e, fieldName + " failed to parse when parsing CacheControlPolicy so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The required checks run only after every field has been read, so the order of fields
            // in the JSON does not matter.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.ttl, this, "ttl");
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");

            return builder.build();
        }

        @Nonnull
        private CacheControlPolicy parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            CacheControlPolicy.Builder builder = new CacheControlPolicy.Builder();
            // Precondition: the caller has already moved the parser onto this object's
            // START_OBJECT token. Any other current token fails the check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken nextToken;
            while (JsonValidator.isInsideObject(nextToken = parser.nextToken())) {
                if (nextToken == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Moves from the field name to its value, so each child parser starts on the
                    // value's first token.
                    parser.nextToken();
                    JsonToken tokenAfterColon = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "type":
                                // If a key appears twice, the later value overwrites the earlier
                                // one in the builder.
                                builder.type = tokenAfterColon == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "refreshEvents":
                                builder.refreshEvents = tokenAfterColon == JsonToken.VALUE_NULL ? null : mCacheRefreshEventsParser.parse(parser);
                                break;
                            case "ttl":
                                builder.ttl = tokenAfterColon == JsonToken.VALUE_NULL ? null : mTimeToLiveParser.parse(parser);
                                break;
                            case "version":
                                if (tokenAfterColon == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            default:
                                // Skips an unknown field's nested object or array as one unit, so
                                // its inner field names are not read as this object's fields. For
                                // a scalar value, skipChildren does nothing, and the next
                                // nextToken moves past it.
                                parser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
                        stp.exception(e, fieldName + " failed to parse when parsing CacheControlPolicy so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.ttl, this, "ttl");
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");

            return builder.build();
        }
    }
}
