/*
 * Defines the pagination action that extends the base fields with an optional PaginationType,
 * together with its builder and JSON parser. The Parser accepts a Jackson token stream or a
 * JsonNode tree. It routes each known field name to a sub-parser that writes into a Builder, and
 * after the last field it checks api, type and version before build() runs. Both public parse
 * methods are bracketed by a ServiceTypesProxy trace. A field that raises JsonContractException is
 * reported and dropped rather than aborting the whole object. Instances come only from
 * Builder.build(), where the base constructor and this constructor turn nullable builder fields
 * into Optional values.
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
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * The second version of the pagination action, which also carries a pagination type.
 */
public class PaginationActionV2 extends PaginationActionBase {

    /**
     * Defines the pagination type, either Items or Widgets
     */
    public final Optional<PaginationType> paginationType;

    /**
     * Extends the base comparison with paginationType. Because the instanceof test names
     * PaginationActionV2, a PaginationAction with identical base fields is not equal from this
     * side.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PaginationActionV2)) {
            return false;
        }

        final PaginationActionV2 other = (PaginationActionV2)obj;
        return super.equals(obj)
                && Objects.equal(paginationType, other.paginationType);
    }

    @Override
    public int hashCode() {
        // Mixes the base hash with paginationType, so objects that differ only in pagination type
        // usually hash differently while hashCode stays consistent with equals.
        return Objects.hashCode(
                super.hashCode(),

                paginationType);
    }

    @Override
    public String toString() {
        // Only paginationType is listed, for example
        // PaginationActionV2{paginationType=Optional.of(ITEMS)}. Inherited fields such as api are
        // not part of this string.
        return MoreObjects.toStringHelper(this)
            .add("paginationType", paginationType)

            .toString();
    }

    // Only Builder can build a PaginationActionV2
    private PaginationActionV2(final Builder builder) {
        // The base constructor runs first, so a null api throws before paginationType is assigned.
        super(builder);
        // A null builder value, coming from an omitted or JSON-null paginationType, becomes
        // Optional.absent(), so readers never see a null field.
        this.paginationType = Optional.fromNullable(builder.paginationType);
    }

    /**
     * A builder that builds PaginationActionV2s.
     */
    public static class Builder extends PaginationActionBase.Builder {
        // The fields that can be built by this builder.
        public PaginationType paginationType;

        public PaginationActionV2 build() {
            // Runs both constructors in order. Because the base one throws when api was never set,
            // build() can fail on a builder filled by hand.
            return new PaginationActionV2(this);
        }
    }

    /**
     * A parser that parses Json into PaginationActionV2.
     */
    public static class Parser extends JacksonJsonParserBase<PaginationActionV2> {

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // All sub-parsers are created once here and shared by both parseInternal overloads.
            // mPaginationTypeParser is the only one that PaginationAction.Parser does not have.
            mActionTypeParser = EnumParser.newParser(ActionType.class);
            mSubstitutionParameterListParser =
                    ListParser.newParser(new SubstitutionParameter.Parser(objectMapper));
            mStringMapParser =
                    MapParser.newParser(
                            SimpleParsers.StringParser.INSTANCE,
                            SimpleParsers.StringParser.INSTANCE);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mPaginationTypeParser = EnumParser.newParser(PaginationType.class);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses a {@link JsonNode} into a {@link PaginationActionV2} object.
         *
         * @param rootNode the {@link JsonNode} to be parsed
         * @return a {@link PaginationActionV2} object with the same contents, but may have an
         *         undefined field order
         */
        @Nonnull
        @Override
        public PaginationActionV2 parse(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace is closed even when parsing throws.
            Object traceObj = serviceTypesProxy.beginTrace("PaginationActionV2:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                serviceTypesProxy.endTrace(traceObj);
            }
        }

        /**
         * Parses a Json string into an {@link PaginationActionV2} object, parsing directly against
         * the bytes. It is somewhat faster than {@link #parse(JsonNode)}, but will consume the
         * stream.
         *
         * @param parser a {@link JsonParser} against the Json string
         * to be parsed
         * @return an {@link PaginationActionV2} object with the same contents, but may have an
         *         undefined field order
         */
        @Nonnull
        @Override
        public PaginationActionV2 parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Uses a trace name distinct from the tree path, so the two input forms can be told
            // apart in traces.
            Object traceObj = serviceTypesProxy.beginTrace("PaginationActionV2:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceObj);
            }
        }

        // Internal implementation of parsing (using a token stream).
        @Nonnull
        private PaginationActionV2 parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final PaginationActionV2.Builder builder = new PaginationActionV2.Builder();

