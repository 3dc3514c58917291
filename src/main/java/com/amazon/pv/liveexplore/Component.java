/*
 * Holds one immutable component (an id, its ComponentData and a list of Card items, plus an
 * optional priority and an optional two-level string map) and builds it from JSON. The nested
 * Parser accepts a Jackson tree node or a streaming JsonParser and writes each recognised key into
 * a mutable Builder. After all keys are read it checks that data, id and items were set, then
 * calls build, which wraps priority and externalItemsConfig in Optional. Each public parse call is
 * wrapped in a ServiceTypesProxy trace, and a JsonContractException on one field is reported while
 * parsing continues.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Component {
    /**
     * Outer keys map to inner string-to-string maps. The field is absent when the key was missing,
     * explicitly null or failed to parse.
     */
    public final Optional<ImmutableMap<String, ImmutableMap<String, String>>> externalItemsConfig;

    /**
     * A JSON null or a missing key leaves this absent rather than zero, so callers must tell "no
     * priority" apart from a value.
     */
    public final Optional<Long> priority;

    /**
     * Represents the data for a Component object.
     */
    @Nonnull
    public final ComponentData data;

    @Nonnull
    public final String id;

    /**
     * Represents the items of a Component object.
     */
    @Nonnull
    public final ImmutableList<Card> items;

    /**
     * Required fields go through Guava Preconditions.checkNotNull, so a Builder without data, id
     * or items throws NullPointerException naming that field.
     */
    private Component(Builder builder) {
        this.externalItemsConfig = Optional.fromNullable(builder.externalItemsConfig);
        this.priority = Optional.fromNullable(builder.priority);
        this.data = Preconditions.checkNotNull(builder.data, "Unexpected null field: data");
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.items = Preconditions.checkNotNull(builder.items, "Unexpected null field: items");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Component)) {
            return false;
        }

        final Component instance = (Component) obj;

        // Compares all five fields. items is an ImmutableList, so the same cards in a different
        // order make two components unequal; hashCode uses the same five fields.
        return Objects.equal(this.externalItemsConfig, instance.externalItemsConfig) &&
                Objects.equal(this.priority, instance.priority) &&
                Objects.equal(this.data, instance.data) &&
                Objects.equal(this.id, instance.id) &&
                Objects.equal(this.items, instance.items);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(externalItemsConfig, priority, data, id, items);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("externalItemsConfig", externalItemsConfig)
                .add("priority", priority)
                .add("data", data)
                .add("id", id)
                .add("items", items)
                .toString();
    }

    /**
     * Mutable holder written by the parser. A null field means the field was not seen, was
     * explicitly null or failed to parse, and nothing is checked until build.
     */
    public static class Builder {
        public ImmutableMap<String, ImmutableMap<String, String>> externalItemsConfig;

        public Long priority;

        /**
         * Represents the data for a Component object.
         */
        public ComponentData data;

        public String id;

        /**
         * Represents the items of a Component object.
         */
        public ImmutableList<Card> items;

        public Builder() {
        }

        /**
         * Builds a new {@link Component}.
         *
         * @return a new {@link Component}
         */
        public Component build() {
            return new Component(this);
        }
    }

    /**
     * The sub-parsers are built once per Parser and reused on every call; the data and card
     * parsers share this Parser's ObjectMapper.
     */
    public static class Parser extends JacksonJsonParserBase<Component> {
        private final ComponentData.Parser mComponentDataParser;
        private final ListParser<Card> mCardListParser;
        private final MapParser<String, ImmutableMap<String, String>> mExternalItemsConfigParser;
        private final SimpleParsers.LongParser mPriorityParser;
        private final SimpleParsers.StringParser mIdentifierParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            this.mComponentDataParser = new ComponentData.Parser(objectMapper);
            this.mCardListParser = ListParser.newParser(new Card.Parser(objectMapper));
            // Nests one MapParser inside another, using the string parser for outer keys, inner
            // keys and leaf values, which matches the externalItemsConfig field type.
            this.mExternalItemsConfigParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE));
            this.mPriorityParser = SimpleParsers.LongParser.INSTANCE;
            this.mIdentifierParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public Component parse(@Nonnull final JsonNode treeNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace with the token from beginTrace even when parsing
            // throws.
            final Object token = serviceTypesProxy.beginTrace("Component:ParseTree");
            try {
                return parseInternal(treeNode);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public Component parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("Component:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private Component parseInternal(@Nonnull final JsonNode treeNode) throws IOException, JsonContractException {
            // Rejects a non-object node before reading any field, so the loop below can treat
            // fieldNames as the object's keys.
            JsonParsingUtils.throwIfNotObject(treeNode, "Component");

            final Builder builder = new Component.Builder();

            final Iterator<String> fieldNames = treeNode.fieldNames();

            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode jsonNode = treeNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "externalItemsConfig":
                            // An explicit JSON null skips the sub-parser and leaves the builder
                            // field null, which becomes Optional.absent here and is flagged by the
                            // required-field checks for data, id and items.
                            builder.externalItemsConfig = jsonNode.isNull() ? null : mExternalItemsConfigParser.parse(jsonNode);
                            break;

                        case "priority":
                            builder.priority = jsonNode.isNull() ? null : mPriorityParser.parse(jsonNode);
                            break;

                        case "data":
                            builder.data = jsonNode.isNull() ? null : mComponentDataParser.parse(jsonNode);
                            break;

                        case "id":
                            // id is read with the same shared StringParser instance used for the
                            // map keys and values.
                            builder.id = jsonNode.isNull() ? null : mIdentifierParser.parse(jsonNode);
                            break;

                        case "items":
                            builder.items = jsonNode.isNull() ? null : mCardListParser.parse(jsonNode);
                            break;

                        // Unknown keys are ignored, and a fully read tree node needs no skipping.
                        default: {
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught per field: the failed field stays null
                    // and the loop continues, while IOException still aborts the parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Component so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs after the loop, so a missing, null or failed required field is caught here. For
            // example, {"id":"c1","items":[]} passes the id and items checks but stops at data.
            JsonParsingUtils.checkNotNull(builder.data, this, "data");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.items, this, "items");

            return builder.build();
        }

        @Nonnull
        private Component parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Component.Builder();

            // The caller must already have the parser on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only a FIELD_NAME token starts a field; any other token reaching here is passed
                // over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();

                // Steps onto the value's first token so that the null check and the sub-parsers
                // see the value, not the key.
                parser.nextToken();

                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "externalItemsConfig":
                            // A repeated key in the stream overwrites the earlier value, so the
                            // last successfully parsed occurrence wins.
                            builder.externalItemsConfig = currentToken == JsonToken.VALUE_NULL ? null : mExternalItemsConfigParser.parse(parser);
                            break;

                        case "priority":
                            builder.priority = currentToken == JsonToken.VALUE_NULL ? null : mPriorityParser.parse(parser);
                            break;

                        case "data":
                            builder.data = currentToken == JsonToken.VALUE_NULL ? null : mComponentDataParser.parse(parser);
                            break;

                        case "id":
                            builder.id = currentToken == JsonToken.VALUE_NULL ? null : mIdentifierParser.parse(parser);
                            break;

                        case "items":
                            builder.items = currentToken == JsonToken.VALUE_NULL ? null : mCardListParser.parse(parser);
                            break;

                        default: {
                            // skipChildren moves past a nested object or array under an unknown
                            // key so its inner tokens are not taken as this object's fields; for a
                            // scalar it does nothing.
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Component so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Applies the same required-field rule as the tree path, so both entry points accept
            // and reject the same inputs.
            JsonParsingUtils.checkNotNull(builder.data, this, "data");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.items, this, "items");

            return builder.build();
        }
    }
}
