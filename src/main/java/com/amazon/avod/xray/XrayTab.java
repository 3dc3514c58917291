/*
 * Represents a tab of X-Ray widgets built on WidgetGroup, adding a tab type, an accessibility
 * description and a flag for hiding the navigation bar. Parser reads a tab from a JSON tree or a
 * token stream, tracing each call. It fills a Builder with these fields and with inherited ones
 * such as widgets, id, type, version and blueprint. A field that throws a JsonContractException is
 * logged and skipped. Once every key is read, the required fields are checked before build(). The
 * private constructor makes build() the only way to create a tab, and it rejects a null tabType or
 * accessibilityDescription.
 */
package com.amazon.avod.xray;

import com.amazon.atv.discovery.Blueprint;
import com.amazon.atv.discovery.WidgetGroup;
import com.amazon.atv.discovery.Widgets;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class XrayTab extends WidgetGroup {

    /**
     * Never null: the constructor rejects a null builder value.
     */
    public final String tabType;
    public final String accessibilityDescription;
    /**
     * Copied from the builder's primitive, so it is false whenever the key was missing, null or
     * rejected.
     */
    public final boolean hideNavigationBar;

    /**
     * Adds the three tab fields to the inherited WidgetGroup builder fields, which the parser also
     * assigns directly.
     */
    public static class Builder extends WidgetGroup.Builder {
    
    
        public String tabType;
    
    
        @Nullable
        public String accessibilityDescription;
    
    
        /**
         * A primitive, so it starts as false and cannot record whether the key was present.
         */
        public boolean hideNavigationBar;
    

        @Override
        public XrayTab build() {
          // Throws NullPointerException if tabType or accessibilityDescription is still null.
          return new XrayTab(this);
        }
    }

    /**
     * Private, so tabs come only from Builder.build(). super(builder) sets the WidgetGroup part
     * before the tab fields are read.
     */
    private XrayTab(@Nonnull final Builder builder) {
          super(builder);
          // The message names the field, so a failure shows which builder value was missing.
          this.tabType = Preconditions.checkNotNull(builder.tabType, "Unexpected null field: tabType");
          this.accessibilityDescription = Preconditions.checkNotNull(builder.accessibilityDescription, "Unexpected null field: accessibilityDescription");
          this.hideNavigationBar = builder.hideNavigationBar;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        // The null and identity checks come first, so the field comparisons below run only against
        // a distinct object.
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (obj instanceof XrayTab) {
          final XrayTab that = (XrayTab)obj;
          // Equality also requires the WidgetGroup fields to match. This keeps equals consistent
          // with hashCode, which folds in super.hashCode().
          return super.equals(obj) &&
                     Objects.equal(this.tabType, that.tabType) &&
                     Objects.equal(this.accessibilityDescription, that.accessibilityDescription) &&
                     Objects.equal(this.hideNavigationBar, that.hideNavigationBar);
        }

        // Any object that is not an XrayTab is unequal to this tab, including a plain WidgetGroup.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Objects.hashCode boxes hideNavigationBar, so it adds Boolean's fixed hash, 1231 for true
        // and 1237 for false, into the combined value.
        return Objects.hashCode(super.hashCode(), tabType, accessibilityDescription, hideNavigationBar);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Lists only this class's fields; WidgetGroup state is not included.
        return MoreObjects.toStringHelper(this)
                    .add("tabType", tabType)
                    .add("accessibilityDescription", accessibilityDescription)
                    .add("hideNavigationBar", hideNavigationBar)
                    .toString();
    }

    /**
     * One instance can parse many tabs: the child parsers are created once in the constructor, and
     * each parse call uses a fresh Builder.
     */
    public static class Parser extends JacksonJsonParserBase<XrayTab> {
    
        /**
         * Parses "widgets", which must be set before build().
         */
        private final Widgets.Parser mWidgetsParser;
        private final Analytics.Parser mAnalyticsParser;
        private final Blueprint.Parser mBlueprintParser;
        /**
         * The shared string parser, used for tabType, accessibilityDescription, debugAttributes,
         * id and type.
         */
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Creates the parser and the nested parsers for the tab's fields.
         *
         * @param mapper the {@link ObjectMapper} shared with the nested parsers
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mWidgetsParser = new Widgets.Parser(mapper);
            mAnalyticsParser = new Analytics.Parser(mapper);
            mBlueprintParser = new Blueprint.Parser(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * {@inheritDoc}
         *
         * @throws IOException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public XrayTab parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceInst = proxy.beginTrace("XrayTab:ParseTree");
            // The finally block ends the trace even when parsing throws. Tree and streaming parses
            // are traced under separate names.
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(traceInst);
            }
        }

        /**
         * {@inheritDoc}
         *
         * @throws JsonParseException
         * @throws IOException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public XrayTab parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceInst = proxy.beginTrace("XrayTab:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceInst);
            }
        }

        /**
         * The implementation of {@link #parse(JsonNode)}.
         *
         * @throws IOException
         * @throws JsonContractException
         */
        @Nonnull
        private XrayTab parseInternal(@Nonnull final JsonNode __node__) 
                throws IOException, JsonContractException {
            // Rejects any node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(__node__, "XrayTab");
            // A new builder per call keeps parses independent, and hideNavigationBar starts at
            // false.
            final Builder result = new Builder();
            final Iterator<String> iterator = __node__.fieldNames();
            while (iterator.hasNext()) {
                final String field = iterator.next();
                // get(field) always returns a node for a name taken from this node. A JSON null is
                // a null node rather than Java null, so isNull() can test it.
                final JsonNode node = __node__.get(field);
                try {
                    // There is no default branch. Keys not listed are ignored, and for a repeated
                    // key the last occurrence wins.
                    switch (field) {
                        case "widgets":
                            // A JSON null leaves widgets null, and the check after the loop then
                            // rejects the tab.
                            result.widgets = node.isNull() ? null : mWidgetsParser.parse(node);
                            break;
                        case "analytics":
                            // analytics is optional, and nothing after the loop checks it.
                            result.analytics = node.isNull() ? null : mAnalyticsParser.parse(node);
                            break;
                        case "tabType":
                            result.tabType = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "accessibilityDescription":
                            result.accessibilityDescription = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "debugAttributes":
                            result.debugAttributes = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "blueprint":
                            result.blueprint = node.isNull() ? null : mBlueprintParser.parse(node);
                            break;
                        case "id":
                            result.id = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "version":
                            // Thrown inside the try, so an explicit null here is reported like any
                            // other field failure instead of stopping the parse.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            result.version = SimpleParsers.parsePrimitiveInt(node);
                            break;
                        case "type":
                            result.type = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "hideNavigationBar":
                            // Follows the same rule as version: an explicit null is logged by the
                            // catch and the field keeps false.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field hideNavigationBar can't be null");
                            }
                            result.hideNavigationBar = SimpleParsers.parsePrimitiveBoolean(node);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is caught, so an IOException ends the parse at
                    // once.
                    ServiceTypesProxy.getInstance().exception(ex, field + " failed to parse when parsing XrayTab so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs only after every key has been read. A required field that was absent,
            // explicitly null, or failed above is rejected here rather than in the loop.
            JsonParsingUtils.checkNotNull(result.widgets, this, "widgets");
            JsonParsingUtils.checkNotNull(result.tabType, this, "tabType");
            JsonParsingUtils.checkNotNull(result.accessibilityDescription, this, "accessibilityDescription");
            JsonParsingUtils.checkNotNull(result.version, this, "version");
            JsonParsingUtils.checkNotNull(result.type, this, "type");
            // hideNavigationBar is a primitive, so it is never null here. A missing or rejected
            // key leaves the builder's default of false.
            JsonParsingUtils.checkNotNull(result.hideNavigationBar, this, "hideNavigationBar");
            // debugAttributes, analytics, id and blueprint are not checked by this parser, so they
            // may still be null when build() runs.
            return result.build();
        }

        /**
         * The implementation of {@link #parse(JsonParser)}.
         *
         * @throws IOException
         * @throws JsonContractException
         */
        @Nonnull
        private XrayTab parseInternal(@Nonnull final JsonParser __parser__)
                throws IOException, JsonParseException, JsonContractException {
            final Builder result = new Builder();
            // Precondition: the parser must already be positioned on the object's opening brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, __parser__.getCurrentToken(), __parser__);
            JsonToken __currentToken__ = null;
            // The nested parsers must consume exactly their own value. The next nextToken() then
            // lands on the following field name or on the end of this object. Tokens other than
            // field names are passed over.
            while (JsonValidator.isInsideObject(__currentToken__ = __parser__.nextToken())) {
                // Only a field name starts a field; any other token at this level is ignored.
                if (__currentToken__ != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String field = __parser__.getCurrentName();
                // Advances from the field name to its value. The value's token is read next so
                // that a JSON null can be handled before any nested parser is called.
                __parser__.nextToken();
                __currentToken__ = __parser__.getCurrentToken();
                try {
                    // As in the tree parser, a repeated key is assigned again, so the last
                    // occurrence wins.
                    switch (field) {
                        case "widgets":
                            // Each nested parser receives the stream positioned on the value's
                            // first token.
                            result.widgets = __currentToken__ == JsonToken.VALUE_NULL ? null : mWidgetsParser.parse(__parser__);
                            break;
                        case "analytics":
                            result.analytics = __currentToken__ == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(__parser__);
                            break;
                        case "tabType":
                            result.tabType = __currentToken__ == JsonToken.VALUE_NULL ? null : mStringParser.parse(__parser__);
                            break;
                        case "accessibilityDescription":
                            result.accessibilityDescription = __currentToken__ == JsonToken.VALUE_NULL ? null : mStringParser.parse(__parser__);
                            break;
                        case "debugAttributes":
                            result.debugAttributes = __currentToken__ == JsonToken.VALUE_NULL ? null : mStringParser.parse(__parser__);
                            break;
                        case "blueprint":
                            result.blueprint = __currentToken__ == JsonToken.VALUE_NULL ? null : mBlueprintParser.parse(__parser__);
                            break;
                        case "id":
                            result.id = __currentToken__ == JsonToken.VALUE_NULL ? null : mStringParser.parse(__parser__);
                            break;
                        case "version":
                            if (__currentToken__ == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            result.version = SimpleParsers.parsePrimitiveInt(__parser__);
                            break;
                        case "type":
                            result.type = __currentToken__ == JsonToken.VALUE_NULL ? null : mStringParser.parse(__parser__);
                            break;
                        // An explicit null is thrown inside the try and logged, so
                        // hideNavigationBar keeps its default of false.
                        case "hideNavigationBar":
                            if (__currentToken__ == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field hideNavigationBar can't be null");
                            }
                            result.hideNavigationBar = SimpleParsers.parsePrimitiveBoolean(__parser__);
                            break;
                        default:
                            // Steps past the whole value of an unknown key, including any nested
                            // object or array. Without this, an unknown key's inner fields would
                            // be read as this tab's fields.
                            __parser__.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // When the stream is still on the failed value's opening brace or bracket,
                    // skipChildren passes over the rest of that value. On a scalar or any other
                    // token it does nothing. The failure is then logged and the loop continues.
                    __parser__.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, field + " failed to parse when parsing XrayTab so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The same required checks as in the tree form, so both input forms demand the same
            // fields.
            JsonParsingUtils.checkNotNull(result.widgets, this, "widgets");
            JsonParsingUtils.checkNotNull(result.tabType, this, "tabType");
            JsonParsingUtils.checkNotNull(result.accessibilityDescription, this, "accessibilityDescription");
            JsonParsingUtils.checkNotNull(result.version, this, "version");
            JsonParsingUtils.checkNotNull(result.type, this, "type");
            JsonParsingUtils.checkNotNull(result.hideNavigationBar, this, "hideNavigationBar");
            // build() then applies the constructor's own null checks to tabType and
            // accessibilityDescription.
            return result.build();
        }
    }
}
