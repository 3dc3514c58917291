/*
 * Turns an X-Ray remove action, a JSON object with "type", "version", "targetId" and
 * "parentTargetId", into an immutable XRayRemoveAction. The class adds no state of its own: the
 * Builder and every field live in XRayBaseAction. equals, hashCode and the constructor defer to
 * that base. The nested Parser reads either a JsonNode tree or a streaming JsonParser through
 * trace-wrapped entry points. Both paths share the same routine: fill the builder, log and skip
 * fields that break the contract, check that all four fields are present, then build.
 */
package com.amazon.atv.xrayv2;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Carries only the fields inherited from XRayBaseAction; what distinguishes it from other actions
 * is its runtime type.
 */
public class XRayRemoveAction extends XRayBaseAction {

    /**
     * Performs no checks of its own; whatever validation exists happens in the XRayBaseAction
     * constructor.
     */
    private XRayRemoveAction(final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // The instanceof test keeps a different XRayBaseAction subclass from comparing equal even
        // when the inherited fields match, before the rest of the comparison is handed to
        // super.equals.
        if (!(obj instanceof XRayRemoveAction)) {
            return false;
        }
        final XRayRemoveAction other = (XRayRemoveAction)obj;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Wrapping the single value in Objects.hashCode gives 31 + h rather than h, so with a
        // super hash of 5 the result is 36; it stays consistent with equals because it depends
        // only on the inherited state.
        return Objects.hashCode(
                super.hashCode());
    }

