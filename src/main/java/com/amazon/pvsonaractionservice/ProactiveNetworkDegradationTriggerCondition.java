/*
 * Turns a JSON object into an immutable set of network-degradation trigger settings and gives that
 * set value equality. The nested Parser accepts either an already-read JsonNode tree or a
 * streaming JsonParser. Each entry point opens a trace, delegates to its own parseInternal, and
 * closes the trace in a finally block. Both parseInternal variants fill a mutable Builder one
 * field at a time, log and skip any field whose value fails to parse, check the five required
 * fields, and then call build, whose private constructor rejects null required fields and wraps
 * the other ten in Optional.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances are immutable once built: every field is final, required ones hold non-null boxed
 * values, and optional ones hold an Optional that is absent when the JSON value was null, missing,
 * or failed to parse.
 */
public class ProactiveNetworkDegradationTriggerCondition {
   /**
    * Holds its own enum parsers and shares the scalar INSTANCE parsers; it keeps no state between
    * calls, since each parse starts a fresh Builder and fresh locals.
    */
   public static class Parser
     extends JacksonJsonParserBase<ProactiveNetworkDegradationTriggerCondition>
   {
     private final SimpleParsers.DoubleParser mdoubleParser = SimpleParsers.DoubleParser.INSTANCE;
     /**
      * Parses the id field into the triggerConditionType enum; it is built once per Parser
      * instance and reused for every call.
      */
     private final EnumParser<triggerConditionType> mtriggerConditionTypeParser = EnumParser.newParser(triggerConditionType.class);
     private final SimpleParsers.IntegerParser mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
     private final SimpleParsers.BooleanParser mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;
     private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;


     /**
      * The mapper is handed to the base class; nothing in this class reads it directly.
      */
     public Parser(@Nonnull ObjectMapper mapper) {
       super(mapper);
     }
     
     /**
      * Tree entry point; the trace label ParseTree separates it from the streaming path, which is
      * labelled Parse.
      */
     @Override
     @Nonnull
     public ProactiveNetworkDegradationTriggerCondition parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
       ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
       // The returned context must be passed back to endTrace, so it is kept in a local for the
       // finally block.
       Object ctxID = stp.beginTrace("ProactiveNetworkDegradationTriggerCondition:ParseTree");
       try {
         return parseInternal(node);
       } finally {
         // Runs whether parseInternal returns or throws, so a failed parse never leaves a trace
         // open.
         stp.endTrace(ctxID);
       } 
     }


     
     /**
      * Parses triggerCriteria into the TriggerCriteria enum. Although it is declared between
      * methods, it is initialised with the other field initialisers when the Parser is
      * constructed, before any parse call can use it.
      */
     private final EnumParser<TriggerCriteria> mTriggerCriteriaParser = EnumParser.newParser(TriggerCriteria.class);
     
     /**
      * Walks the node's field names and dispatches on each exact, case-sensitive name. Names not
      * in the switch fall through with no action, so extra keys are ignored. A JSON null stores
      * null without calling a value parser, so {"stdDevScaler": null} leaves stdDevScaler null and
      * the built object holds Optional.absent().
      */
     @Nonnull
     private ProactiveNetworkDegradationTriggerCondition parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
       Double doubleValue;
       triggerConditionType conditionType;
       Integer integerValue;
       TriggerCriteria triggerCriteria;
       Boolean booleanValue;
       Long longValue;
       // Rejects a non-object node up front, so an array or scalar never reaches the field loop.
       JsonParsingUtils.throwIfNotObject(node, "ProactiveNetworkDegradationTriggerCondition");
       Builder builder = new Builder();
       
