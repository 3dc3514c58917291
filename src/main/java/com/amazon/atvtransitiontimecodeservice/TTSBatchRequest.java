/*
 * Holds a bulk timecode request: an optional encrypted marketplace ID and an optional list of
 * VCIDs. Builder collects nullable values and build() wraps each one in an Optional. Parser fills
 * a Builder from a JsonNode tree or a streaming JsonParser. Explicit nulls and unknown keys are
 * treated as absent, and a field that fails to parse is logged and skipped. Each public parse call
 * is wrapped in a trace span that is always closed.
 */
package com.amazon.atvtransitiontimecodeservice;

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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Defines the input fields for the bulk Transition Time Code Service request.
 */
public class TTSBatchRequest {

  /**
   * The encrypted marketplace ID; may be absent.
   */
  public final Optional<String> encryptedMarketplaceId;
  /**
   * The list of Video Compound Ids (VCIDs) of the content whose time codes are being requested;
   * may be absent.
   */
  public final Optional<ImmutableList<String>> vcids;

  /**
   * Null builder values become Optional.absent(); present values are kept as given.
   */
  private TTSBatchRequest(@Nonnull final Builder builder) {
    encryptedMarketplaceId = Optional.fromNullable(builder.encryptedMarketplaceId);
    vcids = Optional.fromNullable(builder.vcids);
  }

  @Override
  public boolean equals(final Object obj) {

    if (obj == this) {
      return true;
    }

    if (!(obj instanceof TTSBatchRequest)) {
      return false;
    }

    final TTSBatchRequest other = (TTSBatchRequest)obj;

    // The VCIDs are compared as a list, so order matters: ["a","b"] and ["b","a"] are not equal
    // requests.
    return Objects.equal(encryptedMarketplaceId, other.encryptedMarketplaceId)
      && Objects.equal(vcids, other.vcids);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares.
    return Objects.hashCode(
      encryptedMarketplaceId,
      vcids);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("encryptedMarketplaceId", encryptedMarketplaceId)
      .add("vcids", vcids)
      .toString();
  }

  /**
   * A builder for {@link TTSBatchRequest}.
   */
  public static class Builder {


    /**
     * Public, unchecked fields: null leaves the matching Optional absent.
     */
    public String encryptedMarketplaceId;        // nullable
    public ImmutableList<String> vcids;        // nullable

    /**
     * Every call builds a new request from the builder's current fields.
     */
    public TTSBatchRequest build() {
      return new TTSBatchRequest(this);
    }
  }

  /**
   * A parser for {@link TTSBatchRequest}.
   */
  public static class Parser extends JacksonJsonParserBase<TTSBatchRequest> {

    /**
     * Set in the instance initializer below, which runs after super(objectMapper) and before the
     * constructor body, so it is ready before any parse call.
     */
    private final ListParser<String> mvcidListParser;
    { mvcidListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE); }
    private final SimpleParsers.StringParser mencryptedMarketplaceIdParser = SimpleParsers.StringParser.INSTANCE;

    /**
     * @param objectMapper the Jackson {@link ObjectMapper} instance to use for parsing
     *                     self-contained JSON.
     */
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
    }

    @Nonnull
    @Override
    public TTSBatchRequest parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
      final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
      // endTrace runs in finally, so the span is closed whether parsing returns or throws.
      final Object traceToken = serviceTypesProxy.beginTrace("TTSBatchRequest:ParseTree");
      try {
        return parseInternal(rootNode);
      } finally {
        serviceTypesProxy.endTrace(traceToken);
      }
    }

    @Nonnull
    @Override
    public TTSBatchRequest parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
      final Object traceToken = serviceTypesProxy.beginTrace("TTSBatchRequest:Parse");
      try {
        return parseInternal(jsonParser);
      } finally {
        serviceTypesProxy.endTrace(traceToken);
      }
    }

    @Nonnull
    private TTSBatchRequest parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {

      // A non-object root fails before the builder is touched.
      JsonParsingUtils.throwIfNotObject(rootNode, "TTSBatchRequest");
      final Builder builder = new Builder();
      final Iterator<String> fieldNames = rootNode.fieldNames();

      while (fieldNames.hasNext()) {
        final String fieldName = fieldNames.next();
        final JsonNode fieldNode = rootNode.get(fieldName);

        try {
          switch (fieldName) {
            // A JSON null is stored as null and ends up absent, the same as an omitted key.
            case "encryptedMarketplaceId": builder.encryptedMarketplaceId = fieldNode.isNull() ? null : mencryptedMarketplaceIdParser.parse(fieldNode);
              break;
            // The whole vcids value goes through the list parser of strings; a JSON null gives an
            // absent list.
            case "vcids": builder.vcids = fieldNode.isNull() ? null : mvcidListParser.parse(fieldNode);
              break;
            default:
            break;
          }
        } catch (JsonContractException jce) {
          final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
          serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing TTSBatchRequest " +
                  "so we may drop this from the response (if field was required). Will try to continue parsing.");
          continue;
        }
      }

      return builder.build();
    }

    @Nonnull
    private TTSBatchRequest parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {

      final Builder builder = new Builder();
      // Parsing has to start with the parser positioned on START_OBJECT.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

      while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
        // Only FIELD_NAME tokens are handled; the loop moves past any other token.
        if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
          continue;
        }
        final String fieldName = jsonParser.getCurrentName();
        // Moves to the value so the null check and the parsers read the value and not the key.
        jsonParser.nextToken();
        final JsonToken nextToken = jsonParser.getCurrentToken();
        try {
          switch (fieldName) {
            case "encryptedMarketplaceId": builder.encryptedMarketplaceId = nextToken == JsonToken.VALUE_NULL ? null :  mencryptedMarketplaceIdParser.parse(jsonParser);
                  break;
            // If "vcids" appears twice, the second list replaces the first.
            case "vcids": builder.vcids = nextToken == JsonToken.VALUE_NULL ? null : mvcidListParser.parse(jsonParser);
                  break;
            // Moves past the value of an unknown key, including any nested object or array, so its
            // contents are not read as request fields.
            default: jsonParser.skipChildren();
                  break;
          }
        } catch (JsonContractException jce) {
          final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
          serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing TTSBatchRequest " +
              "so we may drop this from the response (if field was required). Will try to continue parsing.");
          continue;
        }
      }
      return builder.build();
    }
  }

}
