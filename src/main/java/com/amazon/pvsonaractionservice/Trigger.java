/*
 * Models a trigger with a required id, a required list of strings named on and a required list of
 * action group ids, and reads it from JSON. Parser accepts either a streaming JsonParser or a
 * JsonNode tree and fills a mutable Builder one field at a time. It then checks that all three
 * fields are set and calls build(), whose private constructor rejects any null. Both parse paths
 * run inside a begin/end trace on ServiceTypesProxy and report per-field contract failures there
 * instead of stopping.
 */
package com.amazon.pvsonaractionservice;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * All three fields are final and both lists are ImmutableList; instances are created only through
 * Builder.build().
 */
public class Trigger {
    public final ImmutableList<String> actionGroupIds;
    public final ImmutableList<String> on;
    public final String id;
    
    private Trigger(Builder builder) {
        // Every field is required, so nothing is wrapped in Optional. The first null found, in
        // this order, throws NullPointerException naming that field.
        this.actionGroupIds = Preconditions.checkNotNull(builder.actionGroupIds, "Unexpected null field: actionGroupIds");
        this.on = Preconditions.checkNotNull(builder.on, "Unexpected null field: on");
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
    }
    
    /**
     * Two triggers are equal only if the id and both lists match, list order included.
     */
    @Override
    public boolean equals(final @javax.annotation.Nullable Object obj) {
        // self check
        if (this == obj)
            return true;
        // null and type check, then cast
        if (!(obj instanceof Trigger))
            return false;
        final Trigger other = (Trigger)obj;
        // field comparison
        return Objects.equal(actionGroupIds, other.actionGroupIds)
        && Objects.equal(on, other.on)
        && Objects.equal(id, other.id);
    }
    
    @Override
    public int hashCode() {
        // Covers the same three fields as equals.
        return Objects.hashCode(actionGroupIds, on, id);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("actionGroupIds", actionGroupIds).add(
        "on",
        on).add("id", id).toString();
    }
    
    public static class Parser extends JacksonJsonParserBase<Trigger> {
        /**
         * actionGroupIds and on each get their own list parser, though both wrap the same
         * StringParser instance.
         */
        private final ListParser<String> mTriggerActionGroupIdsListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        
        private final ListParser<String> mTriggerOnListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }
        
        @Override
        @Nonnull
        public Trigger parse(final @Nonnull JsonParser jp) throws IOException, JsonParseException,
        JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // endTrace in the finally block closes the trace started here even when parsing
            // throws.
            final Object ticket = typesProxy.beginTrace("Trigger:Parse");
            try {
                return parseInternal(jp);
            } finally {
                typesProxy.endTrace(ticket);
            }
        }
        
        @Override
        @Nonnull
        public Trigger parse(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            final Object ticket = typesProxy.beginTrace("Trigger:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                typesProxy.endTrace(ticket);
            }
        }
        
        @Nonnull
        private Trigger parseInternal(final @Nonnull JsonParser jp) throws IOException, JsonParseException,
        JsonContractException {
            final Builder builder = new Builder();
            // The parser must already be on START_OBJECT when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            for (JsonToken jt = jp.nextToken(); JsonValidator.isInsideObject(jt); jt = jp.nextToken()) {
                if (jt != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Moves from the field name to its value token, which the cases below read from.
                jp.nextToken();
                final JsonToken token = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "actionGroupIds": {
                            // A JSON null leaves the list null, the same as a missing field, and
                            // the checks after the loop then see it.
                            builder.actionGroupIds = (token == JsonToken.VALUE_NULL) ? null : mTriggerActionGroupIdsListParser.parse(jp);
                            break;
                        }
                        case "on": {
                            builder.on = (token == JsonToken.VALUE_NULL) ? null : mTriggerOnListParser.parse(jp);
                            break;
                        }
                        case "id": {
                            builder.id = (token == JsonToken.VALUE_NULL) ? null : mstringParser.parse(jp);
                            break;
                        }
                        default: {
                            // Unknown fields are skipped; skipChildren passes over a nested object
                            // or array and does nothing for a scalar.
                            jp.skipChildren();
                        }
                    }
                } catch (final JsonContractException e) {
                    // A failing field is reported and not stored, and parsing goes on with the
                    // next field; since every field here is required, the null checks below then
                    // see it.
                    jp.skipChildren();
                    final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
                    typesProxy.exception(
                            e,
                            fieldName
                                    + " failed to parse when parsing Trigger so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // All three fields are checked here. Example: {"id":"t1","on":["x"]} reaches this
            // point with actionGroupIds still null.
            JsonParsingUtils.checkNotNull(builder.actionGroupIds, this, "actionGroupIds");
            JsonParsingUtils.checkNotNull(builder.on, this, "on");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            return builder.build();
        }
        
        @Nonnull
        private Trigger parseInternal(final @Nonnull JsonNode tree) throws IOException, JsonContractException {
            // Rejects a non-object tree before any field is read.
            JsonParsingUtils.throwIfNotObject(tree, "Trigger");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Each value is a whole node, so no skipping is needed; names other than the three
                // match no case and are ignored.
                final JsonNode jsonNode = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "actionGroupIds": {
                            builder.actionGroupIds = jsonNode.isNull() ? null : mTriggerActionGroupIdsListParser.parse(jsonNode);
                            break;
                        }
                        case "on": {
                            builder.on = jsonNode.isNull() ? null : mTriggerOnListParser.parse(jsonNode);
                            break;
                        }
                        case "id": {
                            builder.id = jsonNode.isNull() ? null : mstringParser.parse(jsonNode);
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // Same recovery as the streaming path, without skipChildren because nothing is
                    // being streamed.
                    final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
                    typesProxy.exception(
                            e,
                            fieldName
                                    + " failed to parse when parsing Trigger so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.actionGroupIds, this, "actionGroupIds");
            JsonParsingUtils.checkNotNull(builder.on, this, "on");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            return builder.build();
        }
    }
    
    /**
     * Plain mutable holder with no checks until build(). build() may be called more than once,
     * each time making a new Trigger from the current field values.
     */
    public static class Builder {
        public ImmutableList<String> actionGroupIds;
        public ImmutableList<String> on;
        public String id;
        
        public Trigger build() {
            return new Trigger(this);
        }
    }
}
