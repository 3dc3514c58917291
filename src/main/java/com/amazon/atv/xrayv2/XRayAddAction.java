/*
 * Models an add action: the shared action fields from XRayBaseAction plus a required target, and
 * builds it from JSON. Each public parse overload opens a trace, delegates to the matching
 * parseInternal and closes the trace. The tree form walks JsonNode field names, and the streaming
 * form walks tokens from the object's START_OBJECT. Both fill a fresh Builder field by field, log
 * and move past any field whose contract fails, and then run the required-field checks before
 * build(). build() makes the constructors reject null reference fields once more.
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
import com.google.common.base.Preconditions;

import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * <pre>
 * Action carrying an addition for a target
 * </pre>
 * 
 */
public class XRayAddAction extends XRayBaseAction {

    /**
     * 
     * <pre>
     * The XRayAction target base
     * </pre>
     * 
     */
    public final XRayActionTargetBase target;

    /**
     * Base-class fields are set by the superclass constructor first; this constructor adds only
     * target, which must be non-null.
     */
    private XRayAddAction(XRayAddAction.Builder builder) {
        // Runs the XRayBaseAction constructor first, which rejects a null type, targetId or
        // parentTargetId before target is checked here.
        super(builder);

        // A Builder without target fails here with a NullPointerException, so no instance ever
        // holds a null target.
        target = Preconditions.checkNotNull(builder.target, "Unexpected null field: target");
    }

    /**
     * A plain XRayBaseAction or another subtype never matches here, even when the four base fields
     * agree.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof XRayAddAction)) {
            return false;
        }
        XRayAddAction other = (XRayAddAction) obj;
        // Two actions are equal only when the base-class fields and the target both match.
        return super.equals(obj)
            && (Objects.equal(target, other.target));

    }

    @Override
    public int hashCode() {
        // Folds the base-class hash in with target, keeping hashCode consistent with equals.
        return Objects.hashCode(super.hashCode(), target);
    }

    /**
     * Lists only target. The type, targetId, parentTargetId and version fields inherited from
     * XRayBaseAction do not appear in this text.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("target", target)
            .toString();
    }

    /**
     * <pre>
     * A builder for the bean class
     * </pre>
     * 
     */
    public static class Builder extends XRayBaseAction.Builder {

        /**
         * Must be set before build(), along with the inherited type, targetId and parentTargetId,
         * which the superclass constructor checks first.
         */
        public XRayActionTargetBase target;

        /**
         * Throws NullPointerException if target was never set.
         */
        public XRayAddAction build() {
            return new XRayAddAction(this);
        }
    }

    /**
     * Jackson parser for the bean class
     */
    public static class Parser extends JacksonJsonParserBase<XRayAddAction> {

        /**
         * Parses the nested target value. It is built once in the constructor and shared by both
         * parseInternal forms.
         */
        private final XRayActionTargetBase.Parser mXRayActionTargetBaseParser;
        /**
         * One string parser instance serves targetId, type and parentTargetId.
         */
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Child parsers are created once per Parser and reused for every object it parses.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // Passes the mapper up to JacksonJsonParserBase. The same mapper also builds the
            // target parser below.
            super(objectMapper);

