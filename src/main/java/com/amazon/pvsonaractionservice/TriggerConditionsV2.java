/*
 * Holds up to twelve optional trigger-condition settings and includes a Jackson-based Parser that
 * fills them in from JSON. Both parse overloads open a profiling trace and read the JSON object
 * one field at a time. Each recognized key's value goes to the matching nested condition parser,
 * and the result is stored on a mutable Builder until build() is called. The private constructor
 * turns every null Builder field into Optional.absent(), so callers test presence instead of
 * checking for null. A missing key, a JSON null, or a key whose nested parse throws
 * JsonContractException all end up as an absent condition.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * v2 - Holds the optional trigger conditions, each parsed from its own JSON field.
 */
public class TriggerConditionsV2
{
    /**
     * Reads the Builder's current references once, so later changes to the Builder's public fields
     * do not reach an instance that is already built. Optional.fromNullable turns null into absent
     * and wraps anything else, so an untouched Builder yields an instance in which every condition
     * is absent.
     */
    private TriggerConditionsV2(Builder builder) {
        lowQualityPlayback = Optional.fromNullable(builder.lowQualityPlayback);
        playbackRestart = Optional.fromNullable(builder.playbackRestart);
        lowQualityPlaybackWithTimeWindow = Optional.fromNullable(builder.lowQualityPlaybackWithTimeWindow);
        proactiveReport = Optional.fromNullable(builder.proactiveReport);
        syeErrorRebuffer = Optional.fromNullable(builder.syeErrorRebuffer);
        unexpectedBufferExhaustion = Optional.fromNullable(builder.unexpectedBufferExhaustion);
        syeStallRebuffer = Optional.fromNullable(builder.syeStallRebuffer);
        networkOutage = Optional.fromNullable(builder.networkOutage);
        proactiveNetworkDegradation = Optional.fromNullable(builder.proactiveNetworkDegradation);
        syeFallback = Optional.fromNullable(builder.syeFallback);
        syeAISRebuffer = Optional.fromNullable(builder.syeAISRebuffer);
        bitrateFluctuation = Optional.fromNullable(builder.bitrateFluctuation);
    }

    /**
     * Mutable staging area used by both parseInternal overloads: fields start null and are
     * assigned as keys are read, in whatever order they appear in the JSON. Nothing is validated
     * here. build() may be called more than once, and each call makes a separate instance that
     * shares the same condition objects.
     */
    public static class Builder
    {
        /**
         * Each field name matches the JSON key the parsers switch on, including
         * bitrateFluctuation, which holds a DashBitrateFluctuationTriggerCondition.
         */
        public LowQualityPlaybackTriggerCondition lowQualityPlayback;
        public PlaybackRestartTriggerCondition playbackRestart;
        public LowQualityPlaybackWithTimeWindowTriggerCondition lowQualityPlaybackWithTimeWindow;
        public ProactiveReportTriggerCondition proactiveReport;
        public SyeErrorRebufferTriggerCondition syeErrorRebuffer;
        public UnexpectedBufferExhaustionTriggerCondition unexpectedBufferExhaustion;
        public SyeStallRebufferTriggerCondition syeStallRebuffer;
        public NetworkOutageTriggerCondition networkOutage;
        public ProactiveNetworkDegradationTriggerCondition proactiveNetworkDegradation;
        public SyeFallbackTriggerCondition syeFallback;
        public SyeAISRebufferTriggerCondition syeAISRebuffer;
        public DashBitrateFluctuationTriggerCondition bitrateFluctuation;

        /**
         * Passes this Builder to the private constructor, which is the only route from outside the
         * class to a new TriggerConditionsV2.
         */
        public TriggerConditionsV2 build()
        {
            return new TriggerConditionsV2(this);
        }
    }

