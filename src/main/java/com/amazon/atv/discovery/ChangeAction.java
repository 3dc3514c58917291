/*
 * Defines an immutable action that adds a required api string, an optional list of substitution
 * parameters and an optional string-to-string parameter map to the fields held by Action. The
 * constructor is private, so instances come only from Builder.build, which the nested Parser fills
 * either from a Jackson tree (JsonNode) or by streaming tokens from a JsonParser. Both public
 * parse methods wrap their work in a ServiceTypesProxy trace. A JsonContractException on any one
 * field is reported and swallowed so the remaining fields still parse. Only after every field has
 * been read are api, type and version checked and the object built.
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ChangeAction extends Action {
    public final String api;
    /**
     * Absent when the builder left the list null, whether the key was missing or held JSON null.
     */
    public final Optional<ImmutableList<SubstitutionParameter>> substitutionParameters;
    public final Optional<ImmutableMap<String, String>> parameters;

    private ChangeAction(Builder builder) {
        super(builder);
        // The parser checks api before calling build, but a Builder used directly reaches this
        // check and gets a NullPointerException carrying this message.
        this.api = Preconditions.checkNotNull(builder.api, "Unexpected null field: api");
        this.substitutionParameters = Optional.fromNullable(builder.substitutionParameters);
        this.parameters = Optional.fromNullable(builder.parameters);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this)
            return true;
        if (!(other instanceof ChangeAction)) {
            return false;
        }

        ChangeAction otherObject = (ChangeAction)other;
        // The superclass comparison runs first, so two actions with the same api and parameters
        // still differ if their Action fields differ.
        return super.equals(other) &&
            Objects.equal(this.api, otherObject.api) &&
            Objects.equal(this.substitutionParameters, otherObject.substitutionParameters) &&
            Objects.equal(this.parameters, otherObject.parameters);
    }

    @Override
    public int hashCode() {
        // Folds super.hashCode in with the same fields equals compares, so equal actions hash
        // alike.
        return Objects.hashCode(super.hashCode(), this.api, this.substitutionParameters, this.parameters);
    }

    @Override
    public String toString() {
            // Only this class's three fields are printed; fields inherited from Action do not
            // appear.
            return MoreObjects.toStringHelper(this).add("api", this.api).add("substitutionParameters", this.substitutionParameters).add("parameters", this.parameters).toString();
    }

    public static class Parser extends JacksonJsonParserBase<ChangeAction> {
        private final EnumParser<ActionType> mActionTypeParser = EnumParser.newParser(ActionType.class);
        private final ListParser<SubstitutionParameter> mSubstitutionParameterListParser;
        private final MapParser<String, String> mStringMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Child parsers are built once here and reused by every parse call; the
         * substitution-parameter and analytics parsers share parentParser.
         */
        public Parser(@Nonnull final ObjectMapper parentParser) {
                super(parentParser);
                this.mSubstitutionParameterListParser = ListParser.newParser(new SubstitutionParameter.Parser(parentParser));
                this.mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
                this.mAnalyticsParser = new Analytics.Parser(parentParser);
                this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public ChangeAction parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
                ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                // The trace is ended in the finally block, so it closes even when parseInternal
                // throws.
                Object parseTreeTrace = serviceTypesProxy.beginTrace("ChangeAction:ParseTree");
                try {
                        return this.parseInternal(rootNode);
                } finally {
                        serviceTypesProxy.endTrace(parseTreeTrace);
                }
        }

        @Override
        @Nonnull
        public ChangeAction parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
                ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                Object parseTrace = serviceTypesProxy.beginTrace("ChangeAction:Parse");
                try {
                        return this.parseInternal(parser);
                } finally {
                        serviceTypesProxy.endTrace(parseTrace);
                }
        }

        @Nonnull
        private ChangeAction parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Rejects a non-object root before any builder field is touched.
            JsonParsingUtils.throwIfNotObject(rootNode, "ChangeAction");
            Builder builder = new Builder();

            // Keys not named in the switch fall through with no default and are ignored.
            for (Iterator<String> iterator = rootNode.fieldNames(); iterator.hasNext(); ) {
                String fieldName = iterator.next();
                JsonNode fieldNode = rootNode.get(fieldName);

                try {
                        switch (fieldName) {
                                case "analytics":
                                        // An explicit JSON null leaves the builder field null,
                                        // which ends up the same as omitting the key.
                                        builder.analytics = fieldNode.isNull() ? null : this.mAnalyticsParser.parse(fieldNode);
                                        break;
                                case "text":
                                        builder.text = fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode);
                                        break;
                                case "type":
                                        builder.type = fieldNode.isNull() ? null : this.mActionTypeParser.parse(fieldNode);
                                        break;
                                case "version":
                                        // Version is treated as primitive, so a null is reported
                                        // rather than stored; the throw is caught below and
                                        // builder.version keeps whatever value it already had.
                                        if (fieldNode.isNull()) {
                                                throw new JsonContractException("primitive field version can't be null");
                                        } else {
                                                builder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                                                // The break sits in the else branch; the if branch
                                                // always throws, so control never falls through into
                                                // the "api" case.
                                                break;
                                        }
                                case "api":
                                        builder.api = fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode);
                                        break;
                                case "parameters":
                                        builder.parameters = fieldNode.isNull() ? null : this.mStringMapParser.parse(fieldNode);
                                        break;
                                case "substitutionParameters":
                                        builder.substitutionParameters = fieldNode.isNull() ? null : this.mSubstitutionParameterListParser.parse(fieldNode);
                                        break;
                        }
                } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ChangeAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These checks run after all fields are visited, so required keys may appear in any
            // order in the JSON.
            JsonParsingUtils.checkNotNull(builder.api, this, "api");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }

         @Nonnull
         private ChangeAction parseInternal(@Nonnull final JsonParser root) throws IOException, JsonParseException, JsonContractException {
            ChangeAction.Builder builder = new ChangeAction.Builder();
            // The streaming variant requires the parser to already sit on this object's
            // START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, root.getCurrentToken(), root);

            // Each pass reads one token; once a token is no longer inside the object, the required
            // fields are checked and the object is built.
            while (true) {
                JsonToken field = root.nextToken();
                if (!JsonValidator.isInsideObject(field)) {
                    JsonParsingUtils.checkNotNull(builder.api, this, "api");
                    JsonParsingUtils.checkNotNull(builder.type, this, "type");
                    JsonParsingUtils.checkNotNull(builder.version, this, "version");
                    return builder.build();
                }

                // Tokens other than FIELD_NAME are passed over, since each value parser below
                // consumes its own value and normally leaves the next token as a field name or the
                // object's end.
                if (field == JsonToken.FIELD_NAME) {
                    String name = root.getCurrentName();
                    // Advances onto the value so its token type can be tested for null before the
                    // parser is handed to a sub-parser.
                    root.nextToken();
                    JsonToken value = root.getCurrentToken();

                    try {
                        switch (name) {
                            case "analytics":
                                builder.analytics = value == JsonToken.VALUE_NULL ? null : this.mAnalyticsParser.parse(root);
                                break;
                            case "text":
                                builder.text = value == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(root);
                                break;
                            case "type":
                                builder.type = value == JsonToken.VALUE_NULL ? null : this.mActionTypeParser.parse(root);
                                break;
                            case "version":
                                if (value == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }

                                // The throw above exits the case, so no else is needed before this
                                // assignment.
                                builder.version = SimpleParsers.parsePrimitiveInt(root);
                                break;
                            case "api":
                                builder.api = value == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(root);
                                break;
                            case "parameters":
                                builder.parameters = value == JsonToken.VALUE_NULL ? null : this.mStringMapParser.parse(root);
                                break;
                            case "substitutionParameters":
                                builder.substitutionParameters = value == JsonToken.VALUE_NULL ? null : this.mSubstitutionParameterListParser.parse(root);
                                break;
                            default:
                                // Unknown field: skip its whole value
                                root.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing ChangeAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

        }
    }

    /**
     * Public mutable fields are written directly by Parser; build does no validation beyond the
     * api null check in the constructor.
     */
    public static class Builder extends Action.Builder {
        public String api;
        public ImmutableList<SubstitutionParameter> substitutionParameters;
        public ImmutableMap<String, String> parameters;

        public Builder() {
        }

        public ChangeAction build() {
            return new ChangeAction(this);
        }
    }
}
