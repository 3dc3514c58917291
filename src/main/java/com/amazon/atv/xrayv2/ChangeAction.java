/*
 * Models an action that calls a named api, with an optional string map of parameters, an optional
 * list of substitution parameters and an optional payload, on top of the fields it inherits from
 * Action. Parser reads JSON either as a tree node or as a stream of tokens. It fills a Builder
 * field by field, then builds the immutable ChangeAction once type, api and version pass a
 * not-null check. A field whose value breaks its contract is logged and skipped so parsing can go
 * on; only the final required-field checks can still reject the object. Generator writes the four
 * fields declared here back to JSON and leaves out absent optional ones.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListGenerator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapGenerator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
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

/**
 * An action that calls an api, with optional parameters, substitution parameters and payload.
 */
public class ChangeAction extends Action {
    /**
     * Absent when the builder left it null, which the parsers do for a missing key or a JSON null.
     */
    public final Optional<ImmutableMap<String, String>> parameters;
    public final Optional<ImmutableList<SubstitutionParameter>> substitutionParameters;
    public final Optional<String> payload;
    /**
     * Required: the constructor rejects null, and both parsers check it before building.
     */
    public final String api;

    /**
     * Only Builder.build calls this; the base constructor runs first, so the inherited fields come
     * from the same builder.
     */
    private ChangeAction(@Nonnull final ChangeAction.Builder builder) {
        super(builder);
        this.parameters = Optional.fromNullable(builder.parameters);
        this.substitutionParameters = Optional.fromNullable(builder.substitutionParameters);
        this.payload = Optional.fromNullable(builder.payload);
        // A null api throws NullPointerException here with this message, so a Builder filled by
        // hand must set api before build.
        this.api = Preconditions.checkNotNull(builder.api, "Unexpected null field: api");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // The instanceof test is also false for null, so equals(null) returns false before the
        // cast.
        if (!(obj instanceof ChangeAction)) {
            return false;
        }
        final ChangeAction that = (ChangeAction) obj;
        // Inherited fields are compared by super.equals, which is passed obj rather than the cast
        // value. The four Optionals compare by their wrapped values, so two absent fields count as
        // equal.
        return super.equals(obj)
            && Objects.equal(this.parameters, that.parameters)
            && Objects.equal(this.substitutionParameters, that.substitutionParameters)
            && Objects.equal(this.payload, that.payload)
            && Objects.equal(this.api, that.api);
    }

    @Override
    public int hashCode() {
        // Folds the base hash in with the same four fields that equals compares, so equal objects
        // hash alike.
        return Objects.hashCode(super.hashCode(), parameters, substitutionParameters, payload, api);
    }

    @Override
    public String toString() {
        // Only the four fields declared here are printed; inherited ones do not appear.
        return MoreObjects.toStringHelper(this)
            .add("parameters", parameters)
            .add("substitutionParameters", substitutionParameters)
            .add("payload", payload)
            .add("api", api)
            .toString();
    }

    /**
     * Builder for ChangeAction.
     */
    public static class Builder extends Action.Builder {

        /**
         * Builder fields are public and mutable and stay null until a parser or caller assigns
         * them. A null here becomes an absent Optional in the built object.
         */
        public ImmutableMap<String, String> parameters;
        public ImmutableList<SubstitutionParameter> substitutionParameters;
        public String payload;
        public String api;

        /**
         * Each call makes a new ChangeAction from the builder's current values; api must be
         * non-null or this throws.
         */
        public ChangeAction build() {
            return new ChangeAction(this);
        }
    }

    /**
     * Parser for {@link ChangeAction}.
     */
    public static class Parser extends JacksonJsonParserBase<ChangeAction> {

