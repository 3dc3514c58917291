/*
 * Holds one bootstrap instruction set as an immutable value, built through a mutable Builder and
 * filled from JSON by the nested Parser, which accepts either a Jackson tree node or a streaming
 * JsonParser. Both parse paths walk the object's fields and hand each known field to a sub-parser
 * owned by the Parser instance. A field whose sub-parser throws JsonContractException is logged
 * and left unset, and parsing carries on. After the walk, five required fields are checked before
 * build() runs. The constructor enforces those same five as non-null and wraps the other six in
 * Optional, so equals, hashCode and toString see Optional wrappers rather than raw nulls.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * BootstrapResponse represents a Sonar instruction set and captures information
 * including instruction set id, triggers, observations, actionsGroups etc.,
 */

public class BootstrapResponse {

    /**
     * Instruction set id.
     */
    public final String instructionSetId;

    /**
     * The set of desired metrics that the client should send with each observation.
     */
    public final ImmutableList<DeviceMetric> desiredDeviceMetrics;

    /**
     * Troubleshooting - An optional list of troubleshooting references.
     * If present, 0 or more customer troubleshooting are returned.
     */
    public final Optional<ImmutableList<CustomerTroubleshooting>> troubleshooting;

    /**
     * Optional trigger conditions.
     */
    public final Optional<ImmutableList<TriggerCondition>> triggerConditions;

    /**
     * An array of action groups.
     */
    public final ImmutableList<ActionGroup> actionGroups;

    /**
     * List of UX observations.
     */
    public final  Optional<UxObservationCatalogue> uxObservations;

    /**
     * Triggers. 0 or more triggers can be returned.
     */
    public final ImmutableList<Trigger> triggers;

    /**
     * Time to Live (TTL) in seconds for the instruction set.
     */
    public final Long ttlSeconds;

    /**
     * The configuration for the sonar observation controller.
     */
    public final Optional<SonarObservationControllerConfig> sonarObservationControllerConfig;

    /**
     * Optional trigger conditions V2.
     */
    public final Optional<TriggerConditionsV2> triggerConditionsV2;

    /**
     * The experiment cohort that the client is assigned to.
     */
    public final Optional<String> experimentCohort;

    /**
     * Required fields (instructionSetId, desiredDeviceMetrics, actionGroups, triggers, ttlSeconds)
     * are checked with Preconditions, so a null one throws NullPointerException naming the field.
     * Optional fields go through Optional.fromNullable, turning null into absent. Callers using
     * the Builder directly get the NullPointerException, while the Parser throws
     * JsonContractException first through its own checks.
     */
    private BootstrapResponse(@Nonnull final BootstrapResponse.Builder builder) {
        this.instructionSetId =
            Preconditions.checkNotNull(builder.instructionSetId, "Unexpected null field: instructionSetId");
        this.desiredDeviceMetrics =
                Preconditions.checkNotNull(
                        builder.desiredDeviceMetrics,
                        "Unexpected null field: desiredDeviceMetrics");
        // A null list becomes absent, but an empty list stays present and empty, so "no
        // troubleshooting sent" and "an empty troubleshooting array" remain distinguishable to
        // callers.
        this.troubleshooting = Optional.fromNullable(builder.troubleshooting);
        this.triggerConditions = Optional.fromNullable(builder.triggerConditions);
        this.actionGroups =
            Preconditions.checkNotNull(builder.actionGroups, "Unexpected null field: actionGroups");
        this.uxObservations = Optional.fromNullable(builder.uxObservations);
        this.triggers =
            Preconditions.checkNotNull(builder.triggers, "Unexpected null field: triggers");
        this.ttlSeconds =
            Preconditions.checkNotNull(builder.ttlSeconds, "Unexpected null field: ttlSeconds");
        this.sonarObservationControllerConfig = Optional.fromNullable(builder.sonarObservationControllerConfig);
        this.triggerConditionsV2 = Optional.fromNullable(builder.triggerConditionsV2);
        this.experimentCohort = Optional.fromNullable(builder.experimentCohort);
    }

