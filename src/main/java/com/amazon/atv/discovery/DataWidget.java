/*
 * Holds a widget's four optional string-keyed maps on top of the fields inherited from Widget, and
 * builds that value from JSON. Parser reads either a JsonNode tree or a live JsonParser stream.
 * Both paths fill one Builder field by field, then require version and type, then call build,
 * which wraps each map in an Optional. A field that breaks its contract is logged through
 * ServiceTypesProxy and left unset, and parsing goes on with the next field. The nested map,
 * analytics and blueprint parsers are made once per Parser and reused for every call.
 */
package com.amazon.atv.discovery;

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
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A widget that carries data maps (text, accessibility, images and link actions) for a {@link Blueprint}.
 */
public class DataWidget extends Widget {
    /**
     * The Widget constructor handles the inherited fields first. fromNullable then turns a map
     * that was never set, or was null in the JSON, into absent rather than null.
     */
    private DataWidget(@Nonnull final Builder builder) {
        super(builder);
        accessibilityMap = Optional.fromNullable(builder.accessibilityMap);
        imageMap = Optional.fromNullable(builder.imageMap);
        linkActionMap = Optional.fromNullable(builder.linkActionMap);
        textMap = Optional.fromNullable(builder.textMap);
    }

    /**
     * Map of one string to another string, used for accessibility text.
     */
    @Nonnull
    public final Optional<ImmutableMap<String,String>> accessibilityMap;

    /**
     * Map of string keys to images.
     */
    @Nonnull
    public final Optional<ImmutableMap<String,Image>> imageMap;

    /**
     * Map of string keys to navigational actions.
     */
    @Nonnull
    public final Optional<ImmutableMap<String,NavigationalActionBase>> linkActionMap;

    /**
     * Map of one string to another string, used for display text.
     */
    @Nonnull
    public final Optional<ImmutableMap<String,String>> textMap;

    /**
     * Two widgets are equal only if both are DataWidget, their Widget parts compare equal and all
     * four Optional maps match; absent equals only absent.
     */
    @Override
    public boolean equals(final Object o)
    {
        return o == this
               || o instanceof DataWidget
                  && super.equals(o)
                  && Objects.equal(accessibilityMap, ((DataWidget)o).accessibilityMap)
                  && Objects.equal(imageMap, ((DataWidget)o).imageMap)
                  && Objects.equal(linkActionMap, ((DataWidget)o).linkActionMap)
                  && Objects.equal(textMap, ((DataWidget)o).textMap);
    }

    /**
     * Mixes the Widget hash with the four maps, the same fields that equals compares.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(super.hashCode(), accessibilityMap, imageMap, linkActionMap, textMap);
    }

    @Override
    public String toString()
    {
        // Prints only the four maps. Fields kept by Widget are not added here.
        return MoreObjects.toStringHelper(this)
                          .add("accessibilityMap", accessibilityMap)
                          .add("imageMap", imageMap)
                          .add("linkActionMap", linkActionMap)
                          .add("textMap", textMap)
                          .toString();
    }

    /**
     * The parsers write these fields directly, and any map left null becomes absent at build time.
     * Each build call makes a new DataWidget from the values the fields hold at that moment.
     */
    public static class Builder extends Widget.Builder
    {
        public ImmutableMap<String,String> accessibilityMap;
        public ImmutableMap<String,Image> imageMap;
        public ImmutableMap<String,NavigationalActionBase> linkActionMap;
        public ImmutableMap<String,String> textMap;

        public DataWidget build() {
            return new DataWidget(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<DataWidget>
    {
        /**
         * The image, link-action, analytics and blueprint parsers all get the same ObjectMapper as
         * the base parser, so nested values are read with one mapper.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mImageMapParser = MapParser.newParser(
                    SimpleParsers.StringParser.INSTANCE,
                    new Image.Parser(objectMapper));
            mLinkActionMapParser = MapParser.newParser(
                    SimpleParsers.StringParser.INSTANCE,
                    new NavigationalActionBase.Parser(objectMapper));
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mBlueprintParser = new Blueprint.Parser(objectMapper);
        }

        /**
         * Serves both accessibilityMap and textMap, since both are string-to-string maps. It is
         * set before the constructor body runs.
         */
        private final MapParser<String,String> mTextMapParser =
                MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);

        private final MapParser<String,Image> mImageMapParser;

        private final MapParser<String,NavigationalActionBase> mLinkActionMapParser;

        private final Analytics.Parser mAnalyticsParser;

        private final SimpleParsers.StringParser mStringParser;

        private final Blueprint.Parser mBlueprintParser;

        @Override
        @Nonnull
        public DataWidget parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // endTrace sits in finally, so the trace is closed even when parseInternal throws.
            final ServiceTypesProxy $$proxy$$ = ServiceTypesProxy.getInstance();
            final Object $$proxy_trace_token$$
                    = $$proxy$$.beginTrace("DataWidget:ParseTree");

            try {
                return parseInternal(tree);
            } finally {
                $$proxy$$.endTrace($$proxy_trace_token$$);
            }
        }

        @Override
        @Nonnull
        public DataWidget parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree overload, under its own label, around the streaming parse.
            final ServiceTypesProxy $$proxy$$ = ServiceTypesProxy.getInstance();
            final Object $$proxy_trace_token$$
                    = $$proxy$$.beginTrace("DataWidget:Parse");

            try {
                return parseInternal(jp);
            } finally {
                $$proxy$$.endTrace($$proxy_trace_token$$);
            }
        }

