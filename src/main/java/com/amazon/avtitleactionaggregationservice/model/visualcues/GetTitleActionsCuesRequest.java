/*
 * Describes a request for title-action visual cues and reads it from JSON. It has five required
 * values (deviceId, geoToken, identityContext, deviceTypeId, identifiers) and six optional ones.
 * Parser has a streaming entry point over a Jackson JsonParser and a tree entry point over a
 * JsonNode. Each opens a trace and hands off to a parseInternal that fills a Builder one field at
 * a time. A field whose value throws JsonContractException is reported and skipped. After the
 * loop, the five required builder fields go through JsonParsingUtils.checkNotNull before build(),
 * whose constructor maps null optional fields to Optional.absent() and rejects null required ones.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers.StringParser;
import com.amazon.avtitleactionaggregationservice.model.DebugMode;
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
 * Immutable request. Required fields are plain references and optional ones are Guava Optionals.
 */
public class GetTitleActionsCuesRequest {
  public final String deviceId;
  public final Optional<ImmutableMap<String, String>> weblabOverrides;
  public final Optional<ImmutableList<DebugMode>> enabledDebugModes;
  public final Optional<String> preferredLocale;
  public final Optional<VisualCuesFeatures> features;
  public final String geoToken;
  public final Optional<String> journeyIngressContext;
  public final String identityContext;
  public final String deviceTypeId;
  public final ImmutableList<String> identifiers;
  public final Optional<String> customerAccessToken;

