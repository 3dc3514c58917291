/*
 * Holds a ratings request for a list of airings and reads it from JSON, from either a Jackson tree
 * or a streaming parser. Both parse paths fill one mutable Builder field by field, check that
 * airingIds and videoTerritory were set, and call build(). The private constructor that build()
 * calls rejects null for those two fields and wraps regulatoryTerritory in an Optional. equals,
 * hashCode and toString cover the same three fields. Each public parse call runs inside a trace
 * that a finally block always ends, even when parsing throws.
 */
package com.amazon.atv.schedule.distribution;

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
import javax.annotation.Nullable;

/**
 * <p>Java POJO Mapping of the anonymous type GetRatingsForLinearAiringsRequest</p>
 */
public class GetRatingsForLinearAiringsRequest {

  /**
   * Airing IDs to get ratings for.
   */
  public final ImmutableList<String> airingIds;

  /**
   * Video territory the ratings are associated with.
   */
  public final String videoTerritory;

  /**
   * Regulatory territory. Field is optional.
   */
  public final Optional<String> regulatoryTerritory;

 
  /**
   * Initializes a new instance of the {@link GetRatingsForLinearAiringsRequest} class.
   * @param builder - The builder to use for initializing the object.
   */
  private GetRatingsForLinearAiringsRequest(final Builder builder) {
    // Preconditions.checkNotNull throws NullPointerException with this message if the Builder
    // field is null, so a built request always has both required fields.
    this.airingIds = Preconditions.checkNotNull(builder.airingIds, "Unexpected null field: airingIds");
    this.videoTerritory = Preconditions.checkNotNull(builder.videoTerritory, "Unexpected null field: videoTerritory");
    // A null or unset value becomes Optional.absent(), so {"regulatoryTerritory": null} and a
    // missing key give equal objects.
    this.regulatoryTerritory = Optional.fromNullable(builder.regulatoryTerritory);
    
  }

  /**
   * Builder type used to initialize new instances of {@link GetRatingsForLinearAiringsRequest}
   */
  public static class Builder {
    public ImmutableList<String> airingIds;
    public String videoTerritory;
    public String regulatoryTerritory;
    
    /**
     * Each call makes a new object from the Builder fields as they stand at that moment.
     */
    public GetRatingsForLinearAiringsRequest build() {
      return new GetRatingsForLinearAiringsRequest(this);
    }
  }

  /**
   * {inheritDoc}
   */
  @Override
  public boolean equals(@Nullable final Object other) {
    if (other == this) { return true; }
    if (!(other instanceof GetRatingsForLinearAiringsRequest)) { return false; }
    final GetRatingsForLinearAiringsRequest otherObj = (GetRatingsForLinearAiringsRequest) other;

    // Objects.equal treats two nulls as equal, and list equality depends on order: airingIds
    // ["a","b"] and ["b","a"] give unequal requests.
    return Objects.equal(airingIds, otherObj.airingIds)
        && Objects.equal(videoTerritory, otherObj.videoTerritory)
        && Objects.equal(regulatoryTerritory, otherObj.regulatoryTerritory);
  }

  /**
   * {inheritDoc}
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(
        airingIds,
        videoTerritory,
        regulatoryTerritory);
  }

  /**
   * {inheritDoc}
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("airingIds", airingIds)
        .add("videoTerritory", videoTerritory)
        .add("regulatoryTerritory", regulatoryTerritory)
        .toString();
  }

  
  /**
   * Parser type used to parse JSON data and create instances of {@link GetRatingsForLinearAiringsRequest}
   */
  public static class Parser extends JacksonJsonParserBase<GetRatingsForLinearAiringsRequest> {
    
    /**
     * Created once per Parser and reused. Each array element is read with the string parser, and
     * one string parser serves both territory fields.
     */
    private final ListParser<String> mAiringIdListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
    private final SimpleParsers.StringParser mTerritoryParser = SimpleParsers.StringParser.INSTANCE;
    
