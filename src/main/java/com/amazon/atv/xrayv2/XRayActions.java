/*
 * Models one response object that holds a source time and a required list of actions, and parses
 * it from JSON either as a Jackson tree or as a token stream. Each parse entry point wraps its
 * work in a ServiceTypesProxy trace. Its parseInternal fills a Builder field by field, passes the
 * list to JsonParsingUtils.checkNotNull and then builds. The list is read by a ListParser wrapping
 * XRayBaseAction.Parser, and a field whose value breaks the contract is reported and skipped
 * rather than ending the whole object.
 */
package com.amazon.atv.xrayv2;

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

/** Representation of a XRayActions response object. */
public class XRayActions {
    // Object fields
    public final long sourceTime;
    public final ImmutableList<XRayBaseAction> actionList;

    private XRayActions(final @Nonnull Builder builder) {
            sourceTime = builder.sourceTime;
            // Builder.build reaches this constructor, so an actionList that was never set, or was
            // a JSON null, ends construction with a NullPointerException carrying this message;
            // sourceTime is a primitive and keeps 0 when never set.
            actionList = Preconditions.checkNotNull(builder.actionList, "Unexpected null field: actionList");
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof XRayActions)) {
            return false;
        }
        final XRayActions that = (XRayActions) object;
                return Objects.equal(this.sourceTime, that.sourceTime)
                        && Objects.equal(this.actionList, that.actionList);
    }

    @Override
    public int hashCode() {
                return Objects.hashCode(sourceTime, actionList);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sourceTime", sourceTime)
                .add("actionList", actionList)
                .toString();
    }

    /** Fluent builder for the XRayActions object. */
    public static class Builder {
        /**
         * Public mutable fields that the parser fills directly; sourceTime starts at 0 and
         * actionList at null until they are assigned.
         */
        public long sourceTime;
        public ImmutableList<XRayBaseAction> actionList;

        /**
         * Construct a new instance of XRayActions.
         *
         * @throws NullPointerException if any required field is null.
         */
        public XRayActions build() {
            return new XRayActions(this);
        }
    }

    /** Concrete parser for the XRayActions value object. */
    public static class Parser extends JacksonJsonParserBase<XRayActions> {
        public Parser(final @Nonnull ObjectMapper mapper) {
            super(mapper);
            // Built once per Parser and reused on every parse call; each list element goes through
            // XRayBaseAction.Parser with the same ObjectMapper.
            mXrayActionListParser = ListParser.newParser(new XRayBaseAction.Parser(mapper));
        }

        @Override
        public @Nonnull XRayActions parse(final @Nonnull JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The finally block ends the token from beginTrace, so the trace closes whether
            // parseInternal returns or throws.
            final Object traceToken = serviceTypes.beginTrace("XRayActions:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(traceToken);
            }
        }

        @Override
        public @Nonnull XRayActions parse(final @Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypes.beginTrace("XRayActions:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypes.endTrace(traceToken);
            }
        }

        private @Nonnull XRayActions parseInternal(
                final @Nonnull JsonNode jsonObject)
                throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonObject, "XRayActions");
            final Builder builder = new Builder();
            // Visits fields in the tree's order; a name that matches no case falls to the default
            // branch and is ignored.
            final Iterator<String> iter = jsonObject.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode jsonValue = jsonObject.get(fieldName);
                try {
                    switch (fieldName) {
                    
                    case "sourceTime":
                           // A JSON null for the primitive becomes a JsonContractException, which
                           // the catch below reports; parsing goes on and sourceTime keeps its
                           // default. Example: {"sourceTime":null,"actionList":[]} builds an
                           // object with sourceTime 0 and an empty list.
                           if (jsonValue.isNull()) {
                               throw new JsonContractException("primitive field sourceTime can't be null");
                           }
                           builder.sourceTime = SimpleParsers.parsePrimitiveLong(jsonValue); 
                           break;
                           

                    case "actionList":
                           // A JSON null leaves actionList null, so build() throws a
                           // NullPointerException if it is reached.
                           builder.actionList = jsonValue.isNull() ? null : mXrayActionListParser.parse(jsonValue);
                           break;
                           

                       default:
                           break;
                    }
                } catch (final JsonContractException e) {
                    // The catch sits inside the loop so that one malformed field does not stop the
                    // rest from being read; only JsonContractException is caught, so IOException
                    // and runtime exceptions still propagate.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing XRayActions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
                // These checks run only after the loop because a required field may appear
                // anywhere in the object.
                JsonParsingUtils.checkNotNull(Long.valueOf(builder.sourceTime), this, "sourceTime");
            JsonParsingUtils.checkNotNull(builder.actionList, this, "actionList");
            
            return builder.build();
        }

        private @Nonnull XRayActions parseInternal(
                final @Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's opening token;
            // JsonValidator.checkEqual compares the current token with START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Advances one token at a time while JsonValidator.isInsideObject accepts the token;
            // any token other than a field name is passed over.
            for (JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jsonParser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Steps from the field name onto its value, so each branch starts on the value's
                // first token and must leave the parser on its last token for the next nextToken
                // to reach the following field.
                jsonParser.nextToken(); // Move to value token
                final JsonToken jsonValueToken = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                    
                    case "sourceTime":
                           if (jsonValueToken == JsonToken.VALUE_NULL) {
                               throw new JsonContractException("primitive field sourceTime can't be null");
                           }
                           builder.sourceTime = SimpleParsers.parsePrimitiveLong(jsonParser); 
                           break;
                           

                    case "actionList":
                           // If a key repeats in the stream, each occurrence is parsed in turn and
                           // the last one stays in the builder.
                           builder.actionList = (jsonValueToken == JsonToken.VALUE_NULL) ? null : mXrayActionListParser.parse(jsonParser);
                           break;
                           

                       default:
                           // skipChildren moves past a whole object or array to its closing token
                           // and leaves a scalar where it is, so the loop's next advance lands on
                           // the next field name.
                           jsonParser.skipChildren(); // Skip either a single scalar value or an object.
                           break;
                    }
                } catch (final JsonContractException e) {
                    // When the failed value is a container and the parser still sits on its
                    // opening token, this skips the rest of it so the loop picks up again at the
                    // next field; for a scalar, including the null primitive case, it does
                    // nothing.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing XRayActions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
                JsonParsingUtils.checkNotNull(Long.valueOf(builder.sourceTime), this, "sourceTime");
            JsonParsingUtils.checkNotNull(builder.actionList, this, "actionList");
            
            return builder.build();
        }

        
                private final ListParser<XRayBaseAction> mXrayActionListParser;
            }
    
}