    /**
     * Configuration relevant when lowQualityPlayback is enabled.
     */
    public final Optional<LowQualityPlaybackTriggerCondition> lowQualityPlayback;
    /**
     * Configuration relevant when playbackRestart is enabled.
     */
    public final Optional<PlaybackRestartTriggerCondition> playbackRestart;
    /**
     * Configuration relevant when lowQualityPlaybackWithTimeWindow is enabled.
     */
    public final Optional<LowQualityPlaybackWithTimeWindowTriggerCondition> lowQualityPlaybackWithTimeWindow;
    /**
     * Configuration relevant when proactiveReport is enabled.
     */
    public final Optional<ProactiveReportTriggerCondition> proactiveReport;
    /**
     * Configuration relevant when syeErrorRebuffer is enabled.
     */
    public final Optional<SyeErrorRebufferTriggerCondition> syeErrorRebuffer;
    /**
     * Configuration relevant when unexpectedBufferExhaustion is enabled.
     */
    public final Optional<UnexpectedBufferExhaustionTriggerCondition> unexpectedBufferExhaustion;
    /**
     * Configuration relevant when syeStallRebuffer is enabled.
     */
    public final Optional<SyeStallRebufferTriggerCondition> syeStallRebuffer;
    /**
     * Configuration relevant when networkOutage is enabled.
     */
    public final Optional<NetworkOutageTriggerCondition> networkOutage;
    /**
     * Configuration relevant when proactiveNetworkDegradation is enabled.
     */
    public final Optional<ProactiveNetworkDegradationTriggerCondition> proactiveNetworkDegradation;
    /**
     * Configuration relevant when syeFallback is enabled.
     */
    public final Optional<SyeFallbackTriggerCondition> syeFallback;
    /**
     * Configuration relevant when syeAISRebuffer is enabled.
     */
    public final Optional<SyeAISRebufferTriggerCondition> syeAISRebuffer;
    /**
     * Configuration relevant when bitrateFluctuation is enabled.
     */
    public final Optional<DashBitrateFluctuationTriggerCondition> bitrateFluctuation;

    @Override
    public boolean equals(final Object obj) {
        // The identity shortcut skips the twelve field comparisons when an instance is compared
        // with itself.
        if (obj == this) {
            return true;
        }

        // The instanceof test also rejects null, so equals(null) returns false before any cast is
        // attempted.
        if (!(obj instanceof TriggerConditionsV2)) {
            return false;
        }

        final TriggerConditionsV2 response = (TriggerConditionsV2) obj;
        // Optional equality is value-based: two absent fields are equal, and two present fields
        // are equal only if the wrapped condition objects' own equals says so. The result
        // therefore depends on how each condition type defines equality.
        return Objects.equal(this.lowQualityPlayback, response.lowQualityPlayback)
                && Objects.equal(this.playbackRestart, response.playbackRestart)
                && Objects.equal(this.lowQualityPlaybackWithTimeWindow, response.lowQualityPlaybackWithTimeWindow)
                && Objects.equal(this.proactiveReport, response.proactiveReport)
                && Objects.equal(this.syeErrorRebuffer, response.syeErrorRebuffer)
                && Objects.equal(this.unexpectedBufferExhaustion, response.unexpectedBufferExhaustion)
                && Objects.equal(this.syeStallRebuffer, response.syeStallRebuffer)
                && Objects.equal(this.networkOutage, response.networkOutage)
                && Objects.equal(this.proactiveNetworkDegradation, response.proactiveNetworkDegradation)
                && Objects.equal(this.syeFallback, response.syeFallback)
                && Objects.equal(this.syeAISRebuffer, response.syeAISRebuffer)
                && Objects.equal(this.bitrateFluctuation, response.bitrateFluctuation)
                ;
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, which keeps equal instances hashing
        // alike; a field added to one of these methods has to be added to the other.
        return Objects.hashCode(lowQualityPlayback,
                                playbackRestart,
                                lowQualityPlaybackWithTimeWindow,
                                proactiveReport,
                                syeErrorRebuffer,
                                unexpectedBufferExhaustion,
                                syeStallRebuffer,
                                networkOutage,
                                proactiveNetworkDegradation,
                                syeFallback,
                                syeAISRebuffer,
                                bitrateFluctuation);
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, absent ones included via Optional's own
        // toString, so a log line shows which conditions were missing as well as which were set.
        return MoreObjects.toStringHelper(this)
            .add("lowQualityPlayback", lowQualityPlayback)
            .add("playbackRestart", playbackRestart)
            .add("lowQualityPlaybackWithTimeWindow", lowQualityPlaybackWithTimeWindow)
            .add("proactiveReport", proactiveReport)
            .add("syeErrorRebuffer", syeErrorRebuffer)
            .add("unexpectedBufferExhaustion", unexpectedBufferExhaustion)
            .add("syeStallRebuffer", syeStallRebuffer)
            .add("networkOutage", networkOutage)
            .add("proactiveNetworkDegradation", proactiveNetworkDegradation)
            .add("syeFallback", syeFallback)
            .add("syeAISRebuffer", syeAISRebuffer)
            .add("bitrateFluctuation", bitrateFluctuation)
            .toString();
    }

