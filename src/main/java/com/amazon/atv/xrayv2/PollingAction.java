/*
 * Defines an immutable action that carries a target action, polling timings in milliseconds (a
 * passive delay, an active interval and a jitter) and an optional list of acceptable integer error
 * codes, on top of the fields inherited from Action. Instances come only from the mutable Builder,
 * whose public fields the private constructor copies into final fields. Generator writes this
 * type's own fields as JSON, handing the target action to an Action generator and the code list to
 * an integer list generator. Parser reads those fields plus the inherited type, analytics, version
 * and text, from either a JsonNode tree or a streaming JsonParser; each path fills a Builder field
 * by field, logs and skips a field that breaks the contract, then runs required-field checks and
 * builds.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * An Action that has to be polled against until the target action becomes available.
 */
public class PollingAction extends Action {

    /**
     * Use the {@link Builder} to create.
     */
    private PollingAction(@Nonnull final Builder builder) {
        // Copies the inherited Action fields from this same builder, so a caller sets type,
        // version and the other inherited fields on this Builder before calling build.
        super(builder);

        // Primitive long fields take the builder's value as is; a builder field that was never
        // assigned passes 0.
        this.passivePollingIntervalMillis = builder.passivePollingIntervalMillis;
        // targetAction is the only field checked here: a null value makes build throw
        // NullPointerException with this message, so a parser that left it unset cannot produce an
        // instance.
        this.targetAction = Preconditions.checkNotNull(builder.targetAction, "Unexpected null field: targetAction");
        this.activePollingIntervalMillis = builder.activePollingIntervalMillis;
        // A null list becomes Optional.absent(), so the field itself is never null and the
        // Generator can tell an absent list from an empty one.
        this.acceptableErrorCodes = Optional.fromNullable(builder.acceptableErrorCodes);
        this.jitter = builder.jitter;
    }

    /**
     * The passive interval (in ms) to wait before polling starts.
     */
    public final long passivePollingIntervalMillis;

    /**
     * The action that polling is ultimately meant to obtain.
     */
    @Nonnull
    public final Action targetAction;

    /**
     * How long (in ms) to wait between subsequent polling requests.
     */
    public final long activePollingIntervalMillis;

    /**
     * The error codes that are treated as acceptable while polling.
     */
    public final Optional<ImmutableList<Integer>> acceptableErrorCodes;

    /**
     * The jitter value (in ms) that can be applied on the activePollingIntervalMillis
     */
    public final long jitter;

    /**
     * Two instances are equal only if super.equals accepts them and all five fields declared here
     * match; Objects.equal boxes the longs and compares them by value, and for the Optional it
     * compares presence and then the contained lists.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof PollingAction)) {
            return false;
        }

        PollingAction other = (PollingAction) o;

        return super.equals(o)
                && Objects.equal(this.passivePollingIntervalMillis, other.passivePollingIntervalMillis)
                && Objects.equal(this.targetAction, other.targetAction)
                && Objects.equal(this.activePollingIntervalMillis, other.activePollingIntervalMillis)
                && Objects.equal(this.acceptableErrorCodes, other.acceptableErrorCodes)
                && Objects.equal(this.jitter, other.jitter);
    }

    /**
     * Mixes super.hashCode() with the same five fields that equals compares, so equal instances
     * get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                super.hashCode(),
                this.passivePollingIntervalMillis,
                this.targetAction,
                this.activePollingIntervalMillis,
                this.acceptableErrorCodes,
                this.jitter);
    }

    /**
     * Only the fields declared on PollingAction appear in the output; the inherited Action fields
     * are not added here.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("passivePollingIntervalMillis", this.passivePollingIntervalMillis)
                .add("targetAction", this.targetAction)
                .add("activePollingIntervalMillis", this.activePollingIntervalMillis)
                .add("acceptableErrorCodes", this.acceptableErrorCodes)
                .add("jitter", this.jitter)
                .toString();
    }


    /**
     * The builder for the PollingAction type
     */
    public static class Builder extends Action.Builder {
        /**
         * Fields are public and mutable; the parsers assign them directly as they meet each JSON
         * field, and any left unset keep the Java defaults of 0 or null.
         */
        public long passivePollingIntervalMillis;
        public Action targetAction;
        public long activePollingIntervalMillis;
        /**
         * May stay null; the constructor wraps it in an Optional.
         */
        public ImmutableList<Integer> acceptableErrorCodes;
        public long jitter;

        /**
         * Each call makes a new instance from the builder's current values, so a builder can be
         * reused; it throws if targetAction is null.
         */
        public PollingAction build() {
            return new PollingAction(this);
        }
    }