            mXRayActionTargetBaseParser = new XRayActionTargetBase.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public XRayAddAction parse(@Nonnull final JsonNode pNode)
            throws java.io.IOException, JsonContractException
        {
            // The ParseTree trace name marks the JsonNode path, apart from the Parse name used by
            // the streaming overload.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it closes even when parsing throws.
            Object trace = proxy.beginTrace("XRayAddAction:ParseTree");
            try {
                return parseInternal(pNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public XRayAddAction parse(@Nonnull final JsonParser jp)
            throws java.io.IOException, JsonParseException, JsonContractException
        {
            // Follows the same trace-then-delegate pattern as the tree overload, and the finally
            // block again closes the trace if parsing throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("XRayAddAction:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Tree form. Field names not listed below are ignored. A field whose value breaks its
         * contract is logged and left unset, and the required-field checks after the loop then
         * decide the outcome.
         */
        @Nonnull
        private XRayAddAction parseInternal(@Nonnull final JsonNode pNode)
            throws java.io.IOException, JsonContractException
        {
            // Rejects input that is not a JSON object, such as an array or a string, before any
            // field is read.
            JsonParsingUtils.throwIfNotObject(pNode, XRayAddAction.class.getSimpleName());
            // A new builder on every call keeps fields from one parse out of the next. Every field
            // starts as null or 0.
            XRayAddAction.Builder builder = new XRayAddAction.Builder();
            
            JsonNode childNode;
            // Visits each top-level field name of the object. Nested names inside a value are not
            // visited, so they need no skipping in this form.
            for (final Iterator<String> i = pNode.fieldNames(); i.hasNext(); ) {
                final String name = i.next();
                childNode = pNode.get(name);
                try {
                    switch (name) {
                        case "target":
                            // A JSON null leaves target null here; the required-field check after
                            // the loop sees it again.
                            builder.target = !childNode.isNull() ? mXRayActionTargetBaseParser.parse(childNode) : null;
                            break;
                        case "targetId":
                            // targetId, type and parentTargetId share one pattern: a JSON null
                            // becomes null, and any other value goes to the string parser, whose
                            // contract errors reach the catch below.
                            builder.targetId = !childNode.isNull() ? mStringParser.parse(childNode) : null;
                            break;
                        case "type":
                            builder.type = !childNode.isNull() ? mStringParser.parse(childNode) : null;
                            break;
                        case "version":
                            // A null version is a contract error. The catch below logs it, and
                            // version keeps whatever the builder already held.
                            if (childNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            // Example: "version": 3 sets 3. If the key is absent, the builder
                            // keeps its default of 0.
                            builder.version = SimpleParsers.parsePrimitiveInt(childNode);
                            break;
                        case "parentTargetId":
                            builder.parentTargetId = !childNode.isNull() ? mStringParser.parse(childNode) : null;
                            break;
                        // Unknown names are ignored without reading their values, whatever shape
                        // those values have.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught, so one bad field does not stop the
                    // loop. An IOException still ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, "" + name + " failed to parse when parsing " + XRayAddAction.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");                    
                }
            }
            

            // These checks run after every field has been seen, so the order of fields in the
            // input does not matter. All five fields are required, even though each can be read as
            // null above.
            JsonParsingUtils.checkNotNull(builder.parentTargetId, this, "parentTargetId");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.targetId, this, "targetId");
            JsonParsingUtils.checkNotNull(builder.target, this, "target");
            // build() runs the constructors, which apply their own null checks to target, type,
            // targetId and parentTargetId.
            return builder.build();
        }

        /**
         * Streaming form with the same rules. The parser must sit on this object's START_OBJECT.
         * If a name appears twice, the later value overwrites the earlier one.
         */
        @Nonnull
        private XRayAddAction parseInternal(@Nonnull final JsonParser jp)
            throws java.io.IOException, JsonParseException, JsonContractException
        {
            // A fresh builder per call, as in the tree form.
            XRayAddAction.Builder builder = new XRayAddAction.Builder();

            JsonToken token;
            // Checks that the current token is START_OBJECT, so a caller must already have
            // advanced onto the object's opening token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Each pass reads the next token. The loop ends once isInsideObject reports that the
            // token is no longer inside this object.
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                // Only FIELD_NAME tokens begin a field; any other token is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = jp.getCurrentName();
                // Moves from the name to its value, so each field parser starts on the value's
                // first token.
                jp.nextToken();
                token = jp.getCurrentToken();
                try {
                    // Each case should leave the parser on the last token of its value, because
                    // the loop's next nextToken() expects a field name. For "extra": {"a": 1}, the
                    // default case ends on the inner END_OBJECT.
                    switch (name) {
                        case "target":
                            // The target parser receives the parser on the value's first token. On
                            // a JSON null the parser stays on VALUE_NULL.
                            builder.target = token != JsonToken.VALUE_NULL ? mXRayActionTargetBaseParser.parse(jp) : null;
                            break;
                        case "targetId":
                            builder.targetId = token != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                            break;
                        case "type":
                            builder.type = token != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                            break;
                        case "version":
                            // A null version throws before parsePrimitiveInt reads anything. The
                            // parser is still on VALUE_NULL, so the loop moves on to the next
                            // field.
                            if (token == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(jp);
                            break;
                        case "parentTargetId":
                            builder.parentTargetId = token != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                            break;
                        // For an unknown object or array value, this moves past all of its
                        // contents, so their inner names are not read as fields of this action.
                        // For a scalar value the parser stays where it is.
                        default:
                            // Skip unexpected field
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // Logs the failure and keeps looping. The parser stays on whatever token the
                    // failed field parser had reached.
                    ServiceTypesProxy.getInstance().exception(e, "" + name + " failed to parse when parsing " + XRayAddAction.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");                    
                }
            }
            

            // These are the same required-field checks as in the tree form, run once the closing
            // token has been reached.
            JsonParsingUtils.checkNotNull(builder.parentTargetId, this, "parentTargetId");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.targetId, this, "targetId");
            JsonParsingUtils.checkNotNull(builder.target, this, "target");
            // build() enforces a non-null target and non-null base fields through the
            // constructors.
            return builder.build();
        }
    }
}
