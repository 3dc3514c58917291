/*
 * Represents a length of time as an integer duration and a string unit, each optional, and parses
 * it from JSON. Parser reads either a JsonNode tree or a streaming JsonParser, using shared
 * integer and string parsers. It fills a Builder whose build() turns the values into a Period with
 * Optional fields. The two fields are read independently, so a duration that fails its contract
 * does not stop the unit from being read.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage;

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

public class Period {

  /**
   * duration of a period
   */
  @Nonnull
  public final Optional<Integer> duration;

  /**
   * unit of a period
   */
  @Nonnull
  public final Optional<String> unit;

  /**
   * Null builder values become Optional.absent(); present values are wrapped as they are, with no
   * range check on duration.
   */
  private Period(@Nonnull final Builder builder) {
    this.duration = Optional.fromNullable(builder.duration);
    this.unit = Optional.fromNullable(builder.unit);
  }

  @Override
  public boolean equals(Object o) {
    if(o == this) return true;
    if(!(o instanceof Period)) {
      return false;
    }

    // Equality and hashCode both use duration and unit, so two periods that are both missing a
    // field still compare equal.
    Period rhs = (Period) o;

    // Equality should be based off object contents rather than pointers.
    return Objects.equal(duration, rhs.duration) &&  Objects.equal(unit, rhs.unit);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(duration, unit);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("duration", duration)
        .add("unit", unit)
        .toString();
  }

  /**
   * Does no validation.
   */
  public static class Builder {
    /**
     * A boxed Integer, so that null can mark a missing duration; a JSON 0 stays present as
     * Optional.of(0).
     */
    public Integer duration;
    public String unit;

    @Nonnull
    public Period build() {
      return new Period(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<Period> {

    /**
     * Both simple parsers are shared INSTANCE singletons, so each Parser holds references to them
     * rather than building new ones.
     */
    private final SimpleParsers.IntegerParser mIntegerParser;

    private final SimpleParsers.StringParser mStringParser;

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);

      this.mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;

      this.mStringParser = SimpleParsers.StringParser.INSTANCE;
    }

    @Override
    @Nonnull
    public Period parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // The trace is closed in finally, whether parseInternal returns or throws.
      Object cookie = proxy.beginTrace("Period:ParseTree");
      try {
        return parseInternal(tree);
      } finally {
        proxy.endTrace(cookie);
      }
    }

    @Override
    @Nonnull
    public Period parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      Object cookie = proxy.beginTrace("Period:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(cookie);
      }
    }

    @Nonnull
    private Period parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
      // The tree must be a JSON object, and this is checked before the builder is created.
      JsonParsingUtils.throwIfNotObject(tree, "Period");
      final Period.Builder builder = new Period.Builder();
      final Iterator<String> fieldNames = tree.fieldNames();
      while(fieldNames.hasNext()) {
        final String fieldName = fieldNames.next();
        final JsonNode fieldValue = tree.get(fieldName);
        try {
          // Keys other than duration and unit are ignored. For example, {"duration": 30, "unit":
          // null, "x": 1} gives duration Optional.of(30) and an absent unit.
          switch (fieldName) {
            case "duration": {
              builder.duration = fieldValue.isNull() ? null :
                  mIntegerParser.parse(fieldValue);
              break;
            }
            case "unit": {
              builder.unit = fieldValue.isNull() ? null :
                  mStringParser.parse(fieldValue);
              break;
            }
          }
        } catch (JsonContractException e) {
          // Reported and swallowed, so only this field stays unset (or keeps a value from an
          // earlier duplicate key) and the loop goes on to the next key.
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Period so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      return builder.build();
    }

    @Nonnull
    private Period parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final Period.Builder builder = new Period.Builder();
      // Precondition: the caller has already moved the parser onto START_OBJECT. Tokens are then
      // read until isInsideObject rejects one, which ends the object.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      while(true) {
        final JsonToken t = parser.nextToken();
        if (!JsonValidator.isInsideObject(t)) {
          break;
        }
        // Only field names start a field; any other token is stepped over.
        if(t != JsonToken.FIELD_NAME) {
          continue;
        }
        final String fieldName = parser.getCurrentName();
        // Advances to the value so that the VALUE_NULL test and the sub-parser look at the value,
        // not at the name.
        parser.nextToken();
        JsonToken fieldValue = parser.getCurrentToken();
        try {
          switch (fieldName) {
            case "duration": {
              builder.duration = fieldValue == JsonToken.VALUE_NULL ? null :
                  mIntegerParser.parse(parser);
              break;
            }
            case "unit": {
              builder.unit = fieldValue == JsonToken.VALUE_NULL ? null :
                  mStringParser.parse(parser);
              break;
            }
            default: {
              // Skips an unknown key's whole value, so that nested keys inside it are not mistaken
              // for duration or unit.
              parser.skipChildren();
              break;
            }
          }
        } catch (JsonContractException e) {
            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Period so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      // Returns a Period even when both fields are missing or failed, with both Optionals absent.
      return builder.build();
    }
  }

}
