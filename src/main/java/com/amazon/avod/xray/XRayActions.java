/*
 * Holds a batch of X-Ray actions together with a sourceTime number, as an immutable value read
 * from JSON. The nested Parser reads either a JsonNode tree or a streaming JsonParser into a
 * Builder. It gives the actionList member to a ListParser that wraps an XRayBaseAction.Parser, and
 * reads sourceTime as a primitive long. build() passes the Builder to the private constructor,
 * which requires a non-null list. A member that fails to parse is reported through
 * ServiceTypesProxy and parsing continues.
 */
package com.amazon.avod.xray;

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

public class XRayActions {
    /**
     * Never null in a built instance; an empty JSON array gives an empty list.
     */
    public final @Nonnull ImmutableList<XRayBaseAction> actionList;
    /**
     * Primitive, so a missing, null or rejected sourceTime leaves the Builder default of 0.
     */
    public final long sourceTime;

    private XRayActions(final Builder builder) {
        // The list is stored as given, and a null list throws NullPointerException with this
        // message.
        this.actionList = Preconditions.checkNotNull(builder.actionList, "Unexpected null field: actionList");
        this.sourceTime = builder.sourceTime;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof XRayActions)) {
            return false;
        }

        final XRayActions other = (XRayActions)obj;
        // List equality compares elements in order, so the same actions in a different order are
        // not equal; hashCode uses the same two fields.
        return Objects.equal(this.actionList, other.actionList) &&
               Objects.equal(this.sourceTime, other.sourceTime);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(actionList, sourceTime);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                           .add("actionList", actionList)
                           .add("sourceTime", sourceTime)
                           .toString();
    }

    /** Parser. */
    public static class Parser extends JacksonJsonParserBase<XRayActions> {
        private final @Nonnull ListParser<XRayBaseAction> mActionListParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            // The element parser is built once per Parser with the same ObjectMapper and reused
            // for every actionList this Parser reads.
            this.mActionListParser = ListParser.newParser(new XRayBaseAction.Parser(objectMapper));
        }

        @Nonnull
        @Override
        public XRayActions parse(final @Nonnull JsonNode node)
        throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally even if parsing throws; the streaming overload uses
            // its own trace name.
            final Object traceObject = serviceTypesProxy.beginTrace("XRayActions:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        @Nonnull
        @Override
        public XRayActions parse(final @Nonnull JsonParser jsonParser)
        throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceObject = serviceTypesProxy.beginTrace("XRayActions:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        @Nonnull
        private XRayActions parseInternal(final @Nonnull JsonNode node)
        throws IOException, JsonContractException {
            // Without this check an array or scalar would yield no field names and reach the
            // actionList check with nothing read.
            JsonParsingUtils.throwIfNotObject(node, "XRayActions");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = node.get(fieldName);

                try {
                    switch (fieldName) {
                    case "actionList":
                        // A JSON null stores null here, which fails the required checks after the
                        // loop.
                        builder.actionList = fieldNode.isNull() ? null : mActionListParser.parse(fieldNode);
                        break;
                    case "sourceTime":
                        // A long cannot hold null, so a null becomes a JsonContractException. The
                        // catch logs it and sourceTime stays 0; for example
                        // {"actionList":[],"sourceTime":null} builds an empty list with sourceTime
                        // 0.
                        if (fieldNode.isNull()) throw new JsonContractException("primitive field sourceTime can't be null");
                        builder.sourceTime = SimpleParsers.parsePrimitiveLong(fieldNode);
                        break;
                    default:
                        // ignore unknown field
                    }
                } catch (final JsonContractException e) {
                    // The failing field's name goes into the report and the exception is
                    // swallowed, so one bad member does not stop the others from being read.
                    final String errorMsg = fieldName + " failed to parse when parsing XRayActions "
                                          + "so we may drop this from the response (if field was required)."
                                          + " Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, errorMsg);
                }

            }

            // Required properties
            JsonParsingUtils.checkNotNull(builder.actionList, this, "actionList");
            JsonParsingUtils.checkNotNull(builder.sourceTime, this, "sourceTime");

            // The constructor repeats the null check on actionList, so no XRayActions can exist
            // without a list.
            return builder.build();
        }

        @Nonnull
        private XRayActions parseInternal(final @Nonnull JsonParser jsonParser)
        throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller must leave the parser on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken token;
            while (JsonValidator.isInsideObject(token = jsonParser.nextToken())) {

                // Values are consumed straight after their names, so other tokens are passed over
                // here.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Moves onto the value so the list parser starts at the array's first token;
                // valueToken detects null first.
                jsonParser.nextToken();
                final JsonToken valueToken = jsonParser.getCurrentToken();
                try {
                    // A repeated member overwrites the earlier one. skipChildren jumps over a
                    // whole object or array value of an unknown member and does nothing for a
                    // scalar.
                    switch (fieldName) {
                    case "actionList":
                        builder.actionList = valueToken == JsonToken.VALUE_NULL ? null : mActionListParser.parse(jsonParser);
                        break;
                    case "sourceTime":
                        if (valueToken == JsonToken.VALUE_NULL) throw new JsonContractException("primitive field sourceTime can't be null");
                        builder.sourceTime = SimpleParsers.parsePrimitiveLong(jsonParser);
                        break;
                    default:
                        // Skip value for unknown field
                        jsonParser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Skips the rest of a failed object or array value the parser still sits on,
                    // so its members are not read as fields of XRayActions.
                    jsonParser.skipChildren();
                    final String errorMsg = fieldName + " failed to parse when parsing XRayActions "
                                          + "so we may drop this from the response (if field was required)."
                                          + " Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, errorMsg);
                }

            }

            // Required properties
            JsonParsingUtils.checkNotNull(builder.actionList, this, "actionList");
            JsonParsingUtils.checkNotNull(builder.sourceTime, this, "sourceTime");

            return builder.build();
        }
    }

    /** Builder. */
    public static class Builder {
        /**
         * Filled directly by Parser; nothing is validated until build().
         */
        public ImmutableList<XRayBaseAction> actionList;
        public long sourceTime;
        public XRayActions build() {
            return new XRayActions(this);
        }
    }
}
