/*
 * Models an action consequence, which carries one required value: the EventType on which to apply
 * it. Builder collects the value, and build() passes it to the private constructor, which rejects
 * null. Parser reads the value from either a JSON tree or a streaming JsonParser; each public
 * parse opens a ServiceTypesProxy trace and calls the matching parseInternal. A failure in one
 * field is logged through ServiceTypesProxy and parsing goes on, but the required-field check at
 * the end still rejects the whole object when updateOnEvent ended up null.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
 * 
 * Consequence of an action.
 */
public class ActionConsequence {
    
    /**
     * Required: never null once constructed.
     */
    public final EventType updateOnEvent;
    
    
    /**
     * Builder for {@link ActionConsequence ActionConsequences}.
     */
    public static class Builder {
        /**
         * when to apply the consequence
         */
        public EventType updateOnEvent;
        
        /**
         * Builds the object.
         * @return the built object.
         */
        public ActionConsequence build() {
            // build() checks nothing itself; the constructor does the null check.
            return new ActionConsequence(this);
        }
        
    }
    
    /**
     * A null updateOnEvent throws NullPointerException.
     */
    private ActionConsequence(Builder builder) {
        updateOnEvent = Preconditions.checkNotNull(builder.updateOnEvent, "Unexpected null field: updateOnEvent");
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ActionConsequence)) {
            return false;
        }
        final ActionConsequence rhs = (ActionConsequence) obj;
        // With a single field, equals and hashCode both rest on updateOnEvent alone.
        return Objects.equal(this.updateOnEvent, rhs.updateOnEvent);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(this.updateOnEvent);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("updateOnEvent", this.updateOnEvent)
           .toString();
    }
    
    /** 
     * Parser for {@link ActionConsequence}
     */
    public static class Parser extends JacksonJsonParserBase<ActionConsequence> {
        
        /**
         * Turns the JSON value of updateOnEvent into an EventType; it is created once per Parser
         * and reused for every parse.
         */
        private final EnumParser<EventType> mEventTypeParser =
                EnumParser.newParser(EventType.class); 
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        
        @Override
        @Nonnull
        public ActionConsequence parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // endTrace sits in finally so the trace closes even when parsing throws.
            final ServiceTypesProxy ctx = ServiceTypesProxy.getInstance();
            // The tree path uses the label "ParseTree" and the streaming path "Parse", so the two
            // can be told apart in traces.
            final Object t = ctx.beginTrace("ActionConsequence:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                ctx.endTrace(t);
            }
        }
        
        @Nonnull
        @Override
        public ActionConsequence parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy ctx = ServiceTypesProxy.getInstance();
            final Object t = ctx.beginTrace("ActionConsequence:Parse");
            try {
                return parseInternal(jp);
            } finally {
                ctx.endTrace(t);
            }
        }
        
        /**
         * Tree form: the node must be a JSON object. Fields other than updateOnEvent are ignored.
         */
        @Nonnull
        private ActionConsequence parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "ActionConsequence");
            
            final Builder builder = new Builder();
            
            // Visits each field name once, in the node's order; unknown names fall to default and
            // are ignored.
            for (final Iterator<String> iterator = node.fieldNames(); iterator.hasNext(); ) {
                final String fieldName = iterator.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                    case "updateOnEvent":
                        // An explicit JSON null leaves updateOnEvent null, the same as an omitted
                        // field, and the check below rejects it.
                        builder.updateOnEvent = (fieldValue.isNull()) ? null : mEventTypeParser.parse(fieldValue);
                        break;
                        
                    default:
                        // ignored
                        break;
                    }
                } catch (final JsonContractException e) {
                    // Catching per field keeps one bad value from ending the loop: updateOnEvent
                    // keeps its earlier value, null if none was set, and parsing moves on to the
                    // next name.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing ActionConsequence so we may drop this from "
                                    + "the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // Rejects a missing or null updateOnEvent through the parser's check before build()
            // would reach the constructor's NullPointerException.
            JsonParsingUtils.checkNotNull(builder.updateOnEvent, this, "updateOnEvent");
            
            return builder.build();
        }
        
        @Nonnull
        private ActionConsequence parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            
            // Streaming form: the caller must already have advanced the parser onto the object's
            // START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            
            // Loops as long as JsonValidator.isInsideObject accepts the next token; tokens other
            // than FIELD_NAME are passed over.
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves onto the value so the null check and the enum parser see the value
                    // token, not the field name.
                    jp.nextToken();
                    final JsonToken fieldToken = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "updateOnEvent":
                            // A value that is not null is read by the enum parser from the current
                            // token. A repeated updateOnEvent field overwrites the earlier value.
                            builder.updateOnEvent = (fieldToken == JsonToken.VALUE_NULL) ? null : mEventTypeParser.parse(jp);
                            break;
                            
                        default:
                            // Ignore unknown fields
                            jp.skipChildren();
                            break;
                        }
                    } catch (final JsonContractException e) {
                        // When the parser is still on the opening token of the failed value, this
                        // skips to its end so the loop resumes at a field boundary.
                        jp.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e,
                                fieldName + " failed to parse when parsing ActionConsequence so we may drop this from "
                                        + "the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            
            // Same final rule as the tree form: a missing, null or failed updateOnEvent fails the
            // whole parse here.
            JsonParsingUtils.checkNotNull(builder.updateOnEvent, this, "updateOnEvent");
            
            return builder.build();
        }
    }

}
