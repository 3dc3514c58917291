/*
 * Models a group of actions with an optional id, an executionType enum value and a list of Action
 * objects, and builds it from JSON. Parser follows the same pattern as the other parsers here: a
 * traced public parse for a JsonNode tree and one for a streaming JsonParser, each delegating to a
 * private parseInternal that fills a Builder. The enum goes through an EnumParser, the string
 * through the shared StringParser.INSTANCE, and the list through a ListParser wrapping an
 * Action.Parser, so nested actions are handled by that class's parser. All three fields are
 * optional.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ActionGroup {
    public final Optional<String> id;

    public final Optional<executionType> executionType;

    public final Optional<ImmutableList<Action>> actions;

    /**
     * Each builder field that is unset or was JSON null becomes Optional.absent(), so no field is
     * ever null.
     */
    private ActionGroup(final Builder builder) {
        this.id = Optional.fromNullable(builder.id);
        this.executionType = Optional.fromNullable(builder.executionType);
        this.actions = Optional.fromNullable(builder.actions);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) { return true; }
        if (!(other instanceof ActionGroup)) { return false; }
        final ActionGroup t = (ActionGroup) other;
        // Compares the three Optionals by content, so presence and value must both match.
        return Objects.equal(this.id, t.id)
            && Objects.equal(this.executionType, t.executionType)
            && Objects.equal(this.actions, t.actions);
    }

    @Override
    public int hashCode() { return Objects.hashCode(this.id, this.executionType, this.actions); }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("id", this.id)
            .add("executionType", this.executionType)
            .add("actions", this.actions)
            .toString();
    }

    /**
     * Fields start null, meaning not present, and are filled only for keys the parser meets.
     */
    public static class Builder {
        public String id;

        public executionType executionType;

        public ImmutableList<Action> actions;

        public ActionGroup build() {
            return new ActionGroup(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ActionGroup> {
        /**
         * Created at declaration from the enum class alone and needs no ObjectMapper, unlike the
         * list parser that is set in the constructor.
         */
        private final EnumParser<executionType> mexecutionTypeParser = EnumParser.newParser(executionType.class);

        private final ListParser<Action> mactionListParser;

        /**
         * Holds the shared StringParser.INSTANCE rather than a new object, so every
         * ActionGroup.Parser uses the same string parser.
         */
        private final SimpleParsers.StringParser mstringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Each ActionGroup.Parser builds its own Action.Parser, which in turn builds its own
            // child parsers, all sharing objectMapper.
            mactionListParser = ListParser.newParser(new Action.Parser(objectMapper));
            mstringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public ActionGroup parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block even if parseInternal throws.
            final Object handle = servicetypesProxy.beginTrace("ActionGroup:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                servicetypesProxy.endTrace(handle);
            }
        }

        @Override
        @Nonnull
        public ActionGroup parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
            final Object handle = servicetypesProxy.beginTrace("ActionGroup:Parse");
            try {
                return parseInternal(jp);
            } finally {
                servicetypesProxy.endTrace(handle);
            }
        }

        @Nonnull
        private ActionGroup parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a non-object root before reading any key.
            JsonParsingUtils.throwIfNotObject(root, "ActionGroup");
            final ActionGroup.Builder typeBuilder = new ActionGroup.Builder();
            final Iterator<String> iter = root.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode jsonField = root.get(fieldName);
                try {
                    // Keys with no matching case are ignored, since this switch has no default.
                    switch (fieldName) {
                        case "executionType": {
                            // If EnumParser throws JsonContractException for this value, the catch
                            // below reports it and executionType stays unset, so the group is
                            // still built with that field absent.
                            typeBuilder.executionType = jsonField.isNull() ? null : mexecutionTypeParser.parse(jsonField);
                            break;
                        }
                        case "actions": {
                            typeBuilder.actions = jsonField.isNull() ? null : mactionListParser.parse(jsonField);
                            break;
                        }
                        case "id": {
                            // A null id becomes absent, the same as a missing id key.
                            typeBuilder.id = jsonField.isNull() ? null : mstringParser.parse(jsonField);
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // report the failed field and keep parsing the rest
                    ServiceTypesProxy.getInstance()
                        .exception(e, fieldName + " failed to parse when parsing ActionGroup so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Example: {"id": "g1", "executionType": null, "extra": 1} gives id "g1" with
            // executionType and actions absent; the extra key is ignored.
            return typeBuilder.build();
        }

        @Nonnull
        private ActionGroup parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ActionGroup.Builder typeBuilder = new ActionGroup.Builder();
            // The stream must already sit on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken nextToken;
            // Ends when isInsideObject reports the object has closed; tokens other than FIELD_NAME
            // are passed over.
            while (JsonValidator.isInsideObject(nextToken = jp.nextToken())) {
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                // Reads the name before advancing, so the null test and the child parsers see the
                // value's first token.
                final String fieldName = jp.getCurrentName();
                jp.nextToken();
                final JsonToken currentToken = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "executionType": {
                            typeBuilder.executionType = currentToken == JsonToken.VALUE_NULL ? null : mexecutionTypeParser.parse(jp);
                            break;
                        }
                        case "actions": {
                            // The list parser receives jp on the array's first token; if actions
                            // appears twice, the second list replaces the first.
                            typeBuilder.actions = currentToken == JsonToken.VALUE_NULL ? null : mactionListParser.parse(jp);
                            break;
                        }
                        case "id": {
                            typeBuilder.id = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                            break;
                        }
                        default:
                            // Moves past an unknown key's object or array value so the next loop
                            // step finds the following field name.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // skipChildren moves past the rest of the value only if the parser still sits
                    // on a START_OBJECT or START_ARRAY token; the field keeps its earlier value.
                    jp.skipChildren();
                    // report the failed field and keep parsing the rest
                    ServiceTypesProxy.getInstance()
                        .exception(e, fieldName + " failed to parse when parsing ActionGroup so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returned even when every field failed or was absent, since no field is required.
            return typeBuilder.build();
        }
    }
}
