/*
 * Holds the inputs of a title actions data request as immutable fields and serves as the abstract
 * base for concrete request types. Values enter through the public fields of a subclass Builder
 * and are copied by the protected constructor, which requires three of them and wraps every other
 * field in Optional. equals, hashCode and toString each cover all sixteen fields. The nested
 * Parser hands JSON to PolymorphicJsonParser together with a map function from ParserConstants,
 * which selects the parser for each concrete subtype.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

public abstract class TitleActionsDataRequest {
  public final Optional<String> homeTerritory;
  public final Optional<String> sessionId;
  public final Optional<ImmutableMap<String, String>> weblabOverrides;
  /**
   * Required and never null, though it may be an empty list.
   */
  public final ImmutableList<String> identifiers;
  public final Optional<ImmutableList<String>> preferredLocaleList;
  public final Optional<Features> features;
  public final Optional<ImmutableList<DebugMode>> enabledDebugModes;
  /**
   * Required, like deviceTypeId and identifiers.
   */
  public final String deviceId;
  public final Optional<String> currentTerritory;
  public final Optional<String> customerAccessToken;
  public final Optional<String> marketplaceId;
  public final Optional<String> identityContext;
  public final String deviceTypeId;
  public final Optional<String> geoToken;
  public final Optional<String> ipAddress;
  public final Optional<String> customerId;

  /**
   * identifiers, deviceId and deviceTypeId are checked in that order, so if both identifiers and
   * deviceId are null, the NullPointerException names identifiers.
   */
  protected TitleActionsDataRequest(Builder builder) {
    homeTerritory = Optional.fromNullable(builder.homeTerritory);
    sessionId = Optional.fromNullable(builder.sessionId);
    // An empty map is non-null and becomes Optional.of(emptyMap), which is different from absent.
    weblabOverrides = Optional.fromNullable(builder.weblabOverrides);
    // checkNotNull throws NullPointerException with this message when the builder left identifiers
    // unset.
    identifiers = Preconditions.checkNotNull(builder.identifiers, "Unexpected null field: identifiers");
    preferredLocaleList = Optional.fromNullable(builder.preferredLocaleList);
    features = Optional.fromNullable(builder.features);
    enabledDebugModes = Optional.fromNullable(builder.enabledDebugModes);
    deviceId = Preconditions.checkNotNull(builder.deviceId, "Unexpected null field: deviceId");
    currentTerritory = Optional.fromNullable(builder.currentTerritory);
    customerAccessToken = Optional.fromNullable(builder.customerAccessToken);
    marketplaceId = Optional.fromNullable(builder.marketplaceId);
    identityContext = Optional.fromNullable(builder.identityContext);
    deviceTypeId = Preconditions.checkNotNull(builder.deviceTypeId, "Unexpected null field: deviceTypeId");
    geoToken = Optional.fromNullable(builder.geoToken);
    ipAddress = Optional.fromNullable(builder.ipAddress);
    customerId = Optional.fromNullable(builder.customerId);
    
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    
    // This method does not compare runtime classes, so at this level two different subclasses with
    // equal field values count as equal.
    if (!(other instanceof TitleActionsDataRequest)) {
      return false;
    }
    
    final TitleActionsDataRequest that = (TitleActionsDataRequest) other;
    // Compares the same sixteen fields that hashCode hashes, keeping the two consistent.
    return Objects.equal(homeTerritory, that.homeTerritory)
           && Objects.equal(sessionId, that.sessionId)
           && Objects.equal(weblabOverrides, that.weblabOverrides)
           && Objects.equal(identifiers, that.identifiers)
           && Objects.equal(preferredLocaleList, that.preferredLocaleList)
           && Objects.equal(features, that.features)
           && Objects.equal(enabledDebugModes, that.enabledDebugModes)
           && Objects.equal(deviceId, that.deviceId)
           && Objects.equal(currentTerritory, that.currentTerritory)
           && Objects.equal(customerAccessToken, that.customerAccessToken)
           && Objects.equal(marketplaceId, that.marketplaceId)
           && Objects.equal(identityContext, that.identityContext)
           && Objects.equal(deviceTypeId, that.deviceTypeId)
           && Objects.equal(geoToken, that.geoToken)
           && Objects.equal(ipAddress, that.ipAddress)
           && Objects.equal(customerId, that.customerId)
           && true;
  }

  @Override
  public int hashCode() {
    // Every field equals compares is hashed here, so requests that are equal have equal hashes.
    return Objects.hashCode(homeTerritory
                            , sessionId
                            , weblabOverrides
                            , identifiers
                            , preferredLocaleList
                            , features
                            , enabledDebugModes
                            , deviceId
                            , currentTerritory
                            , customerAccessToken
                            , marketplaceId
                            , identityContext
                            , deviceTypeId
                            , geoToken
                            , ipAddress
                            , customerId
                            );
  }

  @Override
  public String toString() {
    // Lists every field, with the Optional wrappers shown as Optional.of(...) or
    // Optional.absent().
    return MoreObjects.toStringHelper(this)
              .add("homeTerritory", homeTerritory)
              .add("sessionId", sessionId)
              .add("weblabOverrides", weblabOverrides)
              .add("identifiers", identifiers)
              .add("preferredLocaleList", preferredLocaleList)
              .add("features", features)
              .add("enabledDebugModes", enabledDebugModes)
              .add("deviceId", deviceId)
              .add("currentTerritory", currentTerritory)
              .add("customerAccessToken", customerAccessToken)
              .add("marketplaceId", marketplaceId)
              .add("identityContext", identityContext)
              .add("deviceTypeId", deviceTypeId)
              .add("geoToken", geoToken)
              .add("ipAddress", ipAddress)
              .add("customerId", customerId)
              .toString();
  }

  /**
   * Abstract and has no build(); subclasses add one, and a null field means absent unless it is
   * one of the three required fields.
   */
  public abstract static class Builder {
    public String homeTerritory;

    public String sessionId;

    public ImmutableMap<String,String> weblabOverrides;

    /**
     * Must be set before building, or the constructor throws.
     */
    public ImmutableList<String> identifiers;

    public ImmutableList<String> preferredLocaleList;

    public Features features;

    public ImmutableList<DebugMode> enabledDebugModes;

    public String deviceId;

    public String currentTerritory;

    public String customerAccessToken;

    public String marketplaceId;

    public String identityContext;

    public String deviceTypeId;

    public String geoToken;

    public String ipAddress;

    public String customerId;


  }

  /**
   * Subtype selection is left to PolymorphicJsonParser through the ParserConstants map function.
   */
  public static class Parser extends PolymorphicJsonParser<TitleActionsDataRequest> {
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper, ParserConstants.TITLEACTIONSDATAREQUEST_TYPE_PARSER_MAP_FUNCTION);
    }
  }
}
