/*
 * Reads a JSON object into an immutable set of five observation-controller settings, and holds
 * those settings. Four of the settings are required, and one list of trigger IDs is optional. The
 * Parser has two entry points, one for a JsonNode tree and one for a streaming JsonParser. Each
 * entry point wraps a private parseInternal in a begin/end trace. Both paths fill a Builder one
 * field at a time, report and skip fields whose values break the contract, check the required
 * fields, and call build(). The constructor repeats the null checks, so a built instance never
 * holds a null required field.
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
 * Class to hold the config related to the Sonar observation controller.
 */
public class SonarObservationControllerConfig {
    /**
     * Required setting: the constructor rejects null, and the same holds for the two following
     * Long fields and minRebuffersCountForObservation.
     */
    public final Boolean isSonarObservationControllerEnabled;
    public final Long minLongRebufferDurationSecondsForObservation;
    public final Long observationControlTimeWindowSeconds;
    /**
     * This is the only optional setting; it is absent when the builder's list was null, whether
     * the key was missing or the JSON held an explicit null.
     */
    public final Optional<ImmutableList<String>> playbackQualityTriggerIds;
    public final Long minRebuffersCountForObservation;

    /**
     * Each required field is checked in declaration order, and the first null one throws Guava's
     * NullPointerException naming that field, so no partly built instance is returned.
     */
    private SonarObservationControllerConfig(final Builder builder) {

        this.isSonarObservationControllerEnabled = Preconditions.checkNotNull(
                builder.isSonarObservationControllerEnabled, "Unexpected null field: isSonarObservationControllerEnabled");

        this.minLongRebufferDurationSecondsForObservation = Preconditions.checkNotNull(
                builder.minLongRebufferDurationSecondsForObservation, "Unexpected null field: minLongRebufferDurationSecondsForObservation");

        this.observationControlTimeWindowSeconds = Preconditions.checkNotNull(
                builder.observationControlTimeWindowSeconds, "Unexpected null field: observationControlTimeWindowSeconds");

        // fromNullable maps a null list to Optional.absent(); an empty JSON array still gives a
        // present, empty list.
        this.playbackQualityTriggerIds = Optional.fromNullable(builder.playbackQualityTriggerIds);

        this.minRebuffersCountForObservation = Preconditions.checkNotNull(
                builder.minRebuffersCountForObservation, "Unexpected null field: minRebuffersCountForObservation");
    }

    /**
     * Value equality over all five fields; an absent trigger list is not equal to a present empty
     * one, because Optional compares presence first.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SonarObservationControllerConfig)) {
            return false;
        }

        SonarObservationControllerConfig that = (SonarObservationControllerConfig) obj;
        return  Objects.equal(this.isSonarObservationControllerEnabled, that.isSonarObservationControllerEnabled) &&
                Objects.equal(this.minLongRebufferDurationSecondsForObservation, that.minLongRebufferDurationSecondsForObservation) &&
                Objects.equal(this.observationControlTimeWindowSeconds, that.observationControlTimeWindowSeconds) &&
                Objects.equal(this.playbackQualityTriggerIds, that.playbackQualityTriggerIds) &&
                Objects.equal(this.minRebuffersCountForObservation, that.minRebuffersCountForObservation);
    }

    /**
     * Hashes the same five fields that equals compares, so equal configs produce equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.isSonarObservationControllerEnabled,
                this.minLongRebufferDurationSecondsForObservation,
                this.observationControlTimeWindowSeconds,
                this.playbackQualityTriggerIds,
                this.minRebuffersCountForObservation);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("isSonarObservationControllerEnabled", this.isSonarObservationControllerEnabled)
                .add("minLongRebufferDurationSecondsForObservation", this.minLongRebufferDurationSecondsForObservation)
                .add("observationControlTimeWindowSeconds", this.observationControlTimeWindowSeconds)
                .add("playbackQualityTriggerIds", this.playbackQualityTriggerIds)
                .add("minRebuffersCountForObservation", this.minRebuffersCountForObservation)
                .toString();
    }

    // Builder
    public static class Builder {
        /**
         * Public mutable fields that nothing validates until build(); null means "not set", and a
         * later assignment overwrites an earlier one.
         */
        public Boolean isSonarObservationControllerEnabled;
        public Long minLongRebufferDurationSecondsForObservation;
        public Long observationControlTimeWindowSeconds;
        public ImmutableList<String> playbackQualityTriggerIds;
        public Long minRebuffersCountForObservation;