    /**
     * Initializes a new instance of the {@link Parser} class.
     * @param mapper The JSON Jackson mapper to use for the underlying parsing.
     */
    public Parser(@Nonnull final ObjectMapper mapper) {
      super(mapper);
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public GetRatingsForLinearAiringsRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // endTrace runs in the finally block whether parseInternal returns or throws, so every trace
      // begun here is closed.
      final Object traceObj = proxy.beginTrace("GetRatingsForLinearAiringsRequest:ParseTree");
      
      try {
        return this.parseInternal(node);
      } finally {
        proxy.endTrace(traceObj);
      }
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public GetRatingsForLinearAiringsRequest parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object traceObj = proxy.beginTrace("GetRatingsForLinearAiringsRequest:Parse");
      
      try {
        return this.parseInternal(jp);
      } finally {
        proxy.endTrace(traceObj);
      }
    }
 
    
    @Nonnull
    private GetRatingsForLinearAiringsRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      // Rejects non-object nodes first, so the loop below only walks object keys.
      JsonParsingUtils.throwIfNotObject(node, "GetRatingsForLinearAiringsRequest");
      final GetRatingsForLinearAiringsRequest.Builder builder = new GetRatingsForLinearAiringsRequest.Builder();
 
      final Iterator<String> jsonItr = node.fieldNames();
      while (jsonItr.hasNext()) {
        final String fieldName = jsonItr.next();
        // This is not null, since fieldName came from this node's own keys. A JSON null value
        // arrives as a node whose isNull() is true, and it clears the field.
        final JsonNode valueNode = node.get(fieldName);

        try {
          switch (fieldName) {
            case "airingIds":
              builder.airingIds = (valueNode.isNull()) ? null : mAiringIdListParser.parse(valueNode);
              
              break;
            case "videoTerritory":
              builder.videoTerritory = (valueNode.isNull()) ? null : mTerritoryParser.parse(valueNode);
              
              break;
            case "regulatoryTerritory":
              builder.regulatoryTerritory = (valueNode.isNull()) ? null : mTerritoryParser.parse(valueNode);
              
              break;
            default:
          }
        } catch (final JsonContractException jce) {
          // A JsonContractException is reported and swallowed so later fields still parse. The
          // failed field keeps its earlier Builder value, or null if it was unset, so a required
          // field then fails the checks below.
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GetRatingsForLinearAiringsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      // Checked after the loop so key order does not matter. Should a null get past these checks,
      // build() still throws NullPointerException.
      JsonParsingUtils.checkNotNull(builder.airingIds, this, "airingIds");
      JsonParsingUtils.checkNotNull(builder.videoTerritory, this, "videoTerritory");

      return builder.build();
    }
    
 
    @Nonnull
    private GetRatingsForLinearAiringsRequest parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      final GetRatingsForLinearAiringsRequest.Builder builder = new GetRatingsForLinearAiringsRequest.Builder();

      // Precondition: jp already sits on the object's START_OBJECT token. The loop then reads
      // until JsonValidator.isInsideObject reports the object is over.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

      JsonToken token;
      while (JsonValidator.isInsideObject(token = jp.nextToken())) {
        // only field names are handled; other tokens are passed over
        if (token != JsonToken.FIELD_NAME) {
          continue;
        }

        final String fieldName = jp.getCurrentName();
        jp.nextToken();

        final JsonToken valueToken = jp.getCurrentToken();
        try {
          switch (fieldName) {
            case "airingIds":
              // Each occurrence of a key overwrites the Builder field. A stream with airingIds
              // ["a"] and then airingIds null ends with null and fails the required check.
              builder.airingIds = (valueToken == JsonToken.VALUE_NULL) ? null : mAiringIdListParser.parse(jp);
              
              break;
            case "videoTerritory":
              builder.videoTerritory = (valueToken == JsonToken.VALUE_NULL) ? null : mTerritoryParser.parse(jp);
              
              break;
            case "regulatoryTerritory":
              builder.regulatoryTerritory = (valueToken == JsonToken.VALUE_NULL) ? null : mTerritoryParser.parse(jp);
              
              break;
            // skipChildren passes over a whole nested object or array so its inner keys are not
            // read as this object's fields. On a scalar it does nothing.
            default: jp.skipChildren();
          }
        } catch (final JsonContractException jce) {
          // If jp still sits on the failed value's START_OBJECT or START_ARRAY, this moves past
          // the rest of that value before the next key is read.
          jp.skipChildren();
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GetRatingsForLinearAiringsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      JsonParsingUtils.checkNotNull(builder.airingIds, this, "airingIds");
      JsonParsingUtils.checkNotNull(builder.videoTerritory, this, "videoTerritory");

      return builder.build();
    }
  }

}
