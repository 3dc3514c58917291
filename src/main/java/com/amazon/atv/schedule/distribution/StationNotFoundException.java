/*
 * Represents the "station not found" case as a non-retryable exception that carries only its
 * inherited message, and turns JSON into it. Parser accepts either a JsonNode tree or a streaming
 * JsonParser. Each public parse opens a trace, calls the matching parseInternal and ends the trace
 * in a finally block. Both parsing paths fill a new Builder and finish with build, which is the
 * only way to obtain an instance.
 */
package com.amazon.atv.schedule.distribution;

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

public class StationNotFoundException extends NonRetryableCSSException {
  /**
   * Private, so only the nested Builder can create an instance; the builder's state is handed to
   * the superclass.
   */
  private StationNotFoundException(@Nonnull final StationNotFoundException.Builder builder) {
    super(builder);
  }

  public boolean equals(final Object other) {
    if (other == this) return true;
    if (!(other instanceof StationNotFoundException)) return false;
    StationNotFoundException o = (StationNotFoundException) other;
    // Adds no fields, so after the type check the superclass comparison is the whole answer.
    return super.equals(other);
  }

  public int hashCode() {
    // Wraps the superclass hash in a one-element hash so that equal objects still hash alike; a
    // superclass hash of 0 gives 31.
    return Objects.hashCode(super.hashCode());
  }

  @Nonnull
  public String toString() {
    // Renders only StationNotFoundException{} because no fields are registered with the helper.
    return MoreObjects.toStringHelper(this)
      .toString();
  }

  public static class Builder extends NonRetryableCSSException.Builder {
    @Nonnull
    @Override
    public StationNotFoundException build() {
      return new StationNotFoundException(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<StationNotFoundException> {
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
    }

    @Nonnull
    @Override
    public StationNotFoundException parse(@Nonnull final JsonNode root)
        throws IOException, JsonContractException {
      ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
      Object trace = serviceTypes.beginTrace("StationNotFoundException:ParseTree");

      try {
        // Ending the trace in finally keeps trace begin and end paired when parseInternal throws.
        return parseInternal(root);
      } finally {
        serviceTypes.endTrace(trace);
      }
    }

    @Nonnull
    @Override
    public StationNotFoundException parse(@Nonnull final JsonParser jp)
        throws IOException, JsonParseException, JsonContractException {
      ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
      Object trace = serviceTypes.beginTrace("StationNotFoundException:Parse");

      try {
        return parseInternal(jp);
      } finally {
        serviceTypes.endTrace(trace);
      }
    }

    @Nonnull
    private StationNotFoundException parseInternal(@Nonnull final JsonNode root)
        throws IOException, JsonContractException {
      // A root that is not a JSON object is rejected before any builder is made.
      JsonParsingUtils.throwIfNotObject(root, "StationNotFoundException");

      StationNotFoundException.Builder builder = new StationNotFoundException.Builder();

      // Iterate through all of the fields in the object
      for (final Iterator<String> iter = root.fieldNames(); iter.hasNext(); ) {
        final String field = iter.next();
        final JsonNode node = root.get(field);
        try {
          // Only message is recognised; other field names fall through the switch untouched, which
          // is enough in tree mode because nothing needs to be consumed.
          switch (field) {
            case "message":
              // JSON null becomes an explicit null; a repeated message field overwrites the
              // earlier one.
              builder.message = !node.isNull()
                  ? mErrorMessageParser.parse(node)
                  : null;
              break;
          }
        } catch (final JsonContractException e) {
          // The failure is reported with the field name and parsing continues, so a bad message
          // leaves the builder's message as it was.
          ServiceTypesProxy.getInstance().exception(
              e,
              field
                  + " failed to parse when parsing StationNotFoundException so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      return builder.build();
    }

    @Nonnull
    private StationNotFoundException parseInternal(@Nonnull final JsonParser jp)
        throws IOException, JsonParseException, JsonContractException {

      StationNotFoundException.Builder builder = new StationNotFoundException.Builder();

      // Requires the parser to already sit on the object's opening token, so the caller must
      // position it before calling parse.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

      while (JsonValidator.isInsideObject(jp.nextToken())) {
        if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
          String field = jp.getCurrentName();
          // Steps from the field name to its value token, which is what the null check and the
          // string parser look at.
          jp.nextToken();
          JsonToken token = jp.getCurrentToken();
          try {
            switch (field) {
              case "message":
                builder.message = token != JsonToken.VALUE_NULL
                    ? mErrorMessageParser.parse(jp)
                    : null;
                break;
              default:
                // Skips an unknown value together with any nested children, so the next token read
                // is the following field name or the object's end.
                jp.skipChildren();
            }
          } catch (JsonContractException e) {
            ServiceTypesProxy.getInstance().exception(
                e,
                field
                    + " failed to parse when parsing StationNotFoundException so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
        }
      }
      return builder.build();
    }

    /**
     * One shared string parser instance handles the message value on both paths.
     */
    private final SimpleParsers.StringParser mErrorMessageParser
        = SimpleParsers.StringParser.INSTANCE;
  }
}
