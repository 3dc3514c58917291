/*
 * Carries an optional display width and height as Guava Optional integers, built from JSON by the
 * nested Parser. Either parse entry point opens a ServiceTypesProxy trace, delegates to a
 * parseInternal that reads the object key by key into a mutable Builder, and closes the trace in
 * finally. A null, missing or rejected dimension ends up as Optional.absent(). Contract errors on
 * one key are reported and parsing goes on with the rest.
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

public class DisplayProperties {

  /**
   * This class is immutable. Use the {@link DisplayProperties.Builder} to construct it.
   *
   */
  private DisplayProperties(@Nonnull final DisplayProperties.Builder builder) {
    // A null Integer from the Builder becomes absent, so {"displayWidth":1280} yields width
    // Optional.of(1280) and height absent.
    displayWidth = Optional.fromNullable(builder.displayWidth);
    displayHeight = Optional.fromNullable(builder.displayHeight);
  }

  @Nonnull
  public final Optional<Integer> displayWidth;

  @Nonnull
  public final Optional<Integer> displayHeight;

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) { return true; }

    if (!(obj instanceof DisplayProperties)) { return false; }

    final DisplayProperties other = (DisplayProperties)obj;
    // Both dimensions must match, including presence: width absent is not equal to width
    // Optional.of(0).
    return Objects.equal(this.displayWidth, other.displayWidth)
      && Objects.equal(this.displayHeight, other.displayHeight);
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, in the same order, so equal objects hash alike.
    return Objects.hashCode(displayWidth
      , displayHeight);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("displayWidth", displayWidth)
      .add("displayHeight", displayHeight)
      .toString();
  }

  public static class Parser extends JacksonJsonParserBase<DisplayProperties> {
    /**
     * The one IntegerParser singleton is used for both fields on both input paths.
     */
    private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
    }

	/**
	 * Parser for DisplayProperties that take a JsonNode as input
	 */
    @Override
    @Nonnull
    public DisplayProperties parse(@Nonnull final JsonNode node)
          throws IOException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object token = proxy.beginTrace("DisplayProperties:ParseTree");
      try {
        // Any exception from parseInternal still passes through finally, so the trace is ended
        // before it propagates.
        return parseInternal(node);
      } finally {
        proxy.endTrace(token);
      }
    }

	/**
	 * Parser for DisplayProperties that take a Json stream as input
	 */
    @Override
    @Nonnull
    public DisplayProperties parse(@Nonnull final JsonParser parser)
          throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object token = proxy.beginTrace("DisplayProperties:Parse");
      try {
        // Traced as "DisplayProperties:Parse" to distinguish streamed input from tree input.
        return parseInternal(parser);
      } finally {
        proxy.endTrace(token);
      }
    }

    @Nonnull
    private DisplayProperties parseInternal(@Nonnull final JsonNode displayProperties)
          throws IOException, JsonContractException {
      // Rejects anything other than a JSON object before fields are read.
      JsonParsingUtils.throwIfNotObject(displayProperties, "DisplayProperties");
      final DisplayProperties.Builder builder = new DisplayProperties.Builder();

      // Only displayWidth and displayHeight are recognized; any other key falls through the
      // default branch untouched.
      for(final Iterator<String> iter = displayProperties.fieldNames(); iter.hasNext();) {
          final String fieldName = iter.next();
          final JsonNode fieldValue = displayProperties.get(fieldName);
          try {
              switch (fieldName) {
                case "displayWidth":
                    final Integer displayWidth;
                    // A JSON null is a valid way to leave the dimension unset and is not reported.
                    if (fieldValue.isNull()) {
                        displayWidth = null;
                    }  else {
                        // A value the IntegerParser rejects throws JsonContractException, which
                        // skips the assignment below and leaves the width null.
                        displayWidth = mIntegerParser.parse(fieldValue);
                    }
                    builder.displayWidth = displayWidth;
                  break;
                case "displayHeight":
                    final Integer displayHeight;
                    if (fieldValue.isNull()) {
                        displayHeight = null;
                    }  else {
                        displayHeight = mIntegerParser.parse(fieldValue);
                    }
                    builder.displayHeight = displayHeight;
                  break;
                default:
                   break;
              }
          } catch(JsonContractException e) {
              // Reports the failing key through ServiceTypesProxy and moves on, so one malformed
              // dimension does not discard the other.
              ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DisplayProperties so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
      }
      return builder.build();
    }

    @Nonnull
    private DisplayProperties parseInternal(@Nonnull final JsonParser parser)
          throws IOException, JsonParseException, JsonContractException {
      final DisplayProperties.Builder builder = new DisplayProperties.Builder();

      // The stream must already sit on START_OBJECT when this is called; checkEqual enforces it
      // before any reading.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      // Advances one token per pass and exits once isInsideObject rejects the token; tokens other
      // than FIELD_NAME are passed over.
      while (JsonValidator.isInsideObject(parser.nextToken())) {
        final JsonToken currentToken = parser.getCurrentToken();
        if (currentToken == JsonToken.FIELD_NAME) {
            final String fieldName = parser.getCurrentName();
            // Moves onto the value so the null test and mIntegerParser operate on it, not on the
            // key.
            parser.nextToken();
            final JsonToken valueToken = parser.getCurrentToken();
            try {
                switch (fieldName) {
                    case "displayWidth":
                        final Integer displayWidth;
                        if (valueToken == JsonToken.VALUE_NULL) {
                            displayWidth = null;
                        } else {
                            displayWidth = mIntegerParser.parse(parser);
                        }
                        // If displayWidth is repeated, the last successfully parsed occurrence is
                        // the one kept.
                        builder.displayWidth = displayWidth;
                        break;
                    case "displayHeight":
                        final Integer displayHeight;
                        if (valueToken == JsonToken.VALUE_NULL) {
                            displayHeight = null;
                        } else {
                            displayHeight = mIntegerParser.parse(parser);
                        }
                        builder.displayHeight = displayHeight;
                        break;
                    default:
                       // Consumes a whole nested object or array under an unknown key; for a
                       // scalar it does nothing, since nextToken already moved onto it.
                       parser.skipChildren();
                }
            } catch(JsonContractException e) {
                ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DisplayProperties so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
        }
      }
      return builder.build();
    }
  }

  public static class Builder {
      /**
       * Boxed Integer fields default to null, which build maps to absent; a set value is wrapped
       * as-is at build time.
       */
      public Integer displayWidth;
      public Integer displayHeight;

      public DisplayProperties build() {
          return new DisplayProperties(this);
      }
  }
}