        @Nonnull
        @SuppressWarnings("incomplete-switch")
        private DataWidget parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // Anything but a JSON object is rejected before a builder is made.
            JsonParsingUtils.throwIfNotObject(tree, "DataWidget");

            final DataWidget.Builder builder = new DataWidget.Builder();

            // Fields are visited in the tree's order. A name that matches no case falls through
            // the switch and is ignored; nothing needs skipping because the tree is already fully
            // read.
            Iterator<String> $$fields = tree.fieldNames();

            while ($$fields.hasNext()) {
                String $$name = $$fields.next();

                final JsonNode $$child = tree.get($$name);

                try {

                    switch ($$name) {
                        case "accessibilityMap":
                            // A JSON null stores null, which build turns into an absent map; an
                            // object goes through the shared string-map parser.
                            builder.accessibilityMap = $$child.isNull() ? null : mTextMapParser.parse($$child);
                            break;

                        case "debugAttributes":
                            builder.debugAttributes = $$child.isNull() ? null : mStringParser.parse($$child);
                            break;

                        case "imageMap":
                            builder.imageMap = $$child.isNull() ? null : mImageMapParser.parse($$child);
                            break;

                        case "linkActionMap":
                            builder.linkActionMap = $$child.isNull() ? null : mLinkActionMapParser.parse($$child);
                            break;

                        case "textMap":
                            builder.textMap = $$child.isNull() ? null : mTextMapParser.parse($$child);
                            break;

                        case "analytics":
                            builder.analytics = $$child.isNull() ? null : mAnalyticsParser.parse($$child);
                            break;

                        case "id":
                            builder.id = $$child.isNull() ? null : mStringParser.parse($$child);
                            break;

                        case "type":
                            builder.type = $$child.isNull() ? null : mStringParser.parse($$child);
                            break;

                        case "blueprint":
                            builder.blueprint = $$child.isNull() ? null : mBlueprintParser.parse($$child);
                            break;

                        case "version":
                            // version has no null branch. A null throws the contract exception,
                            // the catch below logs it, and version stays unset for the check after
                            // the loop.
                            if ($$child.isNull()) throw new JsonContractException("primitive field version can't be null");
                            builder.version = SimpleParsers.parsePrimitiveInt($$child);
                            break;
                    }

                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught here; an IOException from a nested
                    // parser still leaves the method.
                    ServiceTypesProxy.getInstance().exception(e, $$name + " failed to parse when parsing DataWidget so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs after all fields are read. A required field that was missing, null or failed to
            // parse reaches this check still unset.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }

        @Nonnull
        @SuppressWarnings("incomplete-switch")
        private DataWidget parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final DataWidget.Builder builder = new DataWidget.Builder();

            // The caller must leave jp on the object's START_OBJECT token; every later token is
            // pulled inside this method.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken $$token;

            // Reads one token per pass and stops once isInsideObject rejects it. After a value's
            // parser returns, the next token read here should be the following field name.
            while ((JsonValidator.isInsideObject($$token = jp.nextToken()))) {

                if ($$token != JsonToken.FIELD_NAME) continue;

                final String $$name = jp.getCurrentName();

                // Steps onto the value, so its first token can be tested for null and the matching
                // parser starts at that value.
                $$token = jp.nextToken();

                try {

                    switch ($$name) {
                        case "accessibilityMap":
                            // For a non-null value the map parser reads the object from jp. If a
                            // key repeats later in the stream, its value overwrites the earlier
                            // one.
                            builder.accessibilityMap = ($$token == JsonToken.VALUE_NULL) ? null : mTextMapParser.parse(jp);
                            break;

                        case "debugAttributes":
                            builder.debugAttributes = ($$token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;

                        case "imageMap":
                            builder.imageMap = ($$token == JsonToken.VALUE_NULL) ? null : mImageMapParser.parse(jp);
                            break;

                        case "linkActionMap":
                            builder.linkActionMap = ($$token == JsonToken.VALUE_NULL) ? null : mLinkActionMapParser.parse(jp);
                            break;

                        case "textMap":
                            builder.textMap = ($$token == JsonToken.VALUE_NULL) ? null : mTextMapParser.parse(jp);
                            break;

                        case "analytics":
                            builder.analytics = ($$token == JsonToken.VALUE_NULL) ? null : mAnalyticsParser.parse(jp);
                            break;

                        case "id":
                            builder.id = ($$token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;

                        case "type":
                            builder.type = ($$token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;

                        case "blueprint":
                            builder.blueprint = ($$token == JsonToken.VALUE_NULL) ? null : mBlueprintParser.parse(jp);
                            break;

                        case "version":
                            // A null throws, is logged below and leaves version unset; otherwise
                            // the int is read from the current token.
                            if ($$token == JsonToken.VALUE_NULL) throw new JsonContractException("primitive field version can't be null");
                            builder.version = SimpleParsers.parsePrimitiveInt(jp);
                            break;

                        default:
                            // Unknown fields must be skipped. skipChildren jumps over an object or
                            // array value, and for a scalar the next nextToken already moves past
                            // it.
                            jp.skipChildren();
                    }

                } catch (final JsonContractException e) {
                    // Steps over the rest of the failing value before logging. skipChildren moves
                    // only when jp still sits on the value's opening brace or bracket; otherwise
                    // it leaves jp where it is.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, $$name + " failed to parse when parsing DataWidget so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Same required-field check as the tree path, applied to whatever the stream left in
            // the builder.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }
    }
}