    /**
     * Parses a {@link TriggerConditionsV2} from either a tree or stream.
     */
    public static class Parser extends JacksonJsonParserBase<TriggerConditionsV2> {
        /**
         * Holds one nested parser per condition type; each is built once in the constructor and
         * reused for every parse call on this Parser instance.
         */
        private final ProactiveReportTriggerCondition.Parser mProactiveReportTriggerConditionParser;
        private final UnexpectedBufferExhaustionTriggerCondition.Parser mUnexpectedBufferExhaustionTriggerConditionParser;
        private final SyeAISRebufferTriggerCondition.Parser mSyeAISRebufferTriggerConditionParser;
        private final SyeFallbackTriggerCondition.Parser mSyeFallbackTriggerConditionParser;
        private final DashBitrateFluctuationTriggerCondition.Parser mDashBitrateFluctuationTriggerConditionParser;
        private final LowQualityPlaybackWithTimeWindowTriggerCondition.Parser mLowQualityPlaybackWithTimeWindowTriggerConditionParser;
        private final SyeStallRebufferTriggerCondition.Parser mSyeStallRebufferTriggerConditionParser;
        private final NetworkOutageTriggerCondition.Parser mNetworkOutageTriggerConditionParser;
        private final ProactiveNetworkDegradationTriggerCondition.Parser mProactiveNetworkDegradationTriggerConditionParser;
        private final SyeErrorRebufferTriggerCondition.Parser mSyeErrorRebufferTriggerConditionParser;
        private final LowQualityPlaybackTriggerCondition.Parser mLowQualityPlaybackTriggerConditionParser;
        /**
         * Adding a condition means adding a nested parser field here and in the constructor, a
         * case in both parseInternal switches, a Builder field, an outer field, a line in the
         * constructor, and entries in equals, hashCode and toString.
         */
        private final PlaybackRestartTriggerCondition.Parser mPlaybackRestartTriggerConditionParser;

