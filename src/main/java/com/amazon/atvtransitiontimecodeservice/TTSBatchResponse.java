/*
 * Holds a bulk timecode response: an optional map from VCID strings to TTSResponse values. Parser
 * builds that map through a MapParser that pairs a string key parser with a nested
 * TTSResponse.Parser. It works either on a JsonNode tree or on a streaming JsonParser, and keeps
 * only the "timecodes" key. A null or failing "timecodes" leaves the map absent, and the failure
 * is logged rather than thrown.
 */
package com.amazon.atvtransitiontimecodeservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Defines the output fields for the bulk Transition Time Code Service response.
 */
public class TTSBatchResponse {

  /**
   * The map of requested VCIDs to their {@link TTSResponse}; may be absent.
   */
  public final Optional<ImmutableMap<String, TTSResponse>> timecodes;

  /**
   * A null map in the builder becomes Optional.absent().
   */
  private TTSBatchResponse(@Nonnull final Builder builder) {
    timecodes = Optional.fromNullable(builder.timecodes);
  }

  @Override
  public boolean equals(final Object obj) {

    if (obj == this) {
      return true;
    }

    if (!(obj instanceof TTSBatchResponse)) {
      return false;
    }

    final TTSBatchResponse other = (TTSBatchResponse)obj;

    // Map equality ignores entry order, so two responses with the same VCID-to-TTSResponse pairs
    // are equal.
    return Objects.equal(timecodes, other.timecodes);
  }

  @Override
  public int hashCode() {
    // Hashes the same single field that equals compares.
    return Objects.hashCode(timecodes);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("timecodes", timecodes)
      .toString();
  }

  /**
   * A builder for {@link TTSBatchResponse}.
   */
  public static class Builder {

    /**
     * Public and nullable; leaving it null gives an absent map.
     */
    public ImmutableMap<String, TTSResponse> timecodes;        // nullable

    public TTSBatchResponse build() {
      return new TTSBatchResponse(this);
    }
  }

  /**
   * A parser for {@link TTSBatchResponse}.
   */
  public static class Parser extends JacksonJsonParserBase<TTSBatchResponse> {

    /**
     * Built in the constructor because the value parser needs the objectMapper; keys are parsed as
     * plain strings and each value by a TTSResponse.Parser that shares the same mapper.
     */
    private final MapParser<String, TTSResponse> mbatchMapParser;

    /**
     * @param objectMapper the Jackson {@link ObjectMapper} instance to use for parsing
     *                     self-contained JSON.
     */
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
      mbatchMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new TTSResponse.Parser(objectMapper));
    }

    @Nonnull
    @Override
    public TTSBatchResponse parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
      final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
      // The span is ended in finally, so it closes on success and on error.
      final Object traceToken = serviceTypesProxy.beginTrace("TTSBatchResponse:ParseTree");
      try {
        return parseInternal(rootNode);
      } finally {
        serviceTypesProxy.endTrace(traceToken);
      }
    }

    @Nonnull
    @Override
    public TTSBatchResponse parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
      final Object traceToken = serviceTypesProxy.beginTrace("TTSBatchResponse:Parse");
      try {
        return parseInternal(jsonParser);
      } finally {
        serviceTypesProxy.endTrace(traceToken);
      }
    }

    @Nonnull
    private TTSBatchResponse parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {

      // A non-object root is rejected before any field is read.
      JsonParsingUtils.throwIfNotObject(rootNode, "TTSBatchResponse");
      final Builder builder = new Builder();
      final Iterator<String> fieldNames = rootNode.fieldNames();

      while (fieldNames.hasNext()) {
        final String fieldName = fieldNames.next();
        final JsonNode fieldNode = rootNode.get(fieldName);

        try {
          switch (fieldName) {
            // The whole map is parsed in one call; an explicit null leaves it absent.
            case "timecodes": builder.timecodes = fieldNode.isNull() ? null : mbatchMapParser.parse(fieldNode);
              break;
            default:
            break;
          }
        } catch (JsonContractException jce) {
          final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
          serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing TTSBatchResponse " +
                  "so we may drop this from the response (if field was required). Will try to continue parsing.");
          continue;
        }
      }

      return builder.build();
    }

    @Nonnull
    private TTSBatchResponse parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {

      final Builder builder = new Builder();
      // The parser has to be on the response object's START_OBJECT token.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

      while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
        if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
          continue;
        }
        final String fieldName = jsonParser.getCurrentName();
        jsonParser.nextToken();
        // The value token is read after advancing, so a null value is spotted before the map
        // parser runs.
        final JsonToken nextToken = jsonParser.getCurrentToken();
        try {
          switch (fieldName) {
            case "timecodes": builder.timecodes = nextToken == JsonToken.VALUE_NULL ? null : mbatchMapParser.parse(jsonParser);
                  break;
            // Unknown keys are skipped along with any nested content, which keeps the stream lined
            // up for the next field.
            default: jsonParser.skipChildren();
                  break;
          }
        } catch (JsonContractException jce) {
          final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
          serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing TTSBatchResponse " +
              "so we may drop this from the response (if field was required). Will try to continue parsing.");
          continue;
        }
      }
      return builder.build();
    }
  }

}