    /**
     * A Generator to serialize a PollingAction.
     */
    public static class Generator extends Action.Generator {
        /**
         * Created once and reused; writes each element of the error-code list as an integer.
         */
        private final ListGenerator<Integer> mIntegerListGenerator = ListGenerator.newGenerator(SimpleGenerators.IntegerGenerator.INSTANCE);
        /**
         * The nested target action is written through the base Action generator, not through this
         * subclass's generator.
         */
        private final Action.Generator mActionGenerator = new Action.Generator();

        /**
         * Writes only the fields declared on PollingAction, without opening or closing a JSON
         * object, so it is meant to run inside an object the caller has already started.
         */
        public void writeFields(final PollingAction pollingAction, final JsonGenerator generator) throws IOException {
            generator.writeFieldName("passivePollingIntervalMillis");
            SimpleGenerators.generatePrimitiveLong(pollingAction.passivePollingIntervalMillis, generator);
            generator.writeFieldName("targetAction");
            mActionGenerator.generate(pollingAction.targetAction, generator);
            generator.writeFieldName("activePollingIntervalMillis");
            SimpleGenerators.generatePrimitiveLong(pollingAction.activePollingIntervalMillis, generator);
            // The error-code field is left out entirely when absent; the Parser then leaves the
            // builder value null, which the constructor turns back into absent, so an absent list
            // round-trips as absent.
            if (pollingAction.acceptableErrorCodes.isPresent()) {
                generator.writeFieldName("acceptableErrorCodes");
                mIntegerListGenerator.generate(pollingAction.acceptableErrorCodes.get(), generator);
            }
            // jitter and both intervals are always written, even when they are 0.
            generator.writeFieldName("jitter");
            SimpleGenerators.generatePrimitiveLong(pollingAction.jitter, generator);
        }
    }

    /**
     * A Parser to deserialize a PollingAction.
     */
    public static class Parser extends JacksonJsonParserBase<PollingAction> {
        /**
         * Parses each array element as an Integer.
         */
        private final ListParser<Integer> mIntegerListParser = ListParser.newParser(SimpleParsers.IntegerParser.INSTANCE);
        private final Action.Parser mActionParser;
        private final Analytics.Parser mAnalyticsParser;
        private final EnumParser<ActionType> mActionTypeParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * All sub-parsers are built once here and reused for every parse call; the Action and
         * Analytics parsers share the given ObjectMapper.
         */
        public Parser(@Nonnull final ObjectMapper mappingObjectMapper) {
            super(mappingObjectMapper);
            mActionParser = new Action.Parser(mappingObjectMapper);
            mAnalyticsParser = new Analytics.Parser(mappingObjectMapper);
            mActionTypeParser = EnumParser.newParser(ActionType.class);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Brackets the tree parse with a trace named PollingAction:ParseTree; endTrace sits in
         * finally so the trace is closed whether parsing returns or throws.
         */
        @Nonnull
        @Override
        public PollingAction parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("PollingAction:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(tracer);
            }
        }

        @Nonnull
        private PollingAction parseInternal(@Nonnull final JsonNode tree) throws IOException,
                JsonContractException {
            // Rejects a tree that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(tree, "PollingAction");

            final PollingAction.Builder builder = new PollingAction.Builder();
            // Visits fields in the tree's order; an unknown name hits the default branch and is
            // ignored.
            for (final Iterator<String> fieldNames = tree.fieldNames(); fieldNames.hasNext(); ) {
                final String name = fieldNames.next();
                final JsonNode node = tree.get(name);
                // A JsonContractException is caught per field, so later fields are still parsed
                // and the failed field keeps its builder default; for example {"jitter": null}
                // logs the error and leaves jitter at 0.
                try {
                    switch (name) {
                        case "type":
                            builder.type = node.isNull() ? null: mActionTypeParser.parse(node);
                            break;
                        case "analytics":
                            builder.analytics = node.isNull() ? null: mAnalyticsParser.parse(node);
                            break;
                        // version, the two intervals and jitter are primitives, so an explicit
                        // JSON null is rejected rather than stored, while reference fields such as
                        // type, analytics and text accept null.
                        case "version":
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(node);
                            break;
                        case "text":
                            builder.text = node.isNull() ? null: mStringParser.parse(node);
                            break;
                        case "passivePollingIntervalMillis":
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field passivePollingIntervalMillis can't be null");
                            }
                            builder.passivePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(node);
                            break;
                        case "targetAction":
                            // A JSON null leaves targetAction null, which later makes build throw.
                            builder.targetAction = node.isNull() ? null: mActionParser.parse(node);
                            break;
                        case "activePollingIntervalMillis":
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field activePollingIntervalMillis can't be null");
                            }
                            builder.activePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(node);
                            break;
                        case "acceptableErrorCodes":
                            builder.acceptableErrorCodes = node.isNull() ? null: mIntegerListParser.parse(node);
                            break;
                        case "jitter":
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field jitter can't be null");
                            }
                            builder.jitter = SimpleParsers.parsePrimitiveLong(node);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Reported through ServiceTypesProxy with the field name and not rethrown, so
                    // the loop goes on to the next field.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when " +
                            "parsing PollingAction so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            // The required-field checks run only after the whole object is read, so their outcome
            // does not depend on field order in the JSON; type and targetAction are the reference
            // fields that can still be null at this point.
            JsonParsingUtils.checkNotNull(builder.passivePollingIntervalMillis, this, "passivePollingIntervalMillis");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.targetAction, this, "targetAction");
            JsonParsingUtils.checkNotNull(builder.activePollingIntervalMillis, this, "activePollingIntervalMillis");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        /**
         * Streaming counterpart of the tree parse, traced as PollingAction:Parse and closed in
         * finally the same way.
         */
        @Nonnull
        @Override
        public PollingAction parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("PollingAction:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(tracer);
            }
        }