        /**
         * Creates a {@link TriggerConditionsV2.Parser}
         * @param objectMapper The {@link ObjectMapper} to use for parsing Json.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // Every nested parser gets the same ObjectMapper passed here, so all levels of the
            // trigger condition tree share one mapper configuration.
            super(objectMapper);
            mProactiveReportTriggerConditionParser = new ProactiveReportTriggerCondition.Parser(objectMapper);
            mUnexpectedBufferExhaustionTriggerConditionParser = new UnexpectedBufferExhaustionTriggerCondition.Parser(objectMapper);
            mSyeAISRebufferTriggerConditionParser = new SyeAISRebufferTriggerCondition.Parser(objectMapper);
            mSyeFallbackTriggerConditionParser = new SyeFallbackTriggerCondition.Parser(objectMapper);
            mDashBitrateFluctuationTriggerConditionParser = new DashBitrateFluctuationTriggerCondition.Parser(objectMapper);
            mLowQualityPlaybackWithTimeWindowTriggerConditionParser = new LowQualityPlaybackWithTimeWindowTriggerCondition.Parser(objectMapper);
            mSyeStallRebufferTriggerConditionParser = new SyeStallRebufferTriggerCondition.Parser(objectMapper);
            mNetworkOutageTriggerConditionParser = new NetworkOutageTriggerCondition.Parser(objectMapper);
            mProactiveNetworkDegradationTriggerConditionParser = new ProactiveNetworkDegradationTriggerCondition.Parser(objectMapper);
            mSyeErrorRebufferTriggerConditionParser = new SyeErrorRebufferTriggerCondition.Parser(objectMapper);
            mLowQualityPlaybackTriggerConditionParser = new LowQualityPlaybackTriggerCondition.Parser(objectMapper);
            mPlaybackRestartTriggerConditionParser = new PlaybackRestartTriggerCondition.Parser(objectMapper);
        }


        @Nonnull
        @Override
        public TriggerConditionsV2 parse(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace label for the tree path differs from the label used by the stream
            // overload, so the two entry points can be told apart in profiling output.
            final Object profilerTrace = serviceTypesProxy.beginTrace("TriggerConditionsV2:ParseTree");
            try
            {
                return parseInternal(objectNode);
            }
            finally
            {
                // Because this runs in finally, the trace is ended even when parseInternal throws
                // IOException, JsonContractException or an unchecked exception.
                serviceTypesProxy.endTrace(profilerTrace);
            }
        }

        /**
         * Streaming counterpart of the tree overload. The caller must leave the JsonParser
         * positioned on this object's START_OBJECT token, as parseInternal checks before reading
         * anything.
         */
        @Nonnull
        @Override
        public TriggerConditionsV2 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object profilerTrace = serviceTypesProxy.beginTrace("TriggerConditionsV2:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                serviceTypesProxy.endTrace(profilerTrace);
            }
        }

