/*
 * Holds an action target that carries a required Widget alongside the type and version fields
 * inherited from XRayActionTargetBase, and reads it from JSON. Builder collects the values, and
 * build() passes it to the private constructor, which rejects a null widget. Parser reads from
 * either a JsonNode tree or a streaming JsonParser. Each public parse traces its call and
 * delegates to a parseInternal. Each parseInternal fills the builder field by field, logs and
 * skips fields that throw JsonContractException, and then checks that type, widget and version are
 * present before building.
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
 * Action target carrying a widget
 * </pre>
 * 
 */
public class XRayWidgetActionTarget extends XRayActionTargetBase {

    /**
     * 
     * <pre>
     * The widget
     * </pre>
     * 
     */
    public final Widget widget;

    /**
     * Sets the inherited fields first through the base constructor. A null widget throws
     * NullPointerException from Guava's checkNotNull, carrying the given message.
     */
    private XRayWidgetActionTarget(XRayWidgetActionTarget.Builder builder) {
        super(builder);

        widget = Preconditions.checkNotNull(builder.widget, "Unexpected null field: widget");
    }

    /**
     * Returns true early for the same instance. Otherwise it needs another XRayWidgetActionTarget
     * that passes the base-class equality and has an equal widget.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof XRayWidgetActionTarget)) {
            return false;
        }
        XRayWidgetActionTarget other = (XRayWidgetActionTarget) obj;
        return super.equals(obj)
            && (Objects.equal(widget, other.widget));

    }

    @Override
    public int hashCode() {
        // Combines the base hash with the widget's hash, matching the fields that equals compares.
        return Objects.hashCode(super.hashCode(), widget);
    }

    /**
     * Only the widget appears in the string; inherited fields are not added here.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("widget", widget)
            .toString();
    }

    /**
     * <pre>
     * A builder for the bean class
     * </pre>
     * 
     */
    public static class Builder extends XRayActionTargetBase.Builder {

        /**
         * Must be set before build(), because the constructor rejects null. The type and version
         * fields assigned by the parser belong to the base builder.
         */
        public Widget widget;

        public XRayWidgetActionTarget build() {
            return new XRayWidgetActionTarget(this);
        }
    }

    /**
     * Jackson parser for the bean class
     */
    public static class Parser extends JacksonJsonParserBase<XRayWidgetActionTarget> {

        /**
         * The widget parser is created once with this parser's ObjectMapper and reused for every
         * call. The string parser is a shared singleton.
         */
        private final Widget.Parser mWidgetParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mWidgetParser = new Widget.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree entry point. The trace ends in finally, so it closes even if parsing throws.
         */
        @Override
        @Nonnull
        public XRayWidgetActionTarget parse(@Nonnull final JsonNode pNode)
            throws java.io.IOException, JsonContractException
        {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("XRayWidgetActionTarget:ParseTree");
            try {
                return parseInternal(pNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Streaming entry point. The caller must leave the parser on this object's START_OBJECT
         * token.
         */
        @Override
        @Nonnull
        public XRayWidgetActionTarget parse(@Nonnull final JsonParser jp)
            throws java.io.IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("XRayWidgetActionTarget:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private XRayWidgetActionTarget parseInternal(@Nonnull final JsonNode pNode)
            throws java.io.IOException, JsonContractException
        {
            // Rejects input that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(pNode, XRayWidgetActionTarget.class.getSimpleName());
            XRayWidgetActionTarget.Builder builder = new XRayWidgetActionTarget.Builder();
            
            JsonNode childNode;
            // Fields are handled as the iterator yields them. A JSON null for widget or type
            // stores null, which the checks after the loop then catch. Unknown names are ignored.
            for (final Iterator<String> i = pNode.fieldNames(); i.hasNext(); ) {
                final String name = i.next();
                childNode = pNode.get(name);
                try {
                    switch (name) {
                        case "widget":
                            builder.widget = !childNode.isNull() ? mWidgetParser.parse(childNode) : null;
                            break;
                        case "type":
                            builder.type = !childNode.isNull() ? mStringParser.parse(childNode) : null;
                            break;
                        case "version":
                            // version cannot be null, so an explicit null throws. The catch below
                            // logs it, and the builder's version stays as it was.
                            if (childNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(childNode);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Catches only JsonContractException, per field, so one bad field is logged
                    // and the rest are still read. IO errors leave the method.
                    ServiceTypesProxy.getInstance().exception(e, "" + name + " failed to parse when parsing " + XRayWidgetActionTarget.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");                    
                }
            }
            

            // These checks run only after all fields are read. For example,
            // {"type":"a","version":1} reaches this point and is flagged here for the missing
            // widget.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.widget, this, "widget");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }

        @Nonnull
        private XRayWidgetActionTarget parseInternal(@Nonnull final JsonParser jp)
            throws java.io.IOException, JsonParseException, JsonContractException
        {
            XRayWidgetActionTarget.Builder builder = new XRayWidgetActionTarget.Builder();

            JsonToken token;
            // Requires the current token to be START_OBJECT. The loop then reads until this object
            // closes.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                // Value tokens are consumed by the sub-parsers or by skipChildren, so only a field
                // name begins a new entry.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = jp.getCurrentName();
                // Moves onto the value token, which the null test and the sub-parser both read
                // from.
                jp.nextToken();
                token = jp.getCurrentToken();
                try {
                    switch (name) {
                        case "widget":
                            builder.widget = token != JsonToken.VALUE_NULL ? mWidgetParser.parse(jp) : null;
                            break;
                        case "type":
                            builder.type = token != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                            break;
                        case "version":
                            if (token == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(jp);
                            break;
                        // skipChildren jumps past a nested object or array under an unknown name,
                        // so the next nextToken lands on the following field. A scalar value needs
                        // no skip.
                        default:
                            // Skip unexpected field
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, "" + name + " failed to parse when parsing " + XRayWidgetActionTarget.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");                    
                }
            }
            

            // Uses the same required fields, in the same order, as the tree route.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.widget, this, "widget");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }
}