        /**
         * These sub-parsers are made once per Parser and reused for every field of every call; the
         * mapper is passed on to the nested SubstitutionParameter and Analytics parsers.
         */
        private final ListParser<SubstitutionParameter> mSubstitutionParameterListParser;
        private final MapParser<String, String> mStringMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final EnumParser<ActionType> mActionTypeParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(final @Nonnull ObjectMapper mapper) {
            super(mapper);
            mSubstitutionParameterListParser =
                ListParser.newParser(new SubstitutionParameter.Parser(mapper));
            // Both keys and values of "parameters" are parsed as plain strings.
            mStringMapParser =
                MapParser.newParser(
                    SimpleParsers.StringParser.INSTANCE,
                    SimpleParsers.StringParser.INSTANCE);
            mAnalyticsParser = new Analytics.Parser(mapper);
            mActionTypeParser = EnumParser.newParser(ActionType.class);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parse the JSON object from Jackson Output
         */
        @Override
        @Nonnull
        public ChangeAction parse(@Nonnull JsonNode node)
                throws IOException, JsonContractException {
            // The trace is ended in finally, so it closes whether parsing returns or throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("ChangeAction:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Parse the JSON object from Jackson Output
         */
        @Override
        @Nonnull
        public ChangeAction parse(@Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree form, under a separate label so the two entry points can be
            // told apart.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("ChangeAction:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Parse the JSON object from Jackson Output
         */
        @Nonnull
        private ChangeAction parseInternal(@Nonnull JsonNode node)
                throws IOException, JsonContractException {
            // A node that is not an object is rejected before any builder state is made.
            JsonParsingUtils.throwIfNotObject(node, "ChangeAction");
            final ChangeAction.Builder builder = new ChangeAction.Builder();
            // Keys are visited in the node's own order, and each key is read once.
            final Iterator<String> fields = node.fieldNames();
            while (fields.hasNext()) {
                final String name = fields.next();
                final JsonNode node_name = node.get(name);
                try {
                    switch (name) {
                        // In every case but version, a JSON null leaves the builder field null,
                        // and only non-null values reach the sub-parser.
                        case "parameters":
                            builder.parameters =
                                node_name.isNull()
                                    ? null
                                    : mStringMapParser.parse(node_name);
                            break;
                        case "substitutionParameters":
                            builder.substitutionParameters =
                                node_name.isNull()
                                    ? null
                                    : mSubstitutionParameterListParser.parse(node_name);
                            break;
                        case "payload":
                            builder.payload =
                                node_name.isNull()
                                    ? null
                                    : mStringParser.parse(node_name);
                            break;
                        // Here api is treated like an optional field; a null value is caught only
                        // by the required check after the loop.
                        case "api":
                            builder.api =
                                node_name.isNull()
                                    ? null
                                    : mStringParser.parse(node_name);
                            break;
                        case "text":
                            builder.text =
                                node_name.isNull()
                                    ? null
                                    : mStringParser.parse(node_name);
                            break;
                        // If the ActionType enum parser throws JsonContractException, the catch
                        // below logs it and type stays null, so the check after the loop then
                        // fails.
                        case "type":
                            builder.type =
                                node_name.isNull()
                                    ? null
                                    : mActionTypeParser.parse(node_name);
                            break;
                        case "version":
                            // version is primitive, so a null is an error rather than an absent
                            // value; this throw is caught below like any other bad field and
                            // leaves version unset.
                            if (node_name.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version =
                                SimpleParsers.parsePrimitiveInt(node_name);
                            break;
                        case "analytics":
                            builder.analytics =
                                node_name.isNull()
                                    ? null
                                    : mAnalyticsParser.parse(node_name);
                            break;
                        // Unknown keys are ignored; the tree form has no token stream to move
                        // past.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                        name + " failed to parse when parsing ChangeAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are checked only after all keys are read, so a field that was
            // missing, null or malformed fails here rather than in the loop. For example,
            // {"api":"x","version":1} with no "type" reaches this line with type null and fails
            // this check.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.api, this, "api");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }

        /**
         * Parse the JSON object from Jackson Output
         */
        @Nonnull
        private ChangeAction parseInternal(@Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            // Streaming form: nested values are consumed by the sub-parsers or by skipChildren, so
            // each pass of the loop starts on this object's next field name or its end.
            final ChangeAction.Builder builder = new ChangeAction.Builder();
            // Checks the current token, not the next one, so the caller must already have moved
            // the parser onto the object's opening brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                switch (parser.getCurrentToken()) {
                    case FIELD_NAME:
                        final String name = parser.getCurrentName();
                        // Moves from the field name onto its value; every sub-parser below starts
                        // on that value token.
                        parser.nextToken();
                        // The value token is kept so each case can test for VALUE_NULL without
                        // moving the parser.
                        JsonToken name_token = parser.getCurrentToken();
                        try {
                            switch (name) {
                                case "parameters":
                                    builder.parameters =
                                        name_token == JsonToken.VALUE_NULL
                                            ? null
                                            : mStringMapParser.parse(parser);
                                    break;
                                case "substitutionParameters":
                                    builder.substitutionParameters =
                                        name_token == JsonToken.VALUE_NULL
                                            ? null
                                            : mSubstitutionParameterListParser.parse(parser);
                                    break;
                                case "payload":
                                    builder.payload =
                                        name_token == JsonToken.VALUE_NULL
                                            ? null
                                            : mStringParser.parse(parser);
                                    break;
                                case "api":
                                    builder.api =
                                        name_token == JsonToken.VALUE_NULL
                                            ? null
                                            : mStringParser.parse(parser);
                                    break;
                                case "text":
                                    builder.text =
                                        name_token == JsonToken.VALUE_NULL
                                            ? null
                                            : mStringParser.parse(parser);
                                    break;
                                case "type":
                                    builder.type =
                                        name_token == JsonToken.VALUE_NULL
                                            ? null
                                            : mActionTypeParser.parse(parser);
                                    break;
                                case "version":
                                    if (name_token == JsonToken.VALUE_NULL) {
                                        throw new JsonContractException("primitive field version can't be null");
                                    }
                                    builder.version =
                                        SimpleParsers.parsePrimitiveInt(parser);
                                    break;
                                case "analytics":
                                    builder.analytics =
                                        name_token == JsonToken.VALUE_NULL
                                            ? null
                                            : mAnalyticsParser.parse(parser);
                                    break;
                                default:
                                    // skipChildren moves past a nested object or array in full and
                                    // leaves a scalar where it is. This keeps the loop lined up on
                                    // the next field name when an unknown key holds a structure.
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (JsonContractException e) {
                            // As in the tree form, the field is logged and left unset, and the
                            // loop goes on with the next token.
                            ServiceTypesProxy.getInstance().exception(e,
                                name + " failed to parse when parsing ChangeAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                    break;

                    default:
                        // Tokens other than field names are ignored.
                        break;
                }
            }
            // Same required checks as the tree form, done once the object's closing token ends the
            // loop.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.api, this, "api");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }

    /**
     * Generator for {@link ChangeAction}.
     */
    public static class Generator extends Action.Generator {

        /**
         * Generators for the three kinds of value that writeFields writes; the single string
         * generator serves both payload and api.
         */
        private final ListGenerator<SubstitutionParameter> mSubstitutionParameterListGenerator;
        private final MapGenerator<String, String> mStringMapGenerator;
        private final SimpleGenerators.StringGenerator mStringGenerator;

        public Generator() {
            mSubstitutionParameterListGenerator =
                ListGenerator.newGenerator(new SubstitutionParameter.Generator());
            // Map keys are written as String keys, and values go through the string generator.
            mStringMapGenerator =
                MapGenerator.newGenerator(
                    String.class,
                    SimpleGenerators.StringGenerator.INSTANCE);
            mStringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        }

        /**
         * Writes field names and values only and opens or closes no object, so the caller must
         * already have started one. Inherited fields are not written here.
         */
        public void writeFields(@Nonnull final ChangeAction obj,
            @Nonnull final JsonGenerator generator) throws IOException {
            // Absent optionals are left out entirely rather than written as JSON null; the parser
            // reads a missing key back as absent in the same way.
            if (obj.parameters.isPresent()) {
                generator.writeFieldName("parameters");
                mStringMapGenerator.generate(obj.parameters.get(), generator);
            }
            if (obj.substitutionParameters.isPresent()) {
                generator.writeFieldName("substitutionParameters");
                mSubstitutionParameterListGenerator.generate(obj.substitutionParameters.get(), generator);
            }
            if (obj.payload.isPresent()) {
                generator.writeFieldName("payload");
                mStringGenerator.generate(obj.payload.get(), generator);
            }
            // api is written every time because the constructor guarantees it is non-null.
            generator.writeFieldName("api");
            mStringGenerator.generate(obj.api, generator);
        }
    }
}