        /**
         * Each call creates a new instance from the builder's current values and throws
         * NullPointerException if any required field is still null.
         */
        public SonarObservationControllerConfig build() {
            return new SonarObservationControllerConfig(this);
        }
    }

    // Parser
    public static class Parser extends JacksonJsonParserBase<SonarObservationControllerConfig> {
        /**
         * Element parsers are obtained once in the constructor and reused by every parse call on
         * this Parser.
         */
        private final ListParser<String> mtriggerIdListParser;
        private final SimpleParsers.BooleanParser mbooleanParser;
        private final SimpleParsers.LongParser mlongParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // Wraps the string parser so that each array element is parsed as a String.
            mtriggerIdListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            mlongParser = SimpleParsers.LongParser.INSTANCE;
        }

        @Override
        @Nonnull
        public SonarObservationControllerConfig parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy trace = ServiceTypesProxy.getInstance();
            // The token returned here is passed back in the finally block, so the trace is ended
            // even when parseInternal throws.
            final Object token = trace.beginTrace("SonarObservationControllerConfig:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                trace.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public SonarObservationControllerConfig parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy trace = ServiceTypesProxy.getInstance();
            final Object token = trace.beginTrace("SonarObservationControllerConfig:Parse");
            try {
                return parseInternal(jp);
            } finally {
                trace.endTrace(token);
            }
        }

        @Nonnull
        private SonarObservationControllerConfig parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object, such as an array or a number, before any
            // field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SonarObservationControllerConfig");
            final Builder builder = new Builder();

            // Only keys that are present are visited; a missing key leaves its builder field null.
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                final JsonNode childNode = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "isSonarObservationControllerEnabled":
                            // An explicit JSON null is stored as null without calling the value
                            // parser, so a required field set to null fails the checks after the
                            // loop.
                            builder.isSonarObservationControllerEnabled = childNode.isNull() ? null : mbooleanParser.parse(childNode);
                            break;
                        case "minLongRebufferDurationSecondsForObservation":
                            builder.minLongRebufferDurationSecondsForObservation = childNode.isNull() ? null : mlongParser.parse(childNode);
                            break;
                        case "observationControlTimeWindowSeconds":
                            builder.observationControlTimeWindowSeconds = childNode.isNull() ? null : mlongParser.parse(childNode);
                            break;
                        case "playbackQualityTriggerIds":
                            // A null list here becomes Optional.absent() in the built config.
                            builder.playbackQualityTriggerIds = childNode.isNull() ? null : mtriggerIdListParser.parse(childNode);
                            break;
                        case "minRebuffersCountForObservation":
                            builder.minRebuffersCountForObservation = childNode.isNull() ? null : mlongParser.parse(childNode);
                            break;
                        // Unknown keys are ignored; the tree already holds the whole value, so
                        // nothing has to be skipped.
                        default:
                            break;

                    }
                }
                catch (JsonContractException e) {
                    // Only JsonContractException is caught. The failing field keeps its earlier
                    // value (null unless it was set before) and the loop goes on, while an
                    // IOException still propagates.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing SonarObservationControllerConfig "
                            + "so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }

            // The four required fields are checked before build(); the trigger list is left out
            // because it may be absent. For example,
            // {"isSonarObservationControllerEnabled":true,"minLongRebufferDurationSecondsForObservation":5,"observationControlTimeWindowSeconds":60,"minRebuffersCountForObservation":3}
            // passes all four checks and builds with absent trigger IDs.
            JsonParsingUtils.checkNotNull(builder.isSonarObservationControllerEnabled, this, "isSonarObservationControllerEnabled");
            JsonParsingUtils.checkNotNull(builder.minLongRebufferDurationSecondsForObservation, this, "minLongRebufferDurationSecondsForObservation");
            JsonParsingUtils.checkNotNull(builder.observationControlTimeWindowSeconds, this, "observationControlTimeWindowSeconds");
            JsonParsingUtils.checkNotNull(builder.minRebuffersCountForObservation, this, "minRebuffersCountForObservation");

            return builder.build();
        }

        @Nonnull
        private SonarObservationControllerConfig parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on the object's START_OBJECT token; this method
            // does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Each iteration should land on a FIELD_NAME; the loop ends once isInsideObject no
            // longer accepts the token, for example at the object's closing token.
            for (JsonToken currentToken = jp.nextToken(); JsonValidator.isInsideObject(currentToken); currentToken = jp.nextToken()) {
                // Skips any token that is not a field name, so only key/value pairs are handled.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                String fieldName = jp.getCurrentName();
                // Moves from the key to its value, so that the VALUE_NULL tests and the value
                // parsers below see the value's first token.
                jp.nextToken();
                currentToken = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "isSonarObservationControllerEnabled":
                            // A literal null is stored as null without calling the parser, and it
                            // fails the required checks after the loop.
                            builder.isSonarObservationControllerEnabled = currentToken == JsonToken.VALUE_NULL ? null : mbooleanParser.parse(jp);
                            break;
                        case "minLongRebufferDurationSecondsForObservation":
                            builder.minLongRebufferDurationSecondsForObservation = currentToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(jp);
                            break;
                        case "observationControlTimeWindowSeconds":
                            builder.observationControlTimeWindowSeconds = currentToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(jp);
                            break;
                        case "playbackQualityTriggerIds":
                            builder.playbackQualityTriggerIds = currentToken == JsonToken.VALUE_NULL ? null : mtriggerIdListParser.parse(jp);
                            break;
                        case "minRebuffersCountForObservation":
                            builder.minRebuffersCountForObservation = currentToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(jp);
                            break;
                        default:
                            // For an unknown key whose value is an object or an array, this moves
                            // to the matching end token, so nested keys are not read as keys of
                            // this object; for a scalar value it does nothing.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // A contract failure on one field is reported and swallowed so that parsing
                    // can go on; the field keeps its earlier value.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing SonarObservationControllerConfig "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }

            // The same required-field checks as the tree path, run once the whole object has been
            // consumed.
            JsonParsingUtils.checkNotNull(builder.isSonarObservationControllerEnabled, this, "isSonarObservationControllerEnabled");
            JsonParsingUtils.checkNotNull(builder.minLongRebufferDurationSecondsForObservation, this, "minLongRebufferDurationSecondsForObservation");
            JsonParsingUtils.checkNotNull(builder.observationControlTimeWindowSeconds, this, "observationControlTimeWindowSeconds");
            JsonParsingUtils.checkNotNull(builder.minRebuffersCountForObservation, this, "minRebuffersCountForObservation");

            return builder.build();
        }

    }
}