            // The parser must already be on the START_OBJECT token that opens this action; callers
            // advance to it before calling.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Advances one token per pass. Nested tokens never reach this loop as names, because
            // the sub-parsers and skipChildren consume whole values.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Steps from the name to its value, so the null test and the sub-parser both
                    // start at the value token.
                    parser.nextToken();

                    // Set builder from json values
                    final JsonToken fieldToken = parser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "analytics":
                                final Analytics analytics = fieldToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(parser);
                                builder.analytics = analytics;
                                break;
                            case "api":
                                final String api = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                builder.api = api;
                                break;
                            case "parameters":
                                final ImmutableMap<String, String> parameters = fieldToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(parser);
                                builder.parameters = parameters;
                                break;
                            case "substitutionParameters":
                                final ImmutableList<SubstitutionParameter> substitutionParameters = fieldToken == JsonToken.VALUE_NULL ? null : mSubstitutionParameterListParser.parse(parser);
                                builder.substitutionParameters = substitutionParameters;
                                break;
                            case "paginationType":
                                // "paginationType": null leaves the builder field null, and the
                                // constructor turns that into Optional.absent(). If the enum
                                // parser throws JsonContractException, the field is reported below
                                // and also stays null.
                                final PaginationType paginationType = fieldToken == JsonToken.VALUE_NULL ? null : mPaginationTypeParser.parse(parser);
                                builder.paginationType = paginationType;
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
                                // A null version throws here because an int cannot hold null. The
                                // catch below reports it, and parsing continues with the builder's
                                // existing version.
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field " + fieldName + " can't be null");
                                }
                                final int version = SimpleParsers.parsePrimitiveInt(parser);
                                builder.version = version;
                                break;
                            // skipChildren moves past an unknown field's object or array in one
                            // step and does nothing for scalars. For "debug": [1, [2]] it lands on
                            // the outer closing bracket, so the loop resumes at the next name.
                            default:
                                // Unknown fields are skipped
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Skips any object or array the failed sub-parser left unfinished. Without
                        // this, the inner field names of the bad value would be read as fields of
                        // this action.
                        parser.skipChildren();
                        ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
                        // Reporting instead of rethrowing keeps one malformed field from
                        // discarding the whole action. A required field lost this way then meets
                        // the required-field calls that follow.
                        metrics.exception(
                            e,
                            fieldName + " failed to parse when parsing " + "PaginationActionV2" +
                                " so we may drop this from the response (if field was required)." +
                                " Will try to continue parsing.");
                    }
                }
            }

            // Required fields are checked only after the loop, because they may appear in any
            // order. paginationType, parameters, substitutionParameters, text and analytics may
            // all be missing.
            JsonParsingUtils.checkNotNull(builder.api, this, "api");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        // Internal implementation of parsing (using a document tree).
        @Nonnull
        private PaginationActionV2 parseInternal(@Nonnull final JsonNode documentTree)
                throws IOException, JsonContractException {
            // Rejects non-object input before iteration, instead of treating it as an object with
            // no fields.
            JsonParsingUtils.throwIfNotObject(documentTree, "PaginationActionV2");

            final PaginationActionV2.Builder builder = new PaginationActionV2.Builder();

            // Each name is visited once, in the order the tree stores them. A name repeated in the
            // source JSON reaches this loop with a single value.
            final Iterator<String> it = documentTree.fieldNames();
            while (it.hasNext()) {
                final String fieldName = it.next();
                final JsonNode fieldValue = documentTree.get(fieldName);

                try {
                    // There is no default branch, so names without a case fall through and are
                    // ignored. Since values are separate nodes, nothing needs skipping.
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
                        case "paginationType":
                            final PaginationType paginationType = fieldValue.isNull() ? null : mPaginationTypeParser.parse(fieldValue);
                            builder.paginationType = paginationType;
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
                    // There is no skipChildren here, because the iterator moves to the next name
                    // no matter how far the failed sub-parser read.
                    ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
                    metrics.exception(
                        e,
                        fieldName + " failed to parse when parsing " + "PaginationActionV2" +
                            " so we may drop this from the response (if field was required)." +
                            " Will try to continue parsing.");
                }
            }

            // These are the same required-field checks as in the stream path, so both inputs are
            // checked for the same missing fields.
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
        private final EnumParser<PaginationType>
        mPaginationTypeParser;
        /**
         * Shared by api and text, which are both plain string fields.
         */
        private final SimpleParsers.StringParser mStringParser;
    }
}