  /**
   * Only Builder.build calls this. Each required field goes through Preconditions.checkNotNull,
   * which throws NullPointerException with the given message. For example, a builder with every
   * field set except identifiers fails here. Each optional field becomes Optional.absent() when
   * null.
   */
  private GetTitleActionsCuesRequest(@Nonnull final Builder builder) {
    this.deviceId = Preconditions.checkNotNull(builder.deviceId, "Unexpected null field: deviceId");
    this.weblabOverrides = Optional.fromNullable(builder.weblabOverrides);
    this.enabledDebugModes = Optional.fromNullable(builder.enabledDebugModes);
    this.preferredLocale = Optional.fromNullable(builder.preferredLocale);
    this.features = Optional.fromNullable(builder.features);
    this.geoToken = Preconditions.checkNotNull(builder.geoToken, "Unexpected null field: geoToken");
    this.journeyIngressContext = Optional.fromNullable(builder.journeyIngressContext);
    this.identityContext = Preconditions.checkNotNull(builder.identityContext, "Unexpected null field: identityContext");
    this.deviceTypeId = Preconditions.checkNotNull(builder.deviceTypeId, "Unexpected null field: deviceTypeId");
    // identifiers must be non-null but may be an empty list, because nothing here checks its size.
    this.identifiers = Preconditions.checkNotNull(builder.identifiers, "Unexpected null field: identifiers");
    this.customerAccessToken = Optional.fromNullable(builder.customerAccessToken);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof GetTitleActionsCuesRequest)) {
      return false;
    }
    GetTitleActionsCuesRequest other = (GetTitleActionsCuesRequest)obj;
    // Compares all eleven fields. The Optionals compare by content, so absent equals absent.
    return
      Objects.equal(this.deviceId, other.deviceId) &&
      Objects.equal(this.weblabOverrides, other.weblabOverrides) &&
      Objects.equal(this.enabledDebugModes, other.enabledDebugModes) &&
      Objects.equal(this.preferredLocale, other.preferredLocale) &&
      Objects.equal(this.features, other.features) &&
      Objects.equal(this.geoToken, other.geoToken) &&
      Objects.equal(
        this.journeyIngressContext, other.journeyIngressContext) &&
      Objects.equal(this.identityContext, other.identityContext) &&
      Objects.equal(this.deviceTypeId, other.deviceTypeId) &&
      Objects.equal(this.identifiers, other.identifiers) &&
      Objects.equal(this.customerAccessToken, other.customerAccessToken);
  }

  @Override
  public int hashCode() {
    // Hashes the same eleven fields that equals compares, keeping hash codes consistent with
    // equality.
    return Objects.hashCode(this.deviceId, this.weblabOverrides, this.enabledDebugModes, this.preferredLocale, this.features, this.geoToken, this.journeyIngressContext, this.identityContext, this.deviceTypeId, this.identifiers, this.customerAccessToken);
  }

  @Override
  public String toString() {
    // Lists every field in declaration order. Absent Optionals print as Optional.absent().
    return MoreObjects.toStringHelper(this)
      .add("deviceId", deviceId)
      .add("weblabOverrides", weblabOverrides)
      .add("enabledDebugModes", enabledDebugModes)
      .add("preferredLocale", preferredLocale)
      .add("features", features)
      .add("geoToken", geoToken)
      .add("journeyIngressContext", journeyIngressContext)
      .add("identityContext", identityContext)
      .add("deviceTypeId", deviceTypeId)
      .add("identifiers", identifiers)
      .add("customerAccessToken", customerAccessToken)
      .toString();
  }

  /**
   * The child parsers are created once per Parser and reused across calls.
   */
  public static class Parser extends JacksonJsonParserBase<GetTitleActionsCuesRequest> {
    /**
     * Parses a JSON array whose elements are each converted to a DebugMode constant.
     */
    private final ListParser<DebugMode> mEnabledDebugModesParser = ListParser
        .newParser(EnumParser.newParser(DebugMode.class));
    /**
     * Parses a JSON array of strings. An empty array gives an empty list, which still passes the
     * required check on identifiers.
     */
    private final ListParser<String> mIdentifiersParser = ListParser
        .newParser(StringParser.INSTANCE);
    /**
     * Parses a JSON object into a string-to-string map, using StringParser for both keys and
     * values.
     */
    private final MapParser<String, String> mWeblabOverridesParser = MapParser.newParser(
        StringParser.INSTANCE, StringParser.INSTANCE);
    /**
     * All the StringParser fields hold the same shared StringParser.INSTANCE. The separate names
     * only tie each parser to its field, and mStringParser is the one used for preferredLocale.
     */
    private final StringParser mDeviceIdParser = StringParser.INSTANCE;
    private final StringParser mStringParser = StringParser.INSTANCE;
    private final StringParser mGeoTokenParser = StringParser.INSTANCE;
    private final StringParser mJourneyIngressContextParser = StringParser.INSTANCE;
    private final StringParser mIdentityContextParser = StringParser.INSTANCE;
    private final StringParser mDeviceTypeIdParser = StringParser.INSTANCE;
    private final StringParser mCustomerAccessTokenParser = StringParser.INSTANCE;
    /**
     * Set in the constructor because VisualCuesFeatures.Parser needs the ObjectMapper.
     */
    private final VisualCuesFeatures.Parser mVisualCuesFeaturesParser;

    public Parser(@Nonnull ObjectMapper objectMapper) {
      super(objectMapper);
      this.mVisualCuesFeaturesParser = new VisualCuesFeatures.Parser(objectMapper);
    }

    @Override
    @Nonnull
    public GetTitleActionsCuesRequest parse(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
      // The finally block ends the trace even when parsing throws, including when a required field
      // is missing.
      Object traceHandle = stp.beginTrace("GetTitleActionsCuesRequest:Parse");

      try {
        return parseInternal(parser);
      } finally {
        stp.endTrace(traceHandle);
      }
    }

    @Override
    @Nonnull
    public GetTitleActionsCuesRequest parse(@Nonnull final JsonNode topNode)
        throws IOException, JsonContractException {
      ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
      // Uses the same trace pattern as the streaming parse, under its own trace name, so the two
      // paths can be told apart.
      Object traceHandle = stp.beginTrace("GetTitleActionsCuesRequest:ParseTree");

      try {
        return parseInternal(topNode);
      } finally {
        stp.endTrace(traceHandle);
      }
    }

    @Nonnull
    private GetTitleActionsCuesRequest parseInternal(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      Builder builder = new Builder();
      // Precondition: the parser must already be on the object's START_OBJECT token. The loop then
      // advances from there.
      JsonValidator.checkEqual(
          JsonToken.START_OBJECT,
          parser.getCurrentToken(),
          parser
        );

      // Each pass handles one token inside the object. The loop ends when isInsideObject reports
      // that the token is no longer inside it.
      for (JsonToken innerToken = parser.nextToken();
           JsonValidator.isInsideObject(innerToken);
           innerToken = parser.nextToken()) {
        // Only field-name tokens start work. The field parsers or skipChildren consume values, so
        // the next nextToken reaches the following name.
        if (innerToken == JsonToken.FIELD_NAME) {
          String innerFieldName = parser.getCurrentName();
          // Steps from the name onto its value, so each parser starts on the value's first token.
          parser.nextToken();
          JsonToken innerFieldToken = parser.getCurrentToken();

          try {
            // The locals are declared ahead of the switch because all case bodies share one block
            // scope. Each case assigns only its own local.
            ImmutableList<DebugMode> enabledDebugModes;
            String deviceTypeId;
            VisualCuesFeatures features;
            ImmutableMap<String, String> weblabOverrides;
            String identityContext;
            ImmutableList<String> identifiers;
            String geoToken;
            String journeyIngressContext;
            String deviceId;
            String customerAccessToken;
            String preferredLocale;
            switch (innerFieldName) {
              case "enabledDebugModes":
                // An explicit JSON null is never handed to a parser and leaves the builder field
                // null. For an optional field that means Optional.absent(), and for a required one
                // it fails the checks after the loop.
                enabledDebugModes = null;
                if (innerFieldToken != JsonToken.VALUE_NULL) {
                  enabledDebugModes = this.mEnabledDebugModesParser.parse(parser);
                }

                // A repeated name overwrites the earlier value, so the last occurrence wins.
                builder.enabledDebugModes = enabledDebugModes;
                break;
              case "deviceTypeId":
                deviceTypeId = null;
                if (innerFieldToken != JsonToken.VALUE_NULL) {
                  deviceTypeId = this.mDeviceTypeIdParser.parse(parser);
                }

                builder.deviceTypeId = deviceTypeId;
                break;
              case "features":
                features = null;
                if (innerFieldToken != JsonToken.VALUE_NULL) {
                  // The nested features object is handed to VisualCuesFeatures.Parser while the
                  // parser is on its first token.
                  features = this.mVisualCuesFeaturesParser.parse(parser);
                }

                builder.features = features;
                break;
              case "weblabOverrides":
                weblabOverrides = null;
                if (innerFieldToken != JsonToken.VALUE_NULL) {
                  weblabOverrides = this.mWeblabOverridesParser.parse(parser);
                }

                builder.weblabOverrides = weblabOverrides;
                break;
              case "identityContext":
                identityContext = null;
                if (innerFieldToken != JsonToken.VALUE_NULL) {
                  identityContext = this.mIdentityContextParser.parse(parser);
                }

                builder.identityContext = identityContext;
                break;
              case "identifiers":
                identifiers = null;
                if (innerFieldToken != JsonToken.VALUE_NULL) {
                  identifiers = this.mIdentifiersParser.parse(parser);
                }

                builder.identifiers = identifiers;
                break;
              case "geoToken":
                geoToken = null;
                if (innerFieldToken != JsonToken.VALUE_NULL) {
                  geoToken = this.mGeoTokenParser.parse(parser);
                }

                builder.geoToken = geoToken;
                break;
              case "journeyIngressContext":
                journeyIngressContext = null;
                if (innerFieldToken != JsonToken.VALUE_NULL) {
                  journeyIngressContext = this.mJourneyIngressContextParser.parse(parser);
                }

                builder.journeyIngressContext = journeyIngressContext;
                break;
              case "deviceId":
                deviceId = null;
                if (innerFieldToken != JsonToken.VALUE_NULL) {
                  deviceId = this.mDeviceIdParser.parse(parser);
                }

                builder.deviceId = deviceId;
                break;
              case "customerAccessToken":
                customerAccessToken = null;
                if (innerFieldToken != JsonToken.VALUE_NULL) {
                  customerAccessToken = this.mCustomerAccessTokenParser.parse(parser);
                }

                builder.customerAccessToken = customerAccessToken;
                break;
              case "preferredLocale":
                preferredLocale = null;
                if (innerFieldToken != JsonToken.VALUE_NULL) {
                  preferredLocale = this.mStringParser.parse(parser);
                }

                builder.preferredLocale = preferredLocale;
                break;
              // For a nested object or array, skipChildren consumes the whole value. For a scalar
              // it does nothing, because the value is a single token that is already current.
              default:
                // Unknown field: skip its value
                parser.skipChildren();
            }
          } catch (JsonContractException e) {
            // The failure is reported and swallowed. For a required field this only defers the
            // error: if deviceId fails to parse, builder.deviceId stays null and the check after
            // the loop is the one that catches it.
            ServiceTypesProxy.getInstance().exception(e, innerFieldName + " failed to parse when parsing GetTitleActionsCuesRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
          }

        }
      }

      // These checks run after the whole object is read, so field order in the JSON does not
      // matter. They cover fields that were omitted, sent as null, or dropped by a parse failure.
      JsonParsingUtils.checkNotNull(
          builder.deviceId,
          this,
          "deviceId"
        );

      JsonParsingUtils.checkNotNull(
          builder.geoToken,
          this,
          "geoToken"
        );

      JsonParsingUtils.checkNotNull(
          builder.identityContext,
          this,
          "identityContext"
        );

      JsonParsingUtils.checkNotNull(
          builder.deviceTypeId,
          this,
          "deviceTypeId"
        );

      JsonParsingUtils.checkNotNull(
          builder.identifiers,
          this,
          "identifiers"
        );

      // Once all five required fields are set, no null check in the constructor can fail. Null
      // optional fields become Optional.absent().
      return builder.build();
    }

    @Nonnull
    private GetTitleActionsCuesRequest parseInternal(@Nonnull final JsonNode topNode)
        throws IOException, JsonContractException {
      // Rejects a top node that is not an object before any field is read.
      JsonParsingUtils.throwIfNotObject(
          topNode,
          "GetTitleActionsCuesRequest"
        );

      Builder builder = new Builder();
      // Walks the object's own field names. Each value is then fetched by name, so get never
      // returns Java null here.
      Iterator<String> fieldNameIter = topNode.fieldNames();

      while (fieldNameIter.hasNext()) {
        String fieldName = fieldNameIter.next();
        JsonNode fieldNode = topNode.get(fieldName);

        try {
          ImmutableList<DebugMode> enabledDebugModes;
          String deviceTypeId;
          VisualCuesFeatures features;
          ImmutableMap<String, String> weblabOverrides;
          String identityContext;
          ImmutableList<String> identifiers;
          String geoToken;
          String journeyIngressContext;
          String deviceId;
          String customerAccessToken;
          String preferredLocale;
          // There is no default branch. Unknown names match no case and are ignored, and nothing
          // needs skipping because the tree is already built.
          switch (fieldName) {
            case "enabledDebugModes":
              enabledDebugModes = null;
              // isNull is true only for an explicit JSON null node. Such a node is treated like an
              // omitted field.
              if (!fieldNode.isNull()) {
                enabledDebugModes = this.mEnabledDebugModesParser.parse(fieldNode);
              }

              builder.enabledDebugModes = enabledDebugModes;
              break;
            case "deviceTypeId":
              deviceTypeId = null;
              if (!fieldNode.isNull()) {
                deviceTypeId = this.mDeviceTypeIdParser.parse(fieldNode);
              }

              builder.deviceTypeId = deviceTypeId;
              break;
            case "features":
              features = null;
              if (!fieldNode.isNull()) {
                features = this.mVisualCuesFeaturesParser.parse(fieldNode);
              }

              builder.features = features;
              break;
            case "weblabOverrides":
              weblabOverrides = null;
              if (!fieldNode.isNull()) {
                weblabOverrides = this.mWeblabOverridesParser.parse(fieldNode);
              }

              builder.weblabOverrides = weblabOverrides;
              break;
            case "identityContext":
              identityContext = null;
              if (!fieldNode.isNull()) {
                identityContext = this.mIdentityContextParser.parse(fieldNode);
              }

              builder.identityContext = identityContext;
              break;
            case "identifiers":
              identifiers = null;
              if (!fieldNode.isNull()) {
                identifiers = this.mIdentifiersParser.parse(fieldNode);
              }

              builder.identifiers = identifiers;
              break;
            case "geoToken":
              geoToken = null;
              if (!fieldNode.isNull()) {
                geoToken = this.mGeoTokenParser.parse(fieldNode);
              }

              builder.geoToken = geoToken;
              break;
            case "journeyIngressContext":
              journeyIngressContext = null;
              if (!fieldNode.isNull()) {
                journeyIngressContext = this.mJourneyIngressContextParser.parse(fieldNode);
              }

              builder.journeyIngressContext = journeyIngressContext;
              break;
            case "deviceId":
              deviceId = null;
              if (!fieldNode.isNull()) {
                deviceId = this.mDeviceIdParser.parse(fieldNode);
              }

              builder.deviceId = deviceId;
              break;
            case "customerAccessToken":
              customerAccessToken = null;
              if (!fieldNode.isNull()) {
                customerAccessToken = this.mCustomerAccessTokenParser.parse(fieldNode);
              }

              builder.customerAccessToken = customerAccessToken;
              break;
            case "preferredLocale":
              preferredLocale = null;
              if (!fieldNode.isNull()) {
                preferredLocale = this.mStringParser.parse(fieldNode);
              }

              builder.preferredLocale = preferredLocale;
              break;
          }
        } catch (JsonContractException e) {
          // Swallows the failure the same way as the streaming path. A required field lost here is
          // caught by the checks below.
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetTitleActionsCuesRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
        }

      }

      // Applies the same five required checks as the streaming path, in the same order, so
      // deviceId is checked first when several fields are missing.
      JsonParsingUtils.checkNotNull(
          builder.deviceId,
          this,
          "deviceId"
        );

      JsonParsingUtils.checkNotNull(
          builder.geoToken,
          this,
          "geoToken"
        );

      JsonParsingUtils.checkNotNull(
          builder.identityContext,
          this,
          "identityContext"
        );

      JsonParsingUtils.checkNotNull(
          builder.deviceTypeId,
          this,
          "deviceTypeId"
        );

      JsonParsingUtils.checkNotNull(
          builder.identifiers,
          this,
          "identifiers"
        );

      return builder.build();
    }
  }

  /**
   * Mutable holder with public fields. The first five fields are required at build time and the
   * rest are optional. Nothing is validated until build().
   */
  public static class Builder {
    public String deviceId;
    public String geoToken;
    public String identityContext;
    public String deviceTypeId;
    public ImmutableList<String> identifiers;

    public ImmutableList<DebugMode> enabledDebugModes;
    public String journeyIngressContext;
    public String customerAccessToken;
    public VisualCuesFeatures features;
    public ImmutableMap<String, String> weblabOverrides;
    public String preferredLocale;

    /**
     * Leaves every field null, so a caller must set all five required fields before build.
     */
    public Builder() {
    }

    /**
     * The constructor throws NullPointerException if any required field is still null. Each call
     * makes a new request from the current field values.
     */
    public GetTitleActionsCuesRequest build() {
      return new GetTitleActionsCuesRequest(this);
    }
  }
}
