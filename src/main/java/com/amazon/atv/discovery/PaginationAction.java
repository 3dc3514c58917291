/*
 * Defines the concrete pagination action, which adds no fields of its own to its base, together
 * with its builder and JSON parser. The Parser reads either a Jackson token stream or a JsonNode
 * tree. It sends each known field name to a reusable sub-parser that writes into a Builder, and
 * after the last field it checks api, type and version before calling build(). Each public parse
 * method is bracketed by a ServiceTypesProxy trace. A field whose sub-parser throws
 * JsonContractException is reported and left unset, so the rest of the object still parses. The
 * private constructor means instances come only from Builder.build(), where the base constructor
 * turns nullable builder fields into Optional values.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * An action that takes in paging parameters to fetch more content.
 */
public class PaginationAction extends PaginationActionBase {
    /**
     * Equality rests entirely on PaginationActionBase.equals. The instanceof test here keeps a
     * PaginationAction from equalling a PaginationActionV2 from this side, even when every
     * inherited field matches.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PaginationAction)) {
            return false;
        }

        final PaginationAction other = (PaginationAction)obj;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Passing the base hash through Objects.hashCode hashes a one-element array. The result
        // therefore differs from super.hashCode(), but it still agrees with equals, which compares
        // only base state.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the string is just the simple class name with
        // empty braces, PaginationAction{}. Inherited values such as api do not appear in it.
        return MoreObjects.toStringHelper(this).toString();
    }

    // Only Builder can build a PaginationAction
    private PaginationAction(final Builder builder) {
        // The base constructor copies the builder's fields, wraps parameters and
        // substitutionParameters in Optional, and throws if api is null.
        super(builder);
    }

    /**
     * A builder that builds PaginationActions.
     */
    public static class Builder extends PaginationActionBase.Builder {
        public PaginationAction build() {
            // Each call creates a new instance from the builder's current fields, so calling
            // build() before api is set fails in the base constructor.
            return new PaginationAction(this);
        }
    }

    /**
     * A parser that parses Json into PaginationAction.
     */
    public static class Parser extends JacksonJsonParserBase<PaginationAction> {

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The sub-parsers are built once per Parser and reused by both parseInternal
            // overloads. The map parser uses the string parser for both keys and values.
            mActionTypeParser = EnumParser.newParser(ActionType.class);
            mSubstitutionParameterListParser =
                    ListParser.newParser(new SubstitutionParameter.Parser(objectMapper));
            mStringMapParser =
                    MapParser.newParser(
                            SimpleParsers.StringParser.INSTANCE,
                            SimpleParsers.StringParser.INSTANCE);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses a {@link JsonNode} into a {@link PaginationAction} object.
         *
         * @param rootNode the {@link JsonNode} to be parsed
         * @return a {@link PaginationAction} object with the same contents, but may have an
         *         undefined field order
         */
        @Nonnull
        @Override
        public PaginationAction parse(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace whether parsing returns or throws, so every
            // beginTrace is matched by an endTrace.
            Object traceObj = serviceTypesProxy.beginTrace("PaginationAction:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                serviceTypesProxy.endTrace(traceObj);
            }
        }

        /**
         * Parses a Json string into an {@link PaginationAction} object, parsing directly against
         * the bytes. It is somewhat faster than {@link #parse(JsonNode)}, but will consume the
         * stream.
         *
         * @param parser a {@link JsonParser} against the Json string
         * to be parsed
         * @return an {@link PaginationAction} object with the same contents, but may have an
         *         undefined field order
         */
        @Nonnull
        @Override
        public PaginationAction parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Uses the same tracing pattern as the tree overload, but under its own trace name so
            // that stream parsing and tree parsing can be told apart.
            Object traceObj = serviceTypesProxy.beginTrace("PaginationAction:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceObj);
            }
        }

        // Internal implementation of parsing (using a token stream).
        @Nonnull
        private PaginationAction parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            // Every builder field starts unset and is filled only when its name appears, so
            // omitted optional fields end up absent.
            final PaginationAction.Builder builder = new PaginationAction.Builder();

            // The caller must already have advanced the parser onto the START_OBJECT token of this
            // action. Otherwise the check fails before any field is read.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass advances one token, and the loop stops once the validator reports that the
            // token is no longer inside this object.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only field-name tokens are acted on. Values are consumed by the sub-parsers or
                // skipped, so the next nextToken() lands on the following name.
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value, so that fieldToken can be tested for VALUE_NULL and
                    // the sub-parser starts at the value's first token.
                    parser.nextToken();