        /**
         * On the tree path the whole object is already in memory, so each value is looked up by
         * its key instead of being read in sequence.
         */
        @Nonnull
        private TriggerConditionsV2 parseInternal(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException
        {
            // Runs before the per-field try block, so a non-object input such as an array, scalar
            // or null node fails the whole call instead of being logged and skipped.
            JsonParsingUtils.throwIfNotObject(objectNode, "TriggerConditionsV2");

            // A fresh Builder per call keeps parse calls independent; the Parser itself holds only
            // the nested parsers and no per-parse state.
            final Builder objectBuilder = new Builder();

            // Keys that match no case fall out of the switch, which has no default branch, so
            // unknown keys are ignored without any logging.
            for( final Iterator<String> fieldNames = objectNode.fieldNames(); fieldNames.hasNext(); )
            {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = objectNode.get(fieldName);

                // The try covers one field only. A JsonContractException from a nested parser
                // loses just that condition and the loop moves on to the next key. IOException and
                // unchecked exceptions are not caught and abort the whole parse.
                try
                {
                    switch (fieldName)
                    {
                    // Every case follows the same pattern. An explicit JSON null stores null,
                    // which the constructor turns into absent. Any other value, even one of the
                    // wrong JSON type, goes to the nested parser to accept or reject. Example:
                    // {"lowQualityPlayback": null} leaves lowQualityPlayback absent without
                    // calling its parser.
                    case "lowQualityPlayback": {
                        final LowQualityPlaybackTriggerCondition lowQualityPlayback;
                        // isNull is true only for an explicit JSON null node; a key that is
                        // missing never reaches this case at all.
                        if (!fieldValue.isNull()) {
                            lowQualityPlayback = mLowQualityPlaybackTriggerConditionParser.parse(fieldValue);
                        } else {
                            lowQualityPlayback = null;
                        }
                        objectBuilder.lowQualityPlayback = lowQualityPlayback;
                        break;
                    }
                    case "playbackRestart": {
                        final PlaybackRestartTriggerCondition playbackRestart;
                        if (!fieldValue.isNull()) {
                            playbackRestart = mPlaybackRestartTriggerConditionParser.parse(fieldValue);
                        } else {
                            playbackRestart = null;
                        }
                        objectBuilder.playbackRestart = playbackRestart;
                        break;
                    }
                    case "lowQualityPlaybackWithTimeWindow": {
                        final LowQualityPlaybackWithTimeWindowTriggerCondition lowQualityPlaybackWithTimeWindow;
                        if (!fieldValue.isNull()) {
                            lowQualityPlaybackWithTimeWindow = mLowQualityPlaybackWithTimeWindowTriggerConditionParser.parse(fieldValue);
                        } else {
                            lowQualityPlaybackWithTimeWindow = null;
                        }
                        objectBuilder.lowQualityPlaybackWithTimeWindow = lowQualityPlaybackWithTimeWindow;
                        break;
                    }
                    case "proactiveReport": {
                        final ProactiveReportTriggerCondition proactiveReport;
                        if (!fieldValue.isNull()) {
                            proactiveReport = mProactiveReportTriggerConditionParser.parse(fieldValue);
                        } else {
                            proactiveReport = null;
                        }
                        objectBuilder.proactiveReport = proactiveReport;
                        break;
                    }
                    case "syeErrorRebuffer": {
                        final SyeErrorRebufferTriggerCondition syeErrorRebuffer;
                        if (!fieldValue.isNull()) {
                            syeErrorRebuffer = mSyeErrorRebufferTriggerConditionParser.parse(fieldValue);
                        } else {
                            syeErrorRebuffer = null;
                        }
                        objectBuilder.syeErrorRebuffer = syeErrorRebuffer;
                        break;
                    }
                    case "unexpectedBufferExhaustion": {
                        final UnexpectedBufferExhaustionTriggerCondition unexpectedBufferExhaustion;
                        if (!fieldValue.isNull()) {
                            unexpectedBufferExhaustion = mUnexpectedBufferExhaustionTriggerConditionParser.parse(fieldValue);
                        } else {
                            unexpectedBufferExhaustion = null;
                        }
                        objectBuilder.unexpectedBufferExhaustion = unexpectedBufferExhaustion;
                        break;
                    }
                    case "syeStallRebuffer": {
                        final SyeStallRebufferTriggerCondition syeStallRebuffer;
                        if (!fieldValue.isNull()) {
                            syeStallRebuffer = mSyeStallRebufferTriggerConditionParser.parse(fieldValue);
                        } else {
                            syeStallRebuffer = null;
                        }
                        objectBuilder.syeStallRebuffer = syeStallRebuffer;
                        break;
                    }
                    case "networkOutage": {
                        final NetworkOutageTriggerCondition networkOutage;
                        if (!fieldValue.isNull()) {
                            networkOutage = mNetworkOutageTriggerConditionParser.parse(fieldValue);
                        } else {
                            networkOutage = null;
                        }
                        objectBuilder.networkOutage = networkOutage;
                        break;
                    }
                    case "proactiveNetworkDegradation": {
                        final ProactiveNetworkDegradationTriggerCondition proactiveNetworkDegradation;
                        if (!fieldValue.isNull()) {
                            proactiveNetworkDegradation = mProactiveNetworkDegradationTriggerConditionParser.parse(fieldValue);
                        } else {
                            proactiveNetworkDegradation = null;
                        }
                        objectBuilder.proactiveNetworkDegradation = proactiveNetworkDegradation;
                        break;
                    }
                    case "syeFallback": {
                        final SyeFallbackTriggerCondition syeFallback;
                        if (!fieldValue.isNull()) {
                            syeFallback = mSyeFallbackTriggerConditionParser.parse(fieldValue);
                        } else {
                            syeFallback = null;
                        }
                        objectBuilder.syeFallback = syeFallback;
                        break;
                    }
                    case "syeAISRebuffer": {
                        final SyeAISRebufferTriggerCondition syeAISRebuffer;
                        if (!fieldValue.isNull()) {
                            syeAISRebuffer = mSyeAISRebufferTriggerConditionParser.parse(fieldValue);
                        } else {
                            syeAISRebuffer = null;
                        }
                        objectBuilder.syeAISRebuffer = syeAISRebuffer;
                        break;
                    }
                    // The JSON key bitrateFluctuation is parsed with the
                    // DashBitrateFluctuationTriggerCondition parser and stored under the Builder
                    // field of the same key name.
                    case "bitrateFluctuation": {
                        final DashBitrateFluctuationTriggerCondition bitrateFluctuation;
                        if (!fieldValue.isNull()) {
                            bitrateFluctuation = mDashBitrateFluctuationTriggerConditionParser.parse(fieldValue);
                        } else {
                            bitrateFluctuation = null;
                        }
                        objectBuilder.bitrateFluctuation = bitrateFluctuation;
                        break;
                    }

                    }
                }
                catch (final JsonContractException e)
                {
                    // Logs the failure together with the field name and leaves that Builder field
                    // unassigned, so the condition comes out absent while the remaining keys are
                    // still parsed.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TriggerConditionsV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Reached after every key, whether or not some failed, so the result can have fewer
            // conditions present than the JSON contained.
            return objectBuilder.build();
        }

        /**
         * On the stream path tokens are read once, in document order, without building a tree, so
         * each branch must leave the parser at the end of the value it handled.
         */
        @Nonnull
        private TriggerConditionsV2 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder objectBuilder = new Builder();

            // Reads the current token instead of advancing first. A parser that has not yet been
            // moved onto the object's START_OBJECT token fails this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken currentToken;
            // Advances one token per iteration and stays in the loop while
            // JsonValidator.isInsideObject says the token still belongs to this object. Nested
            // values are consumed by the nested parsers or by skipChildren, so the tokens seen at
            // this level are this object's own.
            while( JsonValidator.isInsideObject(currentToken = parser.nextToken()) )
            {
                // Only a FIELD_NAME token starts a field; any other token that reaches this point
                // is passed over without effect.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                // The key is read before advancing, because after nextToken the current token is
                // the value, for example START_OBJECT for a nested condition or VALUE_NULL for
                // null.
                final String fieldName = parser.getCurrentName();
                currentToken = parser.nextToken();

                try
                {
                    switch (fieldName)
                    {
                    case "lowQualityPlayback": {
                        final LowQualityPlaybackTriggerCondition lowQualityPlayback;
                            // The nested parser is called with the stream on the value's first
                            // token, the same position this method requires for its own
                            // START_OBJECT.
                            if (currentToken != JsonToken.VALUE_NULL) {
                                lowQualityPlayback = mLowQualityPlaybackTriggerConditionParser.parse(parser);
                            } else {
                                lowQualityPlayback = null;
                            }
                        // Plain assignment means a key repeated in the stream overwrites the
                        // earlier value: {"lowQualityPlayback": {...}, "lowQualityPlayback": null}
                        // ends with the condition absent.
                        objectBuilder.lowQualityPlayback = lowQualityPlayback;
                        break;
                    }
                    case "playbackRestart": {
                        final PlaybackRestartTriggerCondition playbackRestart;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                playbackRestart = mPlaybackRestartTriggerConditionParser.parse(parser);
                            } else {
                                playbackRestart = null;
                            }
                        objectBuilder.playbackRestart = playbackRestart;
                        break;
                    }
                    case "lowQualityPlaybackWithTimeWindow": {
                        final LowQualityPlaybackWithTimeWindowTriggerCondition lowQualityPlaybackWithTimeWindow;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                lowQualityPlaybackWithTimeWindow = mLowQualityPlaybackWithTimeWindowTriggerConditionParser.parse(parser);
                            } else {
                                lowQualityPlaybackWithTimeWindow = null;
                            }
                        objectBuilder.lowQualityPlaybackWithTimeWindow = lowQualityPlaybackWithTimeWindow;
                        break;
                    }
                    case "proactiveReport": {
                        final ProactiveReportTriggerCondition proactiveReport;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                proactiveReport = mProactiveReportTriggerConditionParser.parse(parser);
                            } else {
                                proactiveReport = null;
                            }
                        objectBuilder.proactiveReport = proactiveReport;
                        break;
                    }
                    case "syeErrorRebuffer": {
                        final SyeErrorRebufferTriggerCondition syeErrorRebuffer;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                syeErrorRebuffer = mSyeErrorRebufferTriggerConditionParser.parse(parser);
                            } else {
                                syeErrorRebuffer = null;
                            }
                        objectBuilder.syeErrorRebuffer = syeErrorRebuffer;
                        break;
                    }
                    case "unexpectedBufferExhaustion": {
                        final UnexpectedBufferExhaustionTriggerCondition unexpectedBufferExhaustion;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                unexpectedBufferExhaustion = mUnexpectedBufferExhaustionTriggerConditionParser.parse(parser);
                            } else {
                                unexpectedBufferExhaustion = null;
                            }
                        objectBuilder.unexpectedBufferExhaustion = unexpectedBufferExhaustion;
                        break;
                    }
                    case "syeStallRebuffer": {
                        final SyeStallRebufferTriggerCondition syeStallRebuffer;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                syeStallRebuffer = mSyeStallRebufferTriggerConditionParser.parse(parser);
                            } else {
                                syeStallRebuffer = null;
                            }
                        objectBuilder.syeStallRebuffer = syeStallRebuffer;
                        break;
                    }
                    case "networkOutage": {
                        final NetworkOutageTriggerCondition networkOutage;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                networkOutage = mNetworkOutageTriggerConditionParser.parse(parser);
                            } else {
                                networkOutage = null;
                            }
                        objectBuilder.networkOutage = networkOutage;
                        break;
                    }
                    case "proactiveNetworkDegradation": {
                        final ProactiveNetworkDegradationTriggerCondition proactiveNetworkDegradation;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                proactiveNetworkDegradation = mProactiveNetworkDegradationTriggerConditionParser.parse(parser);
                            } else {
                                proactiveNetworkDegradation = null;
                            }
                        objectBuilder.proactiveNetworkDegradation = proactiveNetworkDegradation;
                        break;
                    }
                    case "syeFallback": {
                        final SyeFallbackTriggerCondition syeFallback;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                syeFallback = mSyeFallbackTriggerConditionParser.parse(parser);
                            } else {
                                syeFallback = null;
                            }
                        objectBuilder.syeFallback = syeFallback;
                        break;
                    }
                    case "syeAISRebuffer": {
                        final SyeAISRebufferTriggerCondition syeAISRebuffer;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                syeAISRebuffer = mSyeAISRebufferTriggerConditionParser.parse(parser);
                            } else {
                                syeAISRebuffer = null;
                            }
                        objectBuilder.syeAISRebuffer = syeAISRebuffer;
                        break;
                    }
                    case "bitrateFluctuation": {
                        final DashBitrateFluctuationTriggerCondition bitrateFluctuation;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                bitrateFluctuation = mDashBitrateFluctuationTriggerConditionParser.parse(parser);
                            } else {
                                bitrateFluctuation = null;
                            }
                        objectBuilder.bitrateFluctuation = bitrateFluctuation;
                        break;
                    }

                        // For an unknown key, skipChildren jumps over a nested object or array, so
                        // its inner field names are not mistaken for this object's keys. For a
                        // scalar value it does nothing, and the next iteration moves past it.
                        // Example: {"other": {"networkOutage": {}}} leaves networkOutage absent.
                        default:
                            {
                                parser.skipChildren();
                            }
                    }

                }
                catch (final JsonContractException e)
                {
                    // Recovery works as on the tree path: the failing key is logged, its Builder
                    // field stays as it was, and the loop continues with the next token.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TriggerConditionsV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Built only after the loop leaves the object. A JsonParseException or IOException
            // from the stream escapes before this line, so no partial result is returned in that
            // case.
            return objectBuilder.build();
        }
    }
}