    /**
     * A builder used to construct {@link BootstrapResponse}.
     */
    public static class Builder {
        /**
         * Builder fields are public and mutable, and null means "not set". The constructor reads
         * their current values on each build(), so one builder can produce several instances.
         * Later changes to the builder do not affect instances already built, because the
         * constructor copies the references into final fields.
         */
        public String instructionSetId;
        public ImmutableList<DeviceMetric> desiredDeviceMetrics;
        public ImmutableList<CustomerTroubleshooting> troubleshooting;
        public ImmutableList<TriggerCondition> triggerConditions;
        public ImmutableList<ActionGroup> actionGroups;
        public UxObservationCatalogue uxObservations;
        public ImmutableList<Trigger> triggers;
        public Long ttlSeconds;
        public SonarObservationControllerConfig sonarObservationControllerConfig;
        public TriggerConditionsV2 triggerConditionsV2;
        public String experimentCohort;


        /**
         * Throws NullPointerException if any of the five required fields is still null at this
         * point. Optional fields may be left null and come out as Optional.absent().
         */
        public BootstrapResponse build() {
            return new BootstrapResponse(this);
        }
    }

    /**
     * Method inherited from Object class for comparison.
     */
    @Override
    public boolean equals(final Object other) {
        // Compares all eleven fields with Objects.equal, which is null-tolerant. Optional fields
        // are compared as Optional objects, so two instances that both lack experimentCohort
        // compare equal, while absent versus present-with-a-value does not.
        if (other == this) {
            return true;
        }
        if (!(other instanceof BootstrapResponse)) {
            return false;
        }
        final BootstrapResponse rhs = (BootstrapResponse)other;
        return Objects.equal(this.instructionSetId, rhs.instructionSetId)
                && Objects.equal(this.desiredDeviceMetrics, rhs.desiredDeviceMetrics)
                && Objects.equal(this.troubleshooting, rhs.troubleshooting)
                && Objects.equal(this.triggerConditions, rhs.triggerConditions)
                && Objects.equal(this.actionGroups, rhs.actionGroups)
                && Objects.equal(this.uxObservations, rhs.uxObservations)
                && Objects.equal(this.triggers, rhs.triggers)
                && Objects.equal(this.ttlSeconds, rhs.ttlSeconds)
                && Objects.equal(this.sonarObservationControllerConfig, rhs.sonarObservationControllerConfig)
                && Objects.equal(this.triggerConditionsV2, rhs.triggerConditionsV2)
                && Objects.equal(this.experimentCohort, rhs.experimentCohort);
    }

