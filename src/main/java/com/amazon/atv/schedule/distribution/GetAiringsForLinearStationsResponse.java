/*
 * Models the answer to a linear-station airings request: a long now, a list of errors and a map
 * from string keys to LinearStationAirings, built from JSON. Parser follows the same pattern as
 * the request side. A tree or streaming read fills a Builder, logs any field that fails and skips
 * it, and requires errors and airings to be non-null before build runs the constructor's own null
 * checks. Because now is a primitive, it falls back to 0 whenever it is missing or rejected.
 */
package com.amazon.atv.schedule.distribution;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetAiringsForLinearStationsResponse {

  /**
   * A primitive with no absent state: it is 0 when the JSON omits it or its value fails to parse.
   */
  public final long now;

  public final ImmutableList<GetAiringsForLinearStationsError> errors;

  public final ImmutableMap<String, LinearStationAirings> airings;

  private GetAiringsForLinearStationsResponse(
      final Builder builder) {
    this.now = builder.now;
    // Only null is rejected here, so an empty error list or an empty airings map is accepted.
    this.errors = Preconditions.checkNotNull(builder.errors, "Unexpected null field: errors");
    this.airings = Preconditions.checkNotNull(builder.airings, "Unexpected null field: airings");
  }

  @Override
  public boolean equals(final Object object) {
    if (object == this) {
      return true;
    }
    if (object instanceof GetAiringsForLinearStationsResponse) {
      final GetAiringsForLinearStationsResponse that = (GetAiringsForLinearStationsResponse) object;
      return Objects.equal(this.now, that.now) &&
              Objects.equal(this.errors, that.errors) &&
              Objects.equal(this.airings, that.airings);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(now,
					errors,
					airings);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("now", now)
        .add("errors", errors)
        .add("airings", airings)
        .toString();
  }

  /**
   * now starts at 0 while the reference fields start as null, so build never fails because of now.
   */
  public static class Builder {
    public long now;

    public ImmutableList<GetAiringsForLinearStationsError> errors;

    public ImmutableMap<String, LinearStationAirings> airings;

    public GetAiringsForLinearStationsResponse build() {
      return new GetAiringsForLinearStationsResponse(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<GetAiringsForLinearStationsResponse> {
    private final ListParser<GetAiringsForLinearStationsError> mGetAiringsForLinearStationsErrorsParser;

    /**
     * Keys are read as plain strings, and each value is read by a LinearStationAirings parser
     * built from the same mapper.
     */
    private final MapParser<String, LinearStationAirings> mLinearStationAiringMapParser;

    public Parser(final @Nonnull ObjectMapper mapper) {
      super(mapper);
      mGetAiringsForLinearStationsErrorsParser = ListParser.newParser(new GetAiringsForLinearStationsError.Parser(mapper));
      mLinearStationAiringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new LinearStationAirings.Parser(mapper));
    }

    @Override
    public @Nonnull GetAiringsForLinearStationsResponse parse(final @Nonnull JsonNode node) throws IOException, JsonContractException { 
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object trace = proxy.beginTrace("GetAiringsForLinearStationsResponse:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        proxy.endTrace(trace);
      }
    }

    @Override
    public @Nonnull GetAiringsForLinearStationsResponse parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException { 
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object trace = proxy.beginTrace("GetAiringsForLinearStationsResponse:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(trace);
      }
    }

    private @Nonnull GetAiringsForLinearStationsResponse parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException { 
      JsonParsingUtils.throwIfNotObject(node, "GetAiringsForLinearStationsResponse");
      final Builder builder = new Builder();
      for (final Iterator<String> iter = node.fieldNames(); iter.hasNext();) {
        final String fieldName = iter.next();
        final JsonNode fieldNode = node.get(fieldName);
        try {
          switch (fieldName) {
            case "now":
              // A null now becomes a JsonContractException that the catch below logs, so now keeps
              // its earlier value. For example, {"now":null,"errors":[],"airings":{}} still
              // builds, with now equal to 0.
              if (fieldNode.isNull()) { throw new JsonContractException("primitive field now can't be null"); }
              builder.now = SimpleParsers.parsePrimitiveLong(fieldNode);
              break;
            case "errors":
              builder.errors = fieldNode.isNull() ? null : mGetAiringsForLinearStationsErrorsParser.parse(fieldNode);
              break;
            case "airings":
              builder.airings = fieldNode.isNull() ? null : mLinearStationAiringMapParser.parse(fieldNode);
              break;
            default:
              break;
          }
        } catch (final JsonContractException e)  {
          // Logging and moving on means a bad errors or airings value leaves that field null,
          // where the checks after the loop catch it.
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAiringsForLinearStationsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      // now is not checked here because a primitive long cannot be null.
      JsonParsingUtils.checkNotNull(builder.errors, this,  "errors");
      JsonParsingUtils.checkNotNull(builder.airings, this,  "airings");
      return builder.build();
    }

    private @Nonnull GetAiringsForLinearStationsResponse parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException { 
      final Builder builder = new Builder();
      // Fails unless the current token is START_OBJECT, so callers must move onto the object
      // before calling.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      while (JsonValidator.isInsideObject(parser.nextToken())) {
        if (parser.getCurrentToken() != JsonToken.FIELD_NAME) { continue; }
        final String fieldName = parser.getCurrentName();
        // Moves from the field name to its value so the null test and the sub-parsers see the
        // value token.
        parser.nextToken();
        final JsonToken token = parser.getCurrentToken();
        try {
          switch (fieldName) {
            case "now":
              // Rejects null the same way as the tree path, testing the token before any value is
              // read.
              if (token == JsonToken.VALUE_NULL) { throw new JsonContractException("primitive field now can't be null"); }
              builder.now = SimpleParsers.parsePrimitiveLong(parser);
              break;
            case "errors":
              builder.errors = token == JsonToken.VALUE_NULL ? null : mGetAiringsForLinearStationsErrorsParser.parse(parser);
              break;
            case "airings":
              builder.airings = token == JsonToken.VALUE_NULL ? null : mLinearStationAiringMapParser.parse(parser);
              break;
            default:
              // Skips the nested content of an unknown key so the loop resumes at the next field
              // of this object.
              parser.skipChildren();
              break;
          }
        } catch (final JsonContractException e)  {
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAiringsForLinearStationsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      // Same required-field checks as the tree path, run after the object's last token.
      JsonParsingUtils.checkNotNull(builder.errors, this,  "errors");
      JsonParsingUtils.checkNotNull(builder.airings, this,  "airings");
      return builder.build();
    }
  }

}