                    // Set builder from json values
                    final JsonToken fieldToken = parser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "analytics":
                                // A JSON null leaves the field null without calling the
                                // sub-parser. For example, "analytics": null sets
                                // builder.analytics to null.
                                final Analytics analytics = fieldToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(parser);
                                builder.analytics = analytics;
                                break;
                            case "api":
                                final String api = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                builder.api = api;
                                break;
                            case "parameters":
                                // For "parameters": {"page":"2"} the builder gets an ImmutableMap
                                // holding page=2, which the base constructor wraps with
                                // Optional.of. A null or missing value becomes Optional.absent().
                                final ImmutableMap<String, String> parameters = fieldToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(parser);
                                builder.parameters = parameters;
                                break;
                            case "substitutionParameters":
                                final ImmutableList<SubstitutionParameter> substitutionParameters = fieldToken == JsonToken.VALUE_NULL ? null : mSubstitutionParameterListParser.parse(parser);
                                builder.substitutionParameters = substitutionParameters;
                                break;
                            case "text":
                                final String text = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                builder.text = text;
                                break;
                            case "type":
                                final ActionType type = fieldToken == JsonToken.VALUE_NULL ? null : mActionTypeParser.parse(parser);
                                builder.type = type;
                                break;
                            case "version":
                                // version is a primitive, so null cannot be stored. The exception
                                // thrown here is caught below and reported, and version keeps
                                // whatever value the builder already had.
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field " + fieldName + " can't be null");
                                }
                                final int version = SimpleParsers.parsePrimitiveInt(parser);
                                builder.version = version;
                                break;
                            // skipChildren jumps past a nested object or array to its matching end
                            // token and does nothing for a scalar. An unknown field such as
                            // "extra": {"a": [1]} is therefore passed over whole, and the loop
                            // resumes at the next name.
                            default:
                                // Unknown fields are skipped
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // If a sub-parser failed while positioned on the start of an object or
                        // array, this skips the rest of that value. Without it, the loop would
                        // read the value's inner field names as fields of this action.
                        parser.skipChildren();
                        ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
                        // The failure is reported, not rethrown, so an optional field that fails
                        // simply ends up absent. A failed required field is then met by the
                        // required-field calls after the loop.
                        metrics.exception(
                            e,
                            fieldName + " failed to parse when parsing " + "PaginationAction" +
                                " so we may drop this from the response (if field was required)." +
                                " Will try to continue parsing.");
                    }
                }
            }

            // api, type and version are checked only after every field has been read, because JSON
            // fields may arrive in any order. Separately, the base constructor rejects a null api.
            JsonParsingUtils.checkNotNull(builder.api, this, "api");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        // Internal implementation of parsing (using a document tree).
        @Nonnull
        private PaginationAction parseInternal(@Nonnull final JsonNode documentTree)
                throws IOException, JsonContractException {
            // A non-object tree is rejected up front, instead of passing through as an object with
            // no fields.
            JsonParsingUtils.throwIfNotObject(documentTree, "PaginationAction");

            final PaginationAction.Builder builder = new PaginationAction.Builder();

            // Visits each name once, in the order the tree stores them. A name repeated in the
            // source JSON reaches this loop with a single value.
            final Iterator<String> it = documentTree.fieldNames();
            while (it.hasNext()) {
                final String fieldName = it.next();
                final JsonNode fieldValue = documentTree.get(fieldName);

                try {
                    // This switch has no default branch, so names without a case are ignored.
                    // Nothing needs skipping, because each value is a separate node.
                    switch (fieldName) {
                        case "analytics":
                            final Analytics analytics = fieldValue.isNull() ? null : mAnalyticsParser.parse(fieldValue);
                            builder.analytics = analytics;
                            break;
                        case "api":
                            final String api = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            builder.api = api;
                            break;
                        case "parameters":
                            final ImmutableMap<String, String> parameters = fieldValue.isNull() ? null : mStringMapParser.parse(fieldValue);
                            builder.parameters = parameters;
                            break;
                        case "substitutionParameters":
                            final ImmutableList<SubstitutionParameter> substitutionParameters = fieldValue.isNull() ? null : mSubstitutionParameterListParser.parse(fieldValue);
                            builder.substitutionParameters = substitutionParameters;
                            break;
                        case "text":
                            final String text = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            builder.text = text;
                            break;
                        case "type":
                            final ActionType type = fieldValue.isNull() ? null : mActionTypeParser.parse(fieldValue);
                            builder.type = type;
                            break;
                        case "version":
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field " + fieldName + " can't be null");
                            }
                            final int version = SimpleParsers.parsePrimitiveInt(fieldValue);
                            builder.version = version;
                            break;

                    }
                } catch (final JsonContractException e) {
                    // Unlike the stream path there is nothing to skip after a failure, because the
                    // iterator moves to the next name regardless of how far the failed sub-parser
                    // read.
                    ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
                    metrics.exception(
                        e,
                        fieldName + " failed to parse when parsing " + "PaginationAction" +
                            " so we may drop this from the response (if field was required)." +
                            " Will try to continue parsing.");
                }
            }

            // These are the same required-field checks as in the stream overload, so both input
            // forms are checked for the same missing fields.
            JsonParsingUtils.checkNotNull(builder.api, this, "api");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        // The fields which can be parsed
        private final EnumParser<ActionType>
        mActionTypeParser;
        private final ListParser<SubstitutionParameter>
                mSubstitutionParameterListParser;
        private final MapParser<String, String>
                mStringMapParser;
        private final Analytics.
                Parser mAnalyticsParser;
        /**
         * One string parser instance serves both api and text.
         */
        private final SimpleParsers.StringParser mStringParser;
    }
}
