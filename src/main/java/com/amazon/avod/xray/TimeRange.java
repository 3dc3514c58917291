/*
 * Immutable pair of long start and end times, with a builder and a Jackson parser that reads it
 * from either a JsonNode tree or a streaming JsonParser. Each parse entry point opens a
 * ServiceTypesProxy trace and fills a Builder key by key. A JsonContractException raised by one
 * field is logged rather than rethrown, so parsing goes on with the next key. Both fields are
 * primitives, so a time that is absent from the JSON or fails to parse leaves the builder's
 * default of 0 in the result.
 */
package com.amazon.avod.xray;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class TimeRange {

  public final long startTime;

  public final long endTime;

  /**
   * Copies both values as given; no ordering between startTime and endTime is enforced here.
   */
  private TimeRange(Builder builder) {
    this.startTime = builder.startTime;
    this.endTime = builder.endTime;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof TimeRange)) {
      return false;
    }
    TimeRange other = (TimeRange) obj;
    // Objects.equal boxes the longs and compares them by value, so two ranges are equal exactly
    // when both times match.
    return Objects.equal(startTime, other.startTime)
        && Objects.equal(endTime, other.endTime);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(startTime, endTime);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("startTime", startTime)
        .add("endTime", endTime)
        .toString();
  }

  /**
   * Mutable holder that the parser sets directly; its fields start at 0, and the built range
   * carries that value for any time not supplied.
   */
  public static class Builder {

    public long startTime;

    public long endTime;

    public TimeRange build() {
      return new TimeRange(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<TimeRange> {

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
    }

    @Nonnull
    @Override
    public TimeRange parse(@Nonnull final JsonNode jsonNode)
      throws IOException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // endTrace runs in finally, so the trace is closed even if parsing throws.
      final Object proxyToken = proxy.beginTrace("TimeRange:ParseTree");
      try {
        return parseInternal(jsonNode);
      } finally {
        proxy.endTrace(proxyToken);
      }
    }

    @Nonnull
    @Override
    public TimeRange parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object proxyToken = proxy.beginTrace("TimeRange:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(proxyToken);
      }
    }

    @Nonnull
    private TimeRange parseInternal(@Nonnull final JsonNode jsonNode)
        throws IOException, JsonContractException {

      JsonParsingUtils.throwIfNotObject(jsonNode, "TimeRange");
      final Builder builder = new Builder();

      // Keys other than startTime and endTime hit the default branch and are ignored, and each
      // known key is read independently of the other.
      for (Iterator<String> fieldNames = jsonNode.fieldNames(); fieldNames.hasNext();) {
        String fieldName = fieldNames.next();
        JsonNode fieldValue = jsonNode.get(fieldName);
        try {
          switch (fieldName) {
            case "startTime":
              // A JSON null cannot go into a long; the exception is logged by the catch below, and
              // startTime keeps its current value, which is 0 unless an earlier key set it.
              if (fieldValue.isNull()) {
                throw new JsonContractException("primitive field startTime can't be null");
              }
              builder.startTime = SimpleParsers.parsePrimitiveLong(fieldValue);
              break;
            case "endTime":
              if (fieldValue.isNull()) {
                throw new JsonContractException("primitive field endTime can't be null");
              }
              builder.endTime = SimpleParsers.parsePrimitiveLong(fieldValue);
              break;
            default:
              break;
          }
        } catch (JsonContractException e) {
          ServiceTypesProxy.getInstance().exception(e,
              fieldName + " failed to parse when parsing TimeRange so we may drop this from the response "
                  + "(if field was required). Will try to continue parsing.");
        }
      }
      JsonParsingUtils.checkNotNull(builder.startTime, this, "startTime");
      JsonParsingUtils.checkNotNull(builder.endTime, this, "endTime");
      return builder.build();
    }

    @Nonnull
    private TimeRange parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {
      final Builder builder = new TimeRange.Builder();

      // start "{"
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

      // Example: for {"startTime": 1000, "endTime": 5000, "tags": [1, 2]}, each key is followed by
      // nextToken() onto its value, the two times are read as longs and the array is skipped whole
      // by skipChildren, giving a range from 1000 to 5000.
      for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
        if (token == JsonToken.FIELD_NAME) {
          String currentFieldName = parser.getCurrentName();
          // move cursor to field value
          parser.nextToken();
          // Looking at the value's first token lets a null be rejected before parsePrimitiveLong
          // is called on it.
          final JsonToken valueToken = parser.getCurrentToken();
          try {
            switch (currentFieldName) {
              case "startTime":
                if (valueToken == JsonToken.VALUE_NULL) {
                  throw new JsonContractException("primitive field startTime can't be null");
                }
                builder.startTime = SimpleParsers.parsePrimitiveLong(parser);
                break;
              case "endTime":
                if (valueToken == JsonToken.VALUE_NULL) {
                  throw new JsonContractException("primitive field endTime can't be null");
                }
                builder.endTime = SimpleParsers.parsePrimitiveLong(parser);
                break;
              default:
                // go to the next key
                parser.skipChildren();
                break;
            }
          } catch (JsonContractException e) {
            ServiceTypesProxy.getInstance().exception(e,
                    currentFieldName + " failed to parse when parsing TimeRange so we may drop this from the response "
                            + "(if field was required). Will try to continue parsing.");
          }
        }
      }
      JsonParsingUtils.checkNotNull(builder.startTime, this, "startTime");
      JsonParsingUtils.checkNotNull(builder.endTime, this, "endTime");
      return builder.build();
    }
  }
}
