/*
 * Reads an X-Ray time-indexed collection widget from JSON into an immutable object, either from a
 * Jackson tree or from a streaming parser. Each public parse opens a trace, calls the matching
 * private parseInternal and closes the trace in finally. Both paths fill a Builder field by field
 * with sub-parsers made once in the Parser constructor. They log and skip per-field contract
 * failures, then require version and type before calling build. Equality, hashing and printing use
 * only inherited fields, because the class declares none of its own.
 */
package com.amazon.avod.xray;

import com.amazon.atv.discovery.Blueprint;
import com.amazon.atv.discovery.CollectionBase;
import com.amazon.atv.discovery.Widget;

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
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * An X-Ray collection indexed by playback time (widget type timeIndexedCollection).
 * It adds no fields of its own: all state and validation come from Widget, and this class gives
 * the parsed result its own type.
 */
public class TimeIndexedCollection extends CollectionBase {

    /**
     * Only Builder.build calls this constructor here. All field copying and checking happens in
     * the superclass constructor.
     */
    protected TimeIndexedCollection(@Nonnull final Builder builder) {
        super(builder);
    }

    /**
     * The identity check returns early. The instanceof test then makes sure that, from this side,
     * only a TimeIndexedCollection can compare equal before the inherited field comparison runs.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TimeIndexedCollection)) {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * Objects.hashCode with one argument gives 31 plus the inherited hash, for example 31 when the
     * inherited hash is 0, so objects that are equal still share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode());
    }

    /**
     * Only type, id and version are printed. analytics, blueprint and debugAttributes do not
     * appear in the output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("type", type)
            .add("id", id)
            .add("version", version)
            .toString();
    }

    /** Parses string-typed JSON data into identically structured POJOs. */
    public static class Parser extends JacksonJsonParserBase<TimeIndexedCollection> {

        /**
         * Sub-parsers are built once per Parser with the same ObjectMapper and reused for every
         * widget this Parser reads.
         */
        private final Analytics.Parser mAnalyticsParser;

        /**
         * Reads the value of the blueprint key on both parse paths.
         */
        private final Blueprint.Parser mBlueprintParser;

        /**
         * The StringParser singleton is shared and is not created for each Parser.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mBlueprintParser = new Blueprint.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        public @Nonnull TimeIndexedCollection parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // endTrace runs in finally, so the trace closes even when parsing throws. The
            // ":ParseTree" name separates this tree path from the streaming ":Parse" trace.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace(TimeIndexedCollection.class.getSimpleName() + ":ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Override
        public @Nonnull TimeIndexedCollection parse(final @Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The streaming path closes its trace in finally, like the tree path, so a thrown
            // parse error never leaves the trace open.
            final Object traceToken = proxy.beginTrace(TimeIndexedCollection.class.getSimpleName() + ":Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Tree-model path. A node that is not an object is rejected before any field is read.
         * Unknown keys need no skipping here because the tree is already fully read.
         */
        private @Nonnull TimeIndexedCollection parseInternal(final @Nonnull JsonNode node)
                throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, TimeIndexedCollection.class.getSimpleName());
            // A new Builder is made for each call, so values from one widget never carry over to
            // the next.
            final TimeIndexedCollection.Builder builder = new TimeIndexedCollection.Builder();

            // Keys in a tree are unique, so each case below runs at most once for each node.
            for (Iterator<String> fieldIt = node.fieldNames(); fieldIt.hasNext(); ) {
                final String fieldName = fieldIt.next();
                final JsonNode fieldValue = node.get(fieldName);
                // A JsonContractException from one field is logged and swallowed so the remaining
                // fields still parse. That field's builder value keeps what it had before,
                // normally null.
                try {
                    switch (fieldName) {
                      // An explicit JSON null sets the field to null, just as an absent key leaves
                      // it. For optional fields such as analytics, both cases end the same way.
                      case "analytics":
                        builder.analytics =
                            fieldValue.isNull() ? null : mAnalyticsParser.parse(fieldValue);
                        break;
                      case "blueprint":
                        builder.blueprint =
                            fieldValue.isNull() ? null : mBlueprintParser.parse(fieldValue);
                        break;
                      case "debugAttributes":
                        builder.debugAttributes =
                            fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                      case "version":
                        // This throw lands in the catch below, which only logs it. version is then
                        // left unset and is reported by the required check after the loop.
                        if (fieldValue.isNull()) {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        // parsePrimitiveInt reads the value as an int. A contract failure here
                        // lands in the catch below, the same as a null.
                        builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                        break;
                      case "id":
                        builder.id =
                            fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                      // A null type passes here but is rejected by the required check after the
                      // loop. For example, {"type":null,"version":1} fails at that check.
                      case "type":
                        builder.type =
                            fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                      default:
                        // Ignoring unknown field
                      }
                } catch (JsonContractException e) {
                    // The field name comes first in the message, so the log shows which key was
                    // dropped.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + TimeIndexedCollection.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked only after every key has been read. A required field
            // that was missing, null or failed above is reported here rather than mid-loop.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            // Only version and type are required here. id, analytics, blueprint and
            // debugAttributes may all still be null when build runs.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }

        /**
         * Streaming path. The parser must already be on the START_OBJECT of this widget, not
         * before it. Each sub-parser is handed the parser positioned on its own value token.
         */
        private @Nonnull TimeIndexedCollection parseInternal(final @Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final TimeIndexedCollection.Builder builder = new TimeIndexedCollection.Builder();
            // A wrong starting token fails here, outside the per-field catch, so the whole parse
            // fails rather than a single field.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken token;
            String fieldName;
            // Runs until the object's closing token and passes over any token that is not a
            // FIELD_NAME.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Values are handled right after their names and consumed in full, so a token that
                // is not a FIELD_NAME at this level is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                // The name is taken before nextToken below moves the parser onto the value.
                fieldName = parser.getCurrentName();
                // Moves from the name to its value, so the null test and the sub-parsers see the
                // value token.
                token = parser.nextToken();

                try {
                    // A repeated key is assigned again, so its last occurrence wins.
                    switch (fieldName) {
                      case "analytics":
                        builder.analytics =
                            token == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(parser);
                        break;
                      case "blueprint":
                        builder.blueprint =
                            token == JsonToken.VALUE_NULL ? null : mBlueprintParser.parse(parser);
                        break;
                      case "debugAttributes":
                        builder.debugAttributes =
                            token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                      case "version":
                        if (token == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        // parsePrimitiveInt reads the current value token, so it depends on the
                        // nextToken call above having moved past the name.
                        builder.version = SimpleParsers.parsePrimitiveInt(parser);
                        break;
                      case "id":
                        builder.id =
                            token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                      case "type":
                        builder.type =
                            token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                      // skipChildren steps over a whole nested object or array, so the next
                      // nextToken lands on the following field. For a scalar value it does
                      // nothing.
                      default:
                        // Ignoring unknown field
                        parser.skipChildren();
                      }
                } catch (JsonContractException e) {
                    // After a logged failure the loop continues with the next token from where the
                    // sub-parser stopped.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + TimeIndexedCollection.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The streaming path requires the same two fields as the tree path, so both input
            // forms reject the same objects.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }
    }


    /** Builder for {@link TimeIndexedCollection}. */
    public static class Builder extends CollectionBase.Builder {

        /**
         * Each call returns a new object built from the Builder's current field values.
         */
        public TimeIndexedCollection build() {
            return new TimeIndexedCollection(this);
        }
    }
}