        @Nonnull
        private PollingAction parseInternal(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final PollingAction.Builder builder = new PollingAction.Builder();

            // The parser must already sit on this object's START_OBJECT token; the loop below
            // advances from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            for (JsonToken currentToken = jsonParser.nextToken(); JsonValidator.isInsideObject(currentToken);
                    currentToken = jsonParser.nextToken()) {
                // Nothing to do on gets to END_ARRAY, END_OBJECT, so skip to field names
                if (currentToken == JsonToken.FIELD_NAME) {
                    // Save the field-name-token and get on to the value
                    final String fieldName = jsonParser.getCurrentName();
                    // Advances to the value token, so each branch sees the value's first token in
                    // currentToken and hands the parser, positioned on it, to that field's
                    // sub-parser.
                    currentToken = jsonParser.nextToken();
                    try {
                        switch (fieldName) {
                            case "type":
                                // VALUE_NULL is a single token, so mapping it to null needs no
                                // extra skipping before the loop's next nextToken.
                                builder.type = (currentToken == JsonToken.VALUE_NULL) ? null: mActionTypeParser.parse(jsonParser);
                                break;
                            case "analytics":
                                builder.analytics = (currentToken == JsonToken.VALUE_NULL) ? null: mAnalyticsParser.parse(jsonParser);
                                break;
                            case "version":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                                break;
                            case "text":
                                builder.text = (currentToken == JsonToken.VALUE_NULL) ? null: mStringParser.parse(jsonParser);
                                break;
                            case "passivePollingIntervalMillis":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field passivePollingIntervalMillis can't be null");
                                }
                                builder.passivePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(jsonParser);
                                break;
                            case "targetAction":
                                builder.targetAction = (currentToken == JsonToken.VALUE_NULL) ? null: mActionParser.parse(jsonParser);
                                break;
                            case "activePollingIntervalMillis":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field activePollingIntervalMillis can't be null");
                                }
                                builder.activePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(jsonParser);
                                break;
                            case "acceptableErrorCodes":
                                builder.acceptableErrorCodes = (currentToken == JsonToken.VALUE_NULL) ? null: mIntegerListParser.parse(jsonParser);
                                break;
                            case "jitter":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field jitter can't be null");
                                }
                                builder.jitter = SimpleParsers.parsePrimitiveLong(jsonParser);
                                break;
                            // Unlike the tree path, the stream must be moved past an unknown
                            // value; skipChildren jumps over a nested object or array so the
                            // loop's next token is the next field name or the closing token, and
                            // leaves a scalar as is.
                            default:
                                // Skip it and deeper children
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when " +
                                "parsing PollingAction so we may drop this from the response (if field was required). " +
                                "Will try to continue parsing.");
                    }
                }
            }
            // Same required-field checks as the tree path, run once the loop has left the object.
            JsonParsingUtils.checkNotNull(builder.passivePollingIntervalMillis, this, "passivePollingIntervalMillis");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.targetAction, this, "targetAction");
            JsonParsingUtils.checkNotNull(builder.activePollingIntervalMillis, this, "activePollingIntervalMillis");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }
    }
}
