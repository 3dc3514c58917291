/*
 * Models a request naming linear stations, a video territory and an airing request, with optional
 * preferred locales and regulatory territory, and builds it from JSON. Parser reads either a
 * Jackson tree node or a streaming JsonParser and fills a mutable Builder one field at a time. It
 * then checks that the three required fields are set before Builder.build passes itself to the
 * private constructor. The constructor wraps the two optional fields in Optional and rejects null
 * required fields, so every built instance has non-null stations, videoTerritory and
 * airingRequest.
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

public class GetAiringsForLinearStationsRequest {

  /**
   * A key that is missing from the JSON, given as JSON null, or fails to parse ends up here as
   * Optional.absent rather than null.
   */
  public final Optional<ImmutableList<String>> preferredLocales;

  public final ImmutableList<String> stations;

  public final String videoTerritory;

  public final AiringsRequest airingRequest;

  public final Optional<String> regulatoryTerritory;

  private GetAiringsForLinearStationsRequest(
      final Builder builder) {
    // fromNullable turns a null builder field into Optional.absent, so the two optional fields are
    // never null themselves.
    preferredLocales = Optional.fromNullable(builder.preferredLocales);
    // Guava's checkNotNull throws NullPointerException with this message when a required builder
    // field is null, for example when a Builder is filled by hand without stations.
    this.stations = Preconditions.checkNotNull(builder.stations, "Unexpected null field: stations");
    this.videoTerritory = Preconditions.checkNotNull(builder.videoTerritory, "Unexpected null field: videoTerritory");
    this.airingRequest = Preconditions.checkNotNull(builder.airingRequest, "Unexpected null field: airingRequest");
    this.regulatoryTerritory = Optional.fromNullable(builder.regulatoryTerritory);
  }

  @Override
  public boolean equals(final Object object) {
    if (object == this) {
      return true;
    }
    if (object instanceof GetAiringsForLinearStationsRequest) {
      final GetAiringsForLinearStationsRequest that = (GetAiringsForLinearStationsRequest) object;
      return Objects.equal(this.preferredLocales, that.preferredLocales) &&
              Objects.equal(this.stations, that.stations) &&
              Objects.equal(this.videoTerritory, that.videoTerritory) &&
              Objects.equal(this.airingRequest, that.airingRequest) &&
              Objects.equal(this.regulatoryTerritory, that.regulatoryTerritory);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, so equal requests give equal hash codes.
    return Objects.hashCode(preferredLocales,
					stations,
					videoTerritory,
					airingRequest,
					regulatoryTerritory);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("preferredLocales", preferredLocales)
        .add("stations", stations)
        .add("videoTerritory", videoTerritory)
        .add("airingRequest", airingRequest)
        .add("regulatoryTerritory", regulatoryTerritory)
        .toString();
  }

  /**
   * Every field starts as null, and build adds no checks of its own, so building with a missing
   * required field fails in the constructor with a NullPointerException.
   */
  public static class Builder {
    public ImmutableList<String> preferredLocales;

    public ImmutableList<String> stations;

    public String videoTerritory;

    public AiringsRequest airingRequest;

    public String regulatoryTerritory;

    public GetAiringsForLinearStationsRequest build() {
      return new GetAiringsForLinearStationsRequest(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<GetAiringsForLinearStationsRequest> {
    private final ListParser<String> mLocaleListParser;

    private final ListParser<String> mStationIdListParser;

    private final AiringsRequest.Parser mAiringsRequestParser;

    private final SimpleParsers.StringParser mTerritoryParser;

    public Parser(final @Nonnull ObjectMapper mapper) {
      super(mapper);
      mLocaleListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
      mStationIdListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
      mAiringsRequestParser = new AiringsRequest.Parser(mapper);
      // One string parser serves both videoTerritory and regulatoryTerritory.
      mTerritoryParser = SimpleParsers.StringParser.INSTANCE;
    }

    /**
     * Wraps the tree parse in a trace, and the finally block ends it whether parsing returns or
     * throws.
     */
    @Override
    public @Nonnull GetAiringsForLinearStationsRequest parse(final @Nonnull JsonNode node) throws IOException, JsonContractException { 
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object trace = proxy.beginTrace("GetAiringsForLinearStationsRequest:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        proxy.endTrace(trace);
      }
    }

    @Override
    public @Nonnull GetAiringsForLinearStationsRequest parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException { 
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object trace = proxy.beginTrace("GetAiringsForLinearStationsRequest:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(trace);
      }
    }

    /**
     * Unknown keys fall to the default case and are ignored; a tree needs no skipping because each
     * value is already its own node.
     */
    private @Nonnull GetAiringsForLinearStationsRequest parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException { 
      JsonParsingUtils.throwIfNotObject(node, "GetAiringsForLinearStationsRequest");
      final Builder builder = new Builder();
      for (final Iterator<String> iter = node.fieldNames(); iter.hasNext();) {
        final String fieldName = iter.next();
        final JsonNode fieldNode = node.get(fieldName);
        try {
          switch (fieldName) {
            case "preferredLocales":
              // An explicit JSON null sets the builder field to null, which gives absent for an
              // optional field and is caught by the checks after the loop for a required one.
              builder.preferredLocales = fieldNode.isNull() ? null : mLocaleListParser.parse(fieldNode);
              break;
            case "stations":
              builder.stations = fieldNode.isNull() ? null : mStationIdListParser.parse(fieldNode);
              break;
            case "videoTerritory":
              builder.videoTerritory = fieldNode.isNull() ? null : mTerritoryParser.parse(fieldNode);
              break;
            case "airingRequest":
              builder.airingRequest = fieldNode.isNull() ? null : mAiringsRequestParser.parse(fieldNode);
              break;
            case "regulatoryTerritory":
              builder.regulatoryTerritory = fieldNode.isNull() ? null : mTerritoryParser.parse(fieldNode);
              break;
            default:
              break;
          }
        } catch (final JsonContractException e)  {
          // A value that breaks its contract is logged and the field keeps whatever it held
          // before, so parsing goes on. If a required field was not set earlier it stays null and
          // the checks below reject the object, while an optional field simply comes out absent.
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAiringsForLinearStationsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      // These checks run only after every key is read because JSON may list fields in any order.
      // They mirror the constructor's checks, so a missing field is reported through
      // JsonParsingUtils with its name instead of as a NullPointerException from build.
      JsonParsingUtils.checkNotNull(builder.stations, this,  "stations");
      JsonParsingUtils.checkNotNull(builder.videoTerritory, this,  "videoTerritory");
      JsonParsingUtils.checkNotNull(builder.airingRequest, this,  "airingRequest");
      return builder.build();
    }

    /**
     * The parser must sit on the object's START_OBJECT token on entry; the loop then reads tokens
     * for as long as JsonValidator.isInsideObject accepts them.
     */
    private @Nonnull GetAiringsForLinearStationsRequest parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException { 
      final Builder builder = new Builder();
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      while (JsonValidator.isInsideObject(parser.nextToken())) {
        // Only a field name starts a field; any other token at this point is passed over.
        if (parser.getCurrentToken() != JsonToken.FIELD_NAME) { continue; }
        final String fieldName = parser.getCurrentName();
        // Moves onto the value so the switch can test it for VALUE_NULL and each sub-parser starts
        // on the value's first token.
        parser.nextToken();
        final JsonToken token = parser.getCurrentToken();
        try {
          switch (fieldName) {
            case "preferredLocales":
              // A repeated key is read again, and the later value overwrites the earlier one.
              builder.preferredLocales = token == JsonToken.VALUE_NULL ? null : mLocaleListParser.parse(parser);
              break;
            case "stations":
              builder.stations = token == JsonToken.VALUE_NULL ? null : mStationIdListParser.parse(parser);
              break;
            case "videoTerritory":
              builder.videoTerritory = token == JsonToken.VALUE_NULL ? null : mTerritoryParser.parse(parser);
              break;
            case "airingRequest":
              builder.airingRequest = token == JsonToken.VALUE_NULL ? null : mAiringsRequestParser.parse(parser);
              break;
            case "regulatoryTerritory":
              builder.regulatoryTerritory = token == JsonToken.VALUE_NULL ? null : mTerritoryParser.parse(parser);
              break;
            default:
              // skipChildren jumps past an unknown object or array value so its nested field names
              // are not mistaken for fields of this request.
              parser.skipChildren();
              break;
          }
        } catch (final JsonContractException e)  {
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAiringsForLinearStationsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      // Same required-field checks as the tree path, run once the whole object has been read.
      JsonParsingUtils.checkNotNull(builder.stations, this,  "stations");
      JsonParsingUtils.checkNotNull(builder.videoTerritory, this,  "videoTerritory");
      JsonParsingUtils.checkNotNull(builder.airingRequest, this,  "airingRequest");
      return builder.build();
    }
  }

}