       Iterator<String> it = node.fieldNames();
       while (it.hasNext()) {
         String name = it.next();
         JsonNode value = node.get(name);
         
         try {
           switch (name) {
             case "cooldownPeriodSeconds":
               // The typed locals are shared across cases and loop iterations. Without this reset,
               // a null value would leave the number parsed for an earlier key in the local, and
               // that number would be stored here.
               integerValue = null;
               if (!value.isNull()) {
                 integerValue = this.mintegerParser.parse(value);
               }
               // If the parser throws, this assignment is skipped, so the builder field stays null
               // and the key is treated as missing.
               builder.cooldownPeriodSeconds = integerValue;
               break;
             
             case "sessionStartToTriggerDelaySeconds":
               longValue = null;
               if (!value.isNull()) {
                 longValue = this.mlongParser.parse(value);
               }
               builder.sessionStartToTriggerDelaySeconds = longValue;
               break;
             
             case "maxPlaybackNetworkLatencyMs":
               longValue = null;
               if (!value.isNull()) {
                 longValue = this.mlongParser.parse(value);
               }
               builder.maxPlaybackNetworkLatencyMs = longValue;
               break;
             
             case "cadenceMs":
               longValue = null;
               if (!value.isNull()) {
                 longValue = this.mlongParser.parse(value);
               }
               builder.cadenceMs = longValue;
               break;
             
             case "maxPlaybackNetworkLatencyVarianceMs":
               doubleValue = null;
               if (!value.isNull()) {
                 doubleValue = this.mdoubleParser.parse(value);
               }
               builder.maxPlaybackNetworkLatencyVarianceMs = doubleValue;
               break;
             
             case "networkLatencySpikeRatioThreshold":
               doubleValue = null;
               if (!value.isNull()) {
                 doubleValue = this.mdoubleParser.parse(value);
               }
               builder.networkLatencySpikeRatioThreshold = doubleValue;
               break;
             
             case "triggerCriteria":
               triggerCriteria = null;
               if (!value.isNull()) {
                 triggerCriteria = this.mTriggerCriteriaParser.parse(value);
               }
               builder.triggerCriteria = triggerCriteria;
               break;
             
             case "stdDevScaler":
               doubleValue = null;
               if (!value.isNull()) {
                 doubleValue = this.mdoubleParser.parse(value);
               }
               builder.stdDevScaler = doubleValue;
               break;
             
             case "triggerTimeoutMs":
               longValue = null;
               if (!value.isNull()) {
                 longValue = this.mlongParser.parse(value);
               }
               builder.triggerTimeoutMs = longValue;
               break;
             
             case "statSigProbabilityThresholdForTtest":
               doubleValue = null;
               if (!value.isNull()) {
                 doubleValue = this.mdoubleParser.parse(value);
               }
               builder.statSigProbabilityThresholdForTtest = doubleValue;
               break;
             
             case "networkDegradationFaultWindowSampleSize":
               integerValue = null;
               if (!value.isNull()) {
                 integerValue = this.mintegerParser.parse(value);
               }
               builder.networkDegradationFaultWindowSampleSize = integerValue;
               break;
             
             case "networkDegradationSteadyWindowSampleSize":
               integerValue = null;
               if (!value.isNull()) {
                 integerValue = this.mintegerParser.parse(value);
               }
               builder.networkDegradationSteadyWindowSampleSize = integerValue;
               break;
             
             case "isActive":
               booleanValue = null;
               if (!value.isNull()) {
                 booleanValue = this.mbooleanParser.parse(value);
               }
               builder.isActive = booleanValue;
               break;
             
             case "id":
               conditionType = null;
               if (!value.isNull()) {
                 conditionType = this.mtriggerConditionTypeParser.parse(value);
               }
               builder.id = conditionType;
               break;
             
             case "networkTputRegressionRatioThreshold":
               doubleValue = null;
               if (!value.isNull()) {
                 doubleValue = this.mdoubleParser.parse(value);
               }
               builder.networkTputRegressionRatioThreshold = doubleValue;
               break;
           } 
           
         } catch (JsonContractException e) {
           // Catching only JsonContractException keeps a bad value in one field from aborting the
           // whole object. The failure is reported with the field name and the loop moves on to
           // the next key. An IOException is not caught and ends the parse. If the failed field is
           // one of the five required ones, it is still null when the checks after the loop run.
           ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing ProactiveNetworkDegradationTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
         } 
       } 
       // Only these five keys are required; the other ten may be absent. They are checked here
       // with the parser passed as context, and the constructor repeats the same checks.
       JsonParsingUtils.checkNotNull(builder.cooldownPeriodSeconds, this, "cooldownPeriodSeconds");
       JsonParsingUtils.checkNotNull(builder.cadenceMs, this, "cadenceMs");
       JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
       JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
       JsonParsingUtils.checkNotNull(builder.id, this, "id");
       // build runs the constructor, which turns each null optional field into Optional.absent().
       return builder.build();
     }
     
     /**
      * Streaming entry point; it reads tokens from p, which must already be positioned on the
      * START_OBJECT of the object to parse.
      */
     @Override
     @Nonnull
     public ProactiveNetworkDegradationTriggerCondition parse(@Nonnull JsonParser p) throws IOException, JsonParseException, JsonContractException {
       ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
       Object ctxID = stp.beginTrace("ProactiveNetworkDegradationTriggerCondition:Parse");
       try {
         return parseInternal(p);
       } finally {
         stp.endTrace(ctxID);
       } 
     }


     
     /**
      * Consumes tokens from the current START_OBJECT to the end of that object, filling the
      * builder as names and values arrive. Unlike the tree version, the value of an unknown key
      * has to be read past explicitly, so the next nextToken lands on the following field name.
      * Example: for {"cadenceMs": 500, "extra": {"a": 1}, "isActive": true}, cadenceMs is parsed
      * as a long, skipChildren moves past the whole extra object, and isActive is read next.
      */
     @Nonnull
     private ProactiveNetworkDegradationTriggerCondition parseInternal(@Nonnull JsonParser p) throws IOException, JsonParseException, JsonContractException {
       Double doubleValue;
       triggerConditionType conditionType;
       Integer integerValue;
       TriggerCriteria triggerCriteria;
       Boolean booleanValue;
       Long longValue;
       Builder builder = new Builder();
       
       // Declared outside the loop so the catch block can name the field whose value failed.
       String name = null;
       
       // Enforces the precondition that the caller has advanced p onto START_OBJECT; the loop
       // relies on the first nextToken yielding a field name or the object's end.
       JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
       do {
         JsonToken token;
         // Leaves the loop once the token is no longer inside the object, so parsing stops at this
         // object's closing token.
         if (!JsonValidator.isInsideObject(token = p.nextToken())) {
           break;
         }
         
         // Tokens other than field names are passed over; after each value is consumed, the next
         // token is expected to be a field name or the end.
         if (token != JsonToken.FIELD_NAME) {
           continue;
         }
         
         // The name must be read before advancing, because after nextToken the parser points at
         // the value.
         name = p.getCurrentName();
         
         // Moves onto the value, so its token type can be tested for VALUE_NULL and the value
         // parser reads from the right position.
         token = p.nextToken();
         
         try {
           switch (name) {
             case "cooldownPeriodSeconds":
               integerValue = null;
               // A JSON null is stored as null without calling the parser. For
               // cooldownPeriodSeconds, a required field, that later fails the required check just
               // as a missing key does.
               if (token != JsonToken.VALUE_NULL) {
                 integerValue = this.mintegerParser.parse(p);
               }
               builder.cooldownPeriodSeconds = integerValue;
               break;
             
             case "sessionStartToTriggerDelaySeconds":
               longValue = null;
               if (token != JsonToken.VALUE_NULL) {
                 longValue = this.mlongParser.parse(p);
               }
               builder.sessionStartToTriggerDelaySeconds = longValue;
               break;
             
             case "maxPlaybackNetworkLatencyMs":
               longValue = null;
               if (token != JsonToken.VALUE_NULL) {
                 longValue = this.mlongParser.parse(p);
               }
               builder.maxPlaybackNetworkLatencyMs = longValue;
               break;
             
             case "cadenceMs":
               longValue = null;
               if (token != JsonToken.VALUE_NULL) {
                 longValue = this.mlongParser.parse(p);
               }
               // If the same key appears twice in the stream, this assignment runs each time, so
               // the last parsed value wins. A later value that fails to parse leaves the earlier
               // one in place.
               builder.cadenceMs = longValue;
               break;
             
             case "maxPlaybackNetworkLatencyVarianceMs":
               doubleValue = null;
               if (token != JsonToken.VALUE_NULL) {
                 doubleValue = this.mdoubleParser.parse(p);
               }
               builder.maxPlaybackNetworkLatencyVarianceMs = doubleValue;
               break;
             
             case "networkLatencySpikeRatioThreshold":
               doubleValue = null;
               if (token != JsonToken.VALUE_NULL) {
                 doubleValue = this.mdoubleParser.parse(p);
               }
               builder.networkLatencySpikeRatioThreshold = doubleValue;
               break;
             
             case "triggerCriteria":
               triggerCriteria = null;
               if (token != JsonToken.VALUE_NULL) {
                 triggerCriteria = this.mTriggerCriteriaParser.parse(p);
               }
               builder.triggerCriteria = triggerCriteria;
               break;
             
             case "stdDevScaler":
               doubleValue = null;
               if (token != JsonToken.VALUE_NULL) {
                 doubleValue = this.mdoubleParser.parse(p);
               }
               builder.stdDevScaler = doubleValue;
               break;
             
             case "triggerTimeoutMs":
               longValue = null;
               if (token != JsonToken.VALUE_NULL) {
                 longValue = this.mlongParser.parse(p);
               }
               builder.triggerTimeoutMs = longValue;
               break;
             
             case "statSigProbabilityThresholdForTtest":
               doubleValue = null;
               if (token != JsonToken.VALUE_NULL) {
                 doubleValue = this.mdoubleParser.parse(p);
               }
               builder.statSigProbabilityThresholdForTtest = doubleValue;
               break;
             
             case "networkDegradationFaultWindowSampleSize":
               integerValue = null;
               if (token != JsonToken.VALUE_NULL) {
                 integerValue = this.mintegerParser.parse(p);
               }
               builder.networkDegradationFaultWindowSampleSize = integerValue;
               break;
             
             case "networkDegradationSteadyWindowSampleSize":
               integerValue = null;
               if (token != JsonToken.VALUE_NULL) {
                 integerValue = this.mintegerParser.parse(p);
               }
               builder.networkDegradationSteadyWindowSampleSize = integerValue;
               break;
             
             case "isActive":
               booleanValue = null;
               if (token != JsonToken.VALUE_NULL) {
                 booleanValue = this.mbooleanParser.parse(p);
               }
               builder.isActive = booleanValue;
               break;
             
             case "id":
               conditionType = null;
               if (token != JsonToken.VALUE_NULL) {
                 conditionType = this.mtriggerConditionTypeParser.parse(p);
               }
               builder.id = conditionType;
               break;
             
             case "networkTputRegressionRatioThreshold":
               doubleValue = null;
               if (token != JsonToken.VALUE_NULL) {
                 doubleValue = this.mdoubleParser.parse(p);
               }
               builder.networkTputRegressionRatioThreshold = doubleValue;
               break;
             
             default:
               // For a scalar value this does nothing. For an object or array it advances to the
               // matching close token, so nested content under unknown keys is never mistaken for
               // this object's own fields.
               p.skipChildren();
               break;
           } 
           
         } catch (JsonContractException e) {
           // Same recovery as the tree path: the field is logged by name and the loop continues
           // with the next token.
           ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing ProactiveNetworkDegradationTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing.");
         } 
         
       } while (true);
       
       // These are the same five required fields as in the tree path and the constructor. Adding
       // or changing a field means updating both parse switches, these checks, the constructor,
       // equals, hashCode, toString and the Builder, since each lists fields explicitly.
       JsonParsingUtils.checkNotNull(builder.cooldownPeriodSeconds, this, "cooldownPeriodSeconds");
       JsonParsingUtils.checkNotNull(builder.cadenceMs, this, "cadenceMs");
       JsonParsingUtils.checkNotNull(builder.triggerCriteria, this, "triggerCriteria");
       JsonParsingUtils.checkNotNull(builder.isActive, this, "isActive");
       JsonParsingUtils.checkNotNull(builder.id, this, "id");
       return builder.build();
     }
   }



   
   /**
    * Private, so Builder.build is the only way to create an instance. Required fields go through
    * Preconditions.checkNotNull, which throws NullPointerException with an "Unexpected null field"
    * message. Optional fields go through Optional.fromNullable, so a null builder value is stored
    * as absent rather than as null.
    */
   private ProactiveNetworkDegradationTriggerCondition(Builder builder) {
     this.cooldownPeriodSeconds = Preconditions.checkNotNull(builder.cooldownPeriodSeconds, "Unexpected null field: cooldownPeriodSeconds");
     this.sessionStartToTriggerDelaySeconds = Optional.fromNullable(builder.sessionStartToTriggerDelaySeconds);
     this.maxPlaybackNetworkLatencyMs = Optional.fromNullable(builder.maxPlaybackNetworkLatencyMs);
     this.cadenceMs = Preconditions.checkNotNull(builder.cadenceMs, "Unexpected null field: cadenceMs");
     this.maxPlaybackNetworkLatencyVarianceMs = Optional.fromNullable(builder.maxPlaybackNetworkLatencyVarianceMs);
     this.networkLatencySpikeRatioThreshold = Optional.fromNullable(builder.networkLatencySpikeRatioThreshold);
     this.triggerCriteria = Preconditions.checkNotNull(builder.triggerCriteria, "Unexpected null field: triggerCriteria");
     this.stdDevScaler = Optional.fromNullable(builder.stdDevScaler);
     this.triggerTimeoutMs = Optional.fromNullable(builder.triggerTimeoutMs);
     this.statSigProbabilityThresholdForTtest = Optional.fromNullable(builder.statSigProbabilityThresholdForTtest);
     this.networkDegradationFaultWindowSampleSize = Optional.fromNullable(builder.networkDegradationFaultWindowSampleSize);
     this.networkDegradationSteadyWindowSampleSize = Optional.fromNullable(builder.networkDegradationSteadyWindowSampleSize);
     this.isActive = Preconditions.checkNotNull(builder.isActive, "Unexpected null field: isActive");
     this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
     this.networkTputRegressionRatioThreshold = Optional.fromNullable(builder.networkTputRegressionRatioThreshold);
   }
   /**
    * Required and never null after construction. The field declarations are split around equals;
    * the remaining eleven sit on a single line further down.
    */
   public final Integer cooldownPeriodSeconds;
   public final Optional<Long> sessionStartToTriggerDelaySeconds;
   public final Optional<Long> maxPlaybackNetworkLatencyMs;
   public final Long cadenceMs;
   
   /**
    * Two instances are equal when all fifteen fields match. Optional fields compare by presence
    * and contained value, so absent equals absent.
    */
   @Override
   public boolean equals(Object obj) {
     if (obj == this) {
       return true;
     }
     // instanceof is false for null, so equals(null) returns false here.
     if (!(obj instanceof ProactiveNetworkDegradationTriggerCondition)) {
       return false;
     }
     ProactiveNetworkDegradationTriggerCondition other = (ProactiveNetworkDegradationTriggerCondition)obj;
     
     return 
       
       (Objects.equal(this.cooldownPeriodSeconds, other.cooldownPeriodSeconds) && Objects.equal(this.sessionStartToTriggerDelaySeconds, other.sessionStartToTriggerDelaySeconds) && Objects.equal(this.maxPlaybackNetworkLatencyMs, other.maxPlaybackNetworkLatencyMs) && Objects.equal(this.cadenceMs, other.cadenceMs) && Objects.equal(this.maxPlaybackNetworkLatencyVarianceMs, other.maxPlaybackNetworkLatencyVarianceMs) && Objects.equal(this.networkLatencySpikeRatioThreshold, other.networkLatencySpikeRatioThreshold) && Objects.equal(this.triggerCriteria, other.triggerCriteria) && Objects.equal(this.stdDevScaler, other.stdDevScaler) && Objects.equal(this.triggerTimeoutMs, other.triggerTimeoutMs) && Objects.equal(this.statSigProbabilityThresholdForTtest, other.statSigProbabilityThresholdForTtest) && Objects.equal(this.networkDegradationFaultWindowSampleSize, other.networkDegradationFaultWindowSampleSize) && Objects.equal(this.networkDegradationSteadyWindowSampleSize, other.networkDegradationSteadyWindowSampleSize) && Objects.equal(this.isActive, other.isActive) && Objects.equal(this.id, other.id) && Objects.equal(this.networkTputRegressionRatioThreshold, other.networkTputRegressionRatioThreshold));
   }
   /**
    * triggerCriteria, isActive and id are required and non-null; the other eight are Optional
    * wrappers that are never null themselves.
    */
   public final Optional<Double> maxPlaybackNetworkLatencyVarianceMs; public final Optional<Double> networkLatencySpikeRatioThreshold; public final TriggerCriteria triggerCriteria; public final Optional<Double> stdDevScaler; public final Optional<Long> triggerTimeoutMs; public final Optional<Double> statSigProbabilityThresholdForTtest; public final Optional<Integer> networkDegradationFaultWindowSampleSize; public final Optional<Integer> networkDegradationSteadyWindowSampleSize; public final Boolean isActive; public final triggerConditionType id; public final Optional<Double> networkTputRegressionRatioThreshold;
   
   @Override
   public int hashCode() {
     // Hashes the same fifteen fields that equals compares, so equal objects always have equal
     // hash codes.
     return Objects.hashCode(new Object[] { this.cooldownPeriodSeconds, this.sessionStartToTriggerDelaySeconds, this.maxPlaybackNetworkLatencyMs, this.cadenceMs, this.maxPlaybackNetworkLatencyVarianceMs, this.networkLatencySpikeRatioThreshold, this.triggerCriteria, this.stdDevScaler, this.triggerTimeoutMs, this.statSigProbabilityThresholdForTtest, this.networkDegradationFaultWindowSampleSize, this.networkDegradationSteadyWindowSampleSize, this.isActive, this.id, this.networkTputRegressionRatioThreshold });
   }






   
   @Override
   public String toString() {
     // Prints every field by name. Optional fields show their Optional form, so an absent value
     // appears as absent rather than being left out.
     return MoreObjects.toStringHelper(this)
       .add("cooldownPeriodSeconds", this.cooldownPeriodSeconds)
       .add("sessionStartToTriggerDelaySeconds", this.sessionStartToTriggerDelaySeconds)
       .add("maxPlaybackNetworkLatencyMs", this.maxPlaybackNetworkLatencyMs)
       .add("cadenceMs", this.cadenceMs)
       .add("maxPlaybackNetworkLatencyVarianceMs", this.maxPlaybackNetworkLatencyVarianceMs)
       .add("networkLatencySpikeRatioThreshold", this.networkLatencySpikeRatioThreshold)
       .add("triggerCriteria", this.triggerCriteria)
       .add("stdDevScaler", this.stdDevScaler)
       .add("triggerTimeoutMs", this.triggerTimeoutMs)
       .add("statSigProbabilityThresholdForTtest", this.statSigProbabilityThresholdForTtest)
       .add("networkDegradationFaultWindowSampleSize", this.networkDegradationFaultWindowSampleSize)
       .add("networkDegradationSteadyWindowSampleSize", this.networkDegradationSteadyWindowSampleSize)
       .add("isActive", this.isActive)
       .add("id", this.id)
       .add("networkTputRegressionRatioThreshold", this.networkTputRegressionRatioThreshold)
       .toString();
   }
   
   /**
    * Mutable holder filled by the parsers or by callers. Its public fields are not validated until
    * build, where a null required field throws.
    */
   public static class Builder {
     public Integer cooldownPeriodSeconds;
     public Long sessionStartToTriggerDelaySeconds;
     public Long maxPlaybackNetworkLatencyMs;
     public Long cadenceMs;
     public Double maxPlaybackNetworkLatencyVarianceMs;
     public Double networkLatencySpikeRatioThreshold;
     public TriggerCriteria triggerCriteria;
     public Double stdDevScaler;
     public Long triggerTimeoutMs;
     public Double statSigProbabilityThresholdForTtest;
     public Integer networkDegradationFaultWindowSampleSize;
     public Integer networkDegradationSteadyWindowSampleSize;
     public Boolean isActive;
     public triggerConditionType id;
     public Double networkTputRegressionRatioThreshold;
     
     /**
      * Each call constructs a new instance from the builder's current values, so one builder can
      * be adjusted and built again.
      */
     public ProactiveNetworkDegradationTriggerCondition build() {
       return new ProactiveNetworkDegradationTriggerCondition(this);
     }
   }
 }