    @Override
    public String toString() {
        // With no fields added, the output is just the simple class name with empty braces,
        // "XRayRemoveAction{}".
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * Adds nothing to the base builder; the parsers assign the inherited type, version, targetId
     * and parentTargetId directly.
     */
    public static class Builder extends XRayBaseAction.Builder {

        public XRayRemoveAction build() {
            return new XRayRemoveAction(this);
        }
    }

    /**
     * A parser for objects of type {@link XRayRemoveAction}.
     */
    public static class Parser extends JacksonJsonParserBase<XRayRemoveAction> {

        /**
         * Only a string parser is needed, since version is read through
         * SimpleParsers.parsePrimitiveInt and every other field is a string.
         */
        public Parser(@Nonnull ObjectMapper objMapper) {
            super(objMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public XRayRemoveAction parse(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            // Pairs beginTrace with endTrace in finally so the "ParseTree" span always closes,
            // whether parsing returns or throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object tracingHandle = proxy.beginTrace("XRayRemoveAction:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(tracingHandle);
            }
        }

        @Override
        @Nonnull
        public XRayRemoveAction parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree path, under the name "XRayRemoveAction:Parse" so the two
            // input kinds can be told apart.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object tracingHandle = proxy.beginTrace("XRayRemoveAction:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(tracingHandle);
            }
        }

        @Nonnull
        private XRayRemoveAction parseInternal(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            // Fails fast on arrays, scalars or null, before a builder is created.
            JsonParsingUtils.throwIfNotObject(tree, "XRayRemoveAction");
            final Builder objBuilder = new Builder();
            Iterator<String> fieldNameIter = tree.fieldNames();

            // Keys may appear in any order; keys outside the four handled names fall through the
            // switch without a default and are ignored.
            while (fieldNameIter.hasNext()) {
                String currentField = fieldNameIter.next();
                JsonNode currentNode = tree.get(currentField);
                try {
                    switch (currentField) {
                        case "type":
                            objBuilder.type =
                                    currentNode.isNull() ? null :
                                    mStringParser.parse(currentNode);
                            break;

                        case "version":
                            // The other fields map JSON null to a null builder value, but version
                            // cannot hold null as a primitive, so a null is raised as a contract
                            // error and caught below.
                            if (currentNode.isNull()) {
                                throw new JsonContractException(
                                    "primitive field version can't be null");
                            }
                            objBuilder.version = SimpleParsers.parsePrimitiveInt(currentNode);
                            break;

                        case "targetId":
                            objBuilder.targetId =
                                    currentNode.isNull() ? null :
                                    mStringParser.parse(currentNode);
                            break;

                        case "parentTargetId":
                            objBuilder.parentTargetId =
                                    currentNode.isNull() ? null :
                                    mStringParser.parse(currentNode);
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex,
                            currentField + " failed to parse when parsing XRayRemoveAction" +
                                    " so we may drop this from the response (if field was " +
                                    "required). Will try to continue parsing.");
                }
            }
            // Do a few basic sanity checks
            JsonParsingUtils.checkNotNull(objBuilder.parentTargetId, this, "parentTargetId");
            JsonParsingUtils.checkNotNull(objBuilder.type, this, "type");
            JsonParsingUtils.checkNotNull(objBuilder.version, this, "version");
            JsonParsingUtils.checkNotNull(objBuilder.targetId, this, "targetId");

            // Reached only after the four checks above have run on the builder.
            return objBuilder.build();

        }

        @Nonnull
        private XRayRemoveAction parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            final Builder objBuilder = new Builder();
            String fieldName;
            JsonToken nextToken;
            // Precondition: the current token must be START_OBJECT; the loop then reads up to the
            // object's end, leaving the parser after it for the caller.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

             // Any token other than FIELD_NAME at this level is passed over; values of handled
             // fields are consumed by the cases, and values of unknown fields by the default
             // branch.
             while (JsonValidator.isInsideObject(nextToken = jp.nextToken())) {
                 if (nextToken != JsonToken.FIELD_NAME) {
                     continue;
                 }
                 fieldName = jp.getCurrentName();
                 // Advances from the name to its value; the null checks below look at this token,
                 // and the string and int parsers read from this position.
                 nextToken = jp.nextToken();
                 try {
                     switch (fieldName) {
                         case "type":
                             objBuilder.type =
                                     nextToken == JsonToken.VALUE_NULL ? null :
                                     mStringParser.parse(jp);
                             break;
                         case "version":
                             // Throwing before calling the int parser leaves the VALUE_NULL token
                             // as the current token; since it is a scalar, the next loop pass
                             // moves on to the following field without further skipping.
                             if (nextToken == JsonToken.VALUE_NULL) {
                                 throw new JsonContractException(
                                     "primitive field version can't be null");
                             }
                             objBuilder.version = SimpleParsers.parsePrimitiveInt(jp);
                             break;
                         case "targetId":
                             // If a key repeats in the stream, each occurrence overwrites the
                             // builder field, so the last value wins.
                             objBuilder.targetId =
                                     nextToken == JsonToken.VALUE_NULL ? null :
                                     mStringParser.parse(jp);
                             break;
                         case "parentTargetId":
                             objBuilder.parentTargetId =
                                     nextToken == JsonToken.VALUE_NULL ? null :
                                     mStringParser.parse(jp);
                             break;
                        // Needed only on the streaming path: the tree path ignores unknown keys,
                        // while here an unconsumed object or array value would be misread as
                        // fields of this object.
                        default:
                            // skip the value so as to not disrupt the parser position
                            jp.skipChildren();
                            break;
                     }
                 } catch (JsonContractException ex) {
                     ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing XRayRemoveAction" +
                                    " so we may drop this from the response (if field was " +
                                    "required). Will try to continue parsing.");
                 }
             }
            // Do a few basic sanity checks
            JsonParsingUtils.checkNotNull(objBuilder.parentTargetId, this, "parentTargetId");
            JsonParsingUtils.checkNotNull(objBuilder.type, this, "type");
            JsonParsingUtils.checkNotNull(objBuilder.version, this, "version");
            JsonParsingUtils.checkNotNull(objBuilder.targetId, this, "targetId");

             return objBuilder.build();
        }

        /**
         * The stateless shared StringParser.INSTANCE, taken once in the constructor and used for
         * all three string fields on both paths.
         */
        private final SimpleParsers.StringParser mStringParser;
    }
}