    /**
     * Method inherited from Object class which returns the hashcode value of the object.
     */
    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal instances always produce
        // equal hash codes. A field added to the class must be added to equals, hashCode and
        // toString together to keep this rule.
        return Objects.hashCode(
                this.instructionSetId,
                this.desiredDeviceMetrics,
                this.troubleshooting,
                this.triggerConditions,
                this.actionGroups,
                this.uxObservations,
                this.triggers,
                this.ttlSeconds,
                this.sonarObservationControllerConfig,
                this.triggerConditionsV2,
                this.experimentCohort);
    }

    /**
     * used to provide a textual representation of the BootstrapResponse instance.
     */
    @Override
    public String toString() {
        // Optional fields print as their Optional wrapper, for example Optional.absent() for a
        // missing experimentCohort, rather than as null. This shows whether a field was missing or
        // present in the output.
        return MoreObjects.toStringHelper(this)
            .add("instructionSetId", this.instructionSetId)
            .add("desiredDeviceMetrics", this.desiredDeviceMetrics)
            .add("troubleshooting", this.troubleshooting)
            .add("triggerConditions", this.triggerConditions)
            .add("actionGroups", this.actionGroups)
            .add("uxObservations", this.uxObservations)
            .add("triggers", this.triggers)
            .add("ttlSeconds", this.ttlSeconds)
            .add("sonarObservationControllerConfig", this.sonarObservationControllerConfig)
            .add("triggerConditionsV2", this.triggerConditionsV2)
            .add("experimentCohort", this.experimentCohort)
            .toString();
    }

    /**
     * BootstrapResponse.Parser is a tree/stream based parser which is used to parse
     * json payload associated with BootstrapResponse.
     */
    public static class Parser extends JacksonJsonParserBase<BootstrapResponse> {
        /**
         * The sub-parsers are created once in the constructor and reused for every parse call on
         * this Parser. Each ListParser wraps the element parser for its item type and yields an
         * ImmutableList.
         */
        private final ListParser<DeviceMetric> mBootstrapResponseDesiredDeviceMetricsListParser;
        private final ListParser<CustomerTroubleshooting> mBootstrapResponseTroubleshootingListParser;
        private final ListParser<TriggerCondition> mBootstrapResponseTriggerConditionsListParser;
        private final UxObservationCatalogue.Parser mUxObservationCatalogueParser;
        private final ListParser<ActionGroup> mBootstrapResponseActionGroupsListParser;
        /**
         * One string parser instance serves both instructionSetId and experimentCohort.
         */
        private final SimpleParsers.StringParser mstringParser;
        private final ListParser<Trigger> mBootstrapResponseTriggersListParser;
        private final SimpleParsers.LongParser mlongParser;
        private final SonarObservationControllerConfig.Parser mSonarObservationControllerConfigParser;
        private final TriggerConditionsV2.Parser mTriggerConditionsV2Parser;

        /**
         * Every nested parser receives the same ObjectMapper that is passed to the base class. The
         * assignments are independent of each other, so their order has no effect.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mTriggerConditionsV2Parser = new TriggerConditionsV2.Parser(objectMapper);
            this.mBootstrapResponseDesiredDeviceMetricsListParser =
                    ListParser.newParser(new DeviceMetric.Parser(objectMapper));
            this.mBootstrapResponseTroubleshootingListParser =
                    ListParser.<CustomerTroubleshooting>newParser(new CustomerTroubleshooting.Parser(objectMapper));
            this.mBootstrapResponseTriggerConditionsListParser =
                    ListParser.<TriggerCondition>newParser(new TriggerCondition.Parser(objectMapper));
            this.mBootstrapResponseActionGroupsListParser =
                ListParser.<ActionGroup>newParser(new ActionGroup.Parser(objectMapper));
            this.mBootstrapResponseTriggersListParser =
                    ListParser.<Trigger>newParser(new Trigger.Parser(objectMapper));
            this.mUxObservationCatalogueParser =
                    new UxObservationCatalogue.Parser(objectMapper);
            this.mstringParser =
                    SimpleParsers.StringParser.INSTANCE;
            this.mlongParser =
                    SimpleParsers.LongParser.INSTANCE;
            this.mSonarObservationControllerConfigParser =
                    new SonarObservationControllerConfig.Parser(objectMapper);
        }

         /**
         * This method is used to parse/deserialize json into BootstrapResponse instance
         * using tree based parser.
         */
        @Nonnull
        @Override
        public BootstrapResponse parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // The trace is opened before parsing and closed in the finally block, so it ends even
            // when parseInternal throws IOException or JsonContractException.
            final ServiceTypesProxy contractGiver = ServiceTypesProxy.getInstance();
            final Object contractTraceToken = contractGiver.beginTrace("BootstrapResponse:ParseTree");
            try {
                return this.parseInternal(jsonNode);
            } finally {
                contractGiver.endTrace(contractTraceToken);
            }        }

        /**
         * This method is used to parse/deserialize json into BootstrapResponse instance
         * using stream based parser.
         */
        @Nonnull
        @Override
        public BootstrapResponse parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            // Mirrors the tree variant with a different trace label. The finally block guarantees
            // endTrace runs for each beginTrace, whether the stream parse returns or throws.
            final ServiceTypesProxy contractGiver = ServiceTypesProxy.getInstance();
            final Object contractTraceToken = contractGiver.beginTrace("BootstrapResponse:Parse");
            try {
                return this.parseInternal(jp);
            } finally {
                contractGiver.endTrace(contractTraceToken);
            }
        }

        /**
         * Tree-based walk. The whole object is already in memory, so each field is looked up by
         * name and no token positioning is needed.
         */
        @Nonnull
        private BootstrapResponse parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object, such as an array or a string, before any
            // field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "BootstrapResponse");
            final BootstrapResponse.Builder builder = new BootstrapResponse.Builder();
            final Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                final JsonNode node = jsonNode.get(fieldName);
                try {
                    switch(fieldName) {
                        case "instructionSetId":
                            // An explicit JSON null leaves the builder field null, which is the
                            // same result as omitting the field. For a required field this fails
                            // the checks after the loop, and for an optional field it yields
                            // Optional.absent().
                            builder.instructionSetId = node.isNull() ? null : mstringParser.parse(node);
                            break;
                        case "desiredDeviceMetrics":
                            builder.desiredDeviceMetrics = node.isNull() ? null : mBootstrapResponseDesiredDeviceMetricsListParser.parse(node);
                            break;
                        case "troubleshooting":
                            builder.troubleshooting = node.isNull() ? null : mBootstrapResponseTroubleshootingListParser.parse(node);
                            break;
                        case "triggerConditions":
                            builder.triggerConditions = node.isNull() ? null : mBootstrapResponseTriggerConditionsListParser.parse(node);
                            break;
                        case "actionGroups":
                            builder.actionGroups = node.isNull() ? null : mBootstrapResponseActionGroupsListParser.parse(node);
                            break;
                        case "uxObservations":
                            builder.uxObservations = node.isNull() ? null : mUxObservationCatalogueParser.parse(node);
                            break;
                        case "triggers":
                            builder.triggers = node.isNull() ? null : mBootstrapResponseTriggersListParser.parse(node);
                            break;
                        case "ttlSeconds":
                            builder.ttlSeconds = node.isNull() ? null : mlongParser.parse(node);
                            break;
                        case "sonarObservationControllerConfig":
                            builder.sonarObservationControllerConfig =
                                    node.isNull() ? null : mSonarObservationControllerConfigParser.parse(node);
                            break;
                        case "triggerConditionsV2":
                            builder.triggerConditionsV2 = node.isNull() ? null : mTriggerConditionsV2Parser.parse(node);
                            break;
                        case "experimentCohort":
                            builder.experimentCohort = node.isNull() ? null : mstringParser.parse(node);
                            break;
                        // Unknown field names are ignored. Unlike the stream path, nothing needs
                        // skipping, because the value is an already-built node.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // When a sub-parser throws, the assignment never happens, so the builder field
                    // keeps whatever it held before (null unless set earlier). The error is
                    // reported and the loop moves to the next field. If ttlSeconds fails to parse,
                    // for example, builder.ttlSeconds stays null and the required check below then
                    // throws JsonContractException.
                    ServiceTypesProxy.getInstance()
                            .exception(
                                    e,
                                    fieldName
                                            + " failed to parse when parsing BootstrapResponse"
                                            + " so we may drop this from the response (if field was required)."
                                            + " Will try to continue parsing.");
                }
            }

            // Check for required field and throw JsonContractException
            JsonParsingUtils.checkNotNull(
                    builder.instructionSetId,
                    this,
                    "instructionSetId");
            JsonParsingUtils.checkNotNull(
                    builder.desiredDeviceMetrics,
                    this,
                    "desiredDeviceMetrics");
            JsonParsingUtils.checkNotNull(
                    builder.actionGroups,
                    this,
                    "actionGroups");
            JsonParsingUtils.checkNotNull(
                    builder.triggers,
                    this,
                    "triggers");
            JsonParsingUtils.checkNotNull(
                    builder.ttlSeconds,
                    this,
                    "ttlSeconds");
            // Reaching this line means all five required fields are non-null. The constructor's
            // Preconditions checks therefore pass, and any missing data has already surfaced as
            // JsonContractException instead of NullPointerException.
            return builder.build();
        }

        /**
         * Stream-based walk. It reads tokens in order, so every value must be fully consumed, by a
         * sub-parser or by skipChildren, before the next field name can be read.
         */
        @Nonnull
        private BootstrapResponse parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final BootstrapResponse.Builder builder = new BootstrapResponse.Builder();
            // The caller must have advanced the parser onto the opening START_OBJECT token.
            // Otherwise JsonValidator rejects the input before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Each iteration advances one token and stops when JsonValidator reports that the
            // object has ended. Because every value is fully consumed inside the body, the next
            // token is either another FIELD_NAME or the closing END_OBJECT.
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                // Tokens other than FIELD_NAME fall through without action. In a well-formed
                // object, each value has already been consumed inside the body, so only field
                // names reach this point.
                if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves from the field name onto its value token. Each sub-parser expects to
                    // start on the first token of the value it parses, such as START_ARRAY for a
                    // list.
                    jp.nextToken();
                    final JsonToken currentToken = jp.getCurrentToken();
                    try {
                        switch(fieldName) {
                            case "instructionSetId":
                                // A VALUE_NULL is a single token, so choosing null here consumes
                                // the whole value and leaves the stream positioned correctly for
                                // the next field.
                                builder.instructionSetId = currentToken != JsonToken.VALUE_NULL ? mstringParser.parse(jp) : null;
                                break;
                            case "desiredDeviceMetrics":
                                builder.desiredDeviceMetrics = currentToken != JsonToken.VALUE_NULL ? mBootstrapResponseDesiredDeviceMetricsListParser.parse(jp) : null;
                                break;
                            case "troubleshooting":
                                builder.troubleshooting = currentToken != JsonToken.VALUE_NULL ? mBootstrapResponseTroubleshootingListParser.parse(jp) : null;
                                break;
                            case "triggerConditions":
                                builder.triggerConditions = currentToken != JsonToken.VALUE_NULL ? mBootstrapResponseTriggerConditionsListParser.parse(jp) : null;
                                break;
                            case "actionGroups":
                                builder.actionGroups = currentToken != JsonToken.VALUE_NULL ? mBootstrapResponseActionGroupsListParser.parse(jp) : null;
                                break;
                            case "uxObservations":
                                builder.uxObservations = currentToken != JsonToken.VALUE_NULL ? mUxObservationCatalogueParser.parse(jp) : null;
                                break;
                            case "triggers":
                                builder.triggers = currentToken != JsonToken.VALUE_NULL ? mBootstrapResponseTriggersListParser.parse(jp) : null;
                                break;
                            case "ttlSeconds":
                                builder.ttlSeconds = currentToken != JsonToken.VALUE_NULL ? mlongParser.parse(jp) : null;
                                break;
                            case "sonarObservationControllerConfig":
                                builder.sonarObservationControllerConfig =
                                        currentToken != JsonToken.VALUE_NULL ? mSonarObservationControllerConfigParser.parse(jp) : null;
                                break;
                            case "triggerConditionsV2":
                                builder.triggerConditionsV2 =
                                        currentToken != JsonToken.VALUE_NULL ? mTriggerConditionsV2Parser.parse(jp) : null;
                                break;
                            case "experimentCohort":
                                builder.experimentCohort = currentToken != JsonToken.VALUE_NULL ? mstringParser.parse(jp) : null;
                                break;
                            default:
                                // For an unknown field with an object or array value, skipChildren
                                // moves past the whole nested structure. Without it, in {"extra":
                                // {"ttlSeconds": 5}} the inner ttlSeconds would be read as a
                                // top-level field. For a scalar value, skipChildren does nothing,
                                // because the value is already a single token.
                                jp.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        // Reports the failing field name and keeps looping, so one malformed
                        // optional field does not discard the rest of the response. A required
                        // field that failed is caught by the null checks after the loop.
                        ServiceTypesProxy.getInstance()
                                .exception(
                                        e,
                                        fieldName
                                                + " failed to parse when parsing BootstrapResponse"
                                                + " so we may drop this from the response (if field was required)."
                                                + " Will try to continue parsing.");
                    }
                    }
            }

            // Check for required field and throw JsonContractException
            JsonParsingUtils.checkNotNull(
                    builder.instructionSetId,
                    this,
                    "instructionSetId");
            JsonParsingUtils.checkNotNull(
                    builder.desiredDeviceMetrics,
                    this,
                    "desiredDeviceMetrics");
            JsonParsingUtils.checkNotNull(
                    builder.actionGroups,
                    this,
                    "actionGroups");
            JsonParsingUtils.checkNotNull(
                    builder.triggers,
                    this,
                    "triggers");
            JsonParsingUtils.checkNotNull(
                    builder.ttlSeconds,
                    this,
                    "ttlSeconds");
            // As in the tree path, the five required fields are known to be non-null here, so
            // build() cannot fail on its Preconditions checks.
            return builder.build();
        }
    }
}
