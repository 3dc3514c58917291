/*
 * Represents a retryable failure as an exception whose only data is the message it inherits, and
 * builds it from JSON. Parser has two entry points, one over a JsonNode tree and one over a
 * streaming JsonParser. Each opens a trace, calls the matching parseInternal and closes the trace
 * in a finally block. Both parseInternal paths fill a fresh Builder field by field and then call
 * build, so the Builder is the only route to an instance.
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

public class RetryableCSSException extends CSSException {
  /**
   * The class declares no fields of its own, so everything it holds is passed up from the builder.
   */
  protected RetryableCSSException(@Nonnull final RetryableCSSException.Builder builder) {
    super(builder);
  }

  public boolean equals(final Object other) {
    if (other == this) return true;
    if (!(other instanceof RetryableCSSException)) return false;
    RetryableCSSException o = (RetryableCSSException) other;
    // No fields are added here, so once the type check passes, equality is decided entirely by the
    // superclass.
    return super.equals(other);
  }

  public int hashCode() {
    // Feeds the superclass hash through a one-element varargs hash, which keeps it consistent with
    // equals; a superclass hash of 7 gives 31 + 7 = 38.
    return Objects.hashCode(super.hashCode());
  }

  @Nonnull
  public String toString() {
    // With no fields added, the helper renders only the simple class name and empty braces,
    // RetryableCSSException{}.
    return MoreObjects.toStringHelper(this)
      .toString();
  }

  public static class Builder extends CSSException.Builder {
    @Nonnull
    @Override
    public RetryableCSSException build() {
      return new RetryableCSSException(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<RetryableCSSException> {
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
    }

    @Nonnull
    @Override
    public RetryableCSSException parse(@Nonnull final JsonNode root)
        throws IOException, JsonContractException {
      ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
      Object trace = serviceTypes.beginTrace("RetryableCSSException:ParseTree");

      // The finally block ends the trace even when parsing throws, so each beginTrace is paired
      // with an endTrace.
      try {
        return parseInternal(root);
      } finally {
        serviceTypes.endTrace(trace);
      }
    }

    @Nonnull
    @Override
    public RetryableCSSException parse(@Nonnull final JsonParser jp)
        throws IOException, JsonParseException, JsonContractException {
      ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
      Object trace = serviceTypes.beginTrace("RetryableCSSException:Parse");

      try {
        return parseInternal(jp);
      } finally {
        serviceTypes.endTrace(trace);
      }
    }

    @Nonnull
    private RetryableCSSException parseInternal(@Nonnull final JsonNode root)
        throws IOException, JsonContractException {
      // Rejects a non-object root up front; after that only the field named message is read, and
      // any other field is ignored because the switch has no default.
      JsonParsingUtils.throwIfNotObject(root, "RetryableCSSException");

      RetryableCSSException.Builder builder = new RetryableCSSException.Builder();

      // Iterate through all of the fields in the object
      for (final Iterator<String> iter = root.fieldNames(); iter.hasNext(); ) {
        final String field = iter.next();
        final JsonNode node = root.get(field);
        try {
          switch (field) {
            case "message":
              // A JSON null stores null without calling the string parser; if message appears
              // twice, the later value wins.
              builder.message = !node.isNull()
                  ? mErrorMessageParser.parse(node)
                  : null;
              break;
          }
        } catch (final JsonContractException e) {
          // A contract failure on one field is reported and swallowed so the loop goes on, leaving
          // that builder field unchanged; IOException is not caught and ends the parse.
          ServiceTypesProxy.getInstance().exception(
              e,
              field
                  + " failed to parse when parsing RetryableCSSException so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      return builder.build();
    }

    @Nonnull
    private RetryableCSSException parseInternal(@Nonnull final JsonParser jp)
        throws IOException, JsonParseException, JsonContractException {

      RetryableCSSException.Builder builder = new RetryableCSSException.Builder();

      // The caller must leave the parser on the object's opening token; the loop then advances one
      // token at a time until the object closes.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

      while (JsonValidator.isInsideObject(jp.nextToken())) {
        if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
          String field = jp.getCurrentName();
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
                // Unknown fields are skipped whole, so with {"message":"x","code":{"a":1}} the
                // parser jumps past the nested object and yields message x.
                jp.skipChildren();
            }
          } catch (JsonContractException e) {
            ServiceTypesProxy.getInstance().exception(
                e,
                field
                    + " failed to parse when parsing RetryableCSSException so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
        }
      }
      return builder.build();
    }

    private final SimpleParsers.StringParser mErrorMessageParser
        = SimpleParsers.StringParser.INSTANCE;
  }
}
