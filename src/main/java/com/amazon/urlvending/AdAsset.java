/*
 * Turns a JSON object into an immutable AdAsset holding an optional string assetId and an optional
 * long cuePoint. Parser has two entry points, one over a Jackson tree node and one over a
 * streaming JsonParser. Each wraps its work in a ServiceTypesProxy trace and fills a mutable
 * Builder, whose build() copies the values into the final object. A field whose value fails to
 * parse is reported through ServiceTypesProxy and left unset, so parsing carries on with the rest
 * of the object, and unknown fields are ignored.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class AdAsset {

  /**
   * Absent when the JSON field was missing, explicitly null, or failed to parse; these cases
   * cannot be told apart after construction.
   */
  public final Optional<String> assetId;
  public final Optional<Long> cuePoint;
  private AdAsset (Builder builder) {
    this.assetId = Optional.fromNullable(builder.assetId);
    this.cuePoint = Optional.fromNullable(builder.cuePoint);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    } else if (!(obj instanceof AdAsset)) {
      return false;
    } else {
      final AdAsset that = (AdAsset) obj;
      // Equality and hashCode use the same two Optionals, so assets parsed from {"assetId":"a"}
      // and {"assetId":"a","cuePoint":null} are equal.
      return Objects.equal(this.assetId, that.assetId) &&
          Objects.equal(this.cuePoint, that.cuePoint);
          }
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(
        this.assetId,
        this.cuePoint);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("assetId", this.assetId)
        .add("cuePoint", this.cuePoint)
        .toString();
  }

  public static class Parser extends JacksonJsonParserBase<AdAsset> {

    private final SimpleParsers.StringParser mStringParser;

    private final SimpleParsers.LongParser mLongParser;

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
      mStringParser = SimpleParsers.StringParser.INSTANCE;

      mLongParser = SimpleParsers.LongParser.INSTANCE;

    }

    @Override
    @Nonnull
    public AdAsset parse(@Nonnull final JsonNode jsonNode) throws
        IOException, JsonContractException {
      // The trace is closed in the finally block, so it ends even when parseInternal throws, for
      // example on a non-object node.
      final ServiceTypesProxy apiProxy = ServiceTypesProxy.getInstance();
      final Object traceToken = apiProxy.beginTrace("AdAsset:ParseTree");

      try {
        return parseInternal(jsonNode);
      } finally {
        apiProxy.endTrace(traceToken);
      }
    }

    @Override
    @Nonnull
    public AdAsset parse(@Nonnull final JsonParser jp) throws IOException,
        JsonParseException, JsonContractException {
      final ServiceTypesProxy apiProxy = ServiceTypesProxy.getInstance();
      final Object traceToken = apiProxy.beginTrace("AdAsset:Parse");

      try {
        return parseInternal(jp);
      } finally {
        apiProxy.endTrace(traceToken);
      }
    }

    @Nonnull
    private AdAsset parseInternal(@Nonnull final JsonNode jsonNode) throws IOException,
        JsonContractException {
      // Runs before the loop because the loop walks fieldNames(), which yields names only for an
      // object node.
      JsonParsingUtils.throwIfNotObject(jsonNode, "AdAsset");

      final Builder resultBuilder = new Builder();

      String fieldNameText;
      JsonNode fieldValueJsonNode;
      for (final Iterator<String> nameIterator = jsonNode.fieldNames(); nameIterator.hasNext();) {
        fieldNameText = nameIterator.next();
        fieldValueJsonNode = jsonNode.get(fieldNameText);
        try {
          switch(fieldNameText) {

          case "assetId": {
            // An explicit JSON null is stored as null rather than handed to the string parser, so
            // it becomes an absent Optional instead of a contract failure.
            final String assetIdText = fieldValueJsonNode.isNull() ?
                null : mStringParser.parse(fieldValueJsonNode);
                resultBuilder.assetId = assetIdText;
                break;
          }
          case "cuePoint": {
            final Long cuePointLong = fieldValueJsonNode.isNull() ?
                null : mLongParser.parse(fieldValueJsonNode);
                resultBuilder.cuePoint = cuePointLong;
                break;
          }
          default: {
            break;
          }
          }
        } catch (final JsonContractException e) {
          // Only JsonContractException is caught here, so IOException still propagates. The
          // failing field keeps whatever the Builder already held (null on first sight), and the
          // loop moves on to the next name.
          ServiceTypesProxy.getInstance().exception(e, fieldNameText + " failed to " +
              "parse when parsing AdAsset so we may drop this from the response " +
              "(if field was required). Will try to continue parsing.");
        }
      }

      return resultBuilder.build();
    }

    @Nonnull
    private AdAsset parseInternal(@Nonnull final JsonParser jp) throws IOException,
        JsonParseException, JsonContractException {
      final Builder resultBuilder = new Builder();

      String fieldName;
      JsonToken token;

      // The streaming variant must be called with the parser already positioned on the object's
      // START_OBJECT token, not before it.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

      while (JsonValidator.isInsideObject(token = jp.nextToken())) {
        if (token == JsonToken.FIELD_NAME) {
          fieldName = jp.getCurrentName();
          jp.nextToken();

          final JsonToken fieldToken = jp.getCurrentToken();
          try {
            switch(fieldName) {

            case "assetId": {
              final String assetIdText = (fieldToken == JsonToken.VALUE_NULL) ?
                  null : mStringParser.parse(jp);
                  resultBuilder.assetId = assetIdText;
                  break;
            }
            case "cuePoint": {
              final Long cuePointLong = (fieldToken == JsonToken.VALUE_NULL) ?
                  null : mLongParser.parse(jp);
                  resultBuilder.cuePoint = cuePointLong;
                  break;
            }
            default: {
              // Unknown fields are skipped whole: for {"extra":[1,2]}, skipChildren moves to the
              // closing bracket, so the next nextToken() reaches the following field. For a scalar
              // value it does nothing.
              jp.skipChildren();
              break;
            }
            }
          } catch (final JsonContractException e) {
            // skipChildren moves the parser only when it is still on an array or object start
            // token, skipping to the matching end before the loop reads the next token.
            jp.skipChildren();
            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to " +
                "parse when parsing AdAsset so we may drop this from the response " +
                "(if field was required). Will try to continue parsing.");
          }
        }
      }

      return resultBuilder.build();
        }
  }

  /**
   * Builder fields are public and mutable, and build() reads their current values. One Builder can
   * therefore produce several AdAsset instances, each reflecting the fields as set at that moment.
   */
  public static class Builder {
    public String assetId;
    public Long cuePoint;
    public AdAsset build() {
      return new AdAsset(this);
    }
  }
}
