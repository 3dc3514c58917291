/*
 * Defines a concrete retryable error model that is built through a Builder and read from JSON by
 * its nested Parser. The Parser has two public entry points: one takes an already-built JsonNode
 * tree and the other takes a streaming JsonParser. Each entry point opens a ServiceTypesProxy
 * trace, delegates to the matching parseInternal, and ends the trace in a finally block. Both
 * internal paths recognize only "message", skip every other field, and report a field that breaks
 * its contract to the proxy instead of aborting, so a partially filled object is still returned.
 */
package com.amazon.avtitleactionaggregationservice.model;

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

/**
 * Declares no fields of its own; all of its state comes through the inherited builder chain.
 */
public class RetryableServiceException extends TitleActionAggregationRetryableException {
  /**
   * Private, so instances come only from Builder.build().
   */
  private RetryableServiceException(RetryableServiceException.Builder builder) {
    super(builder);
    
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    
    // instanceof rejects null and unrelated types before the cast.
    if (!(other instanceof RetryableServiceException)) {
      return false;
    }
    
    final RetryableServiceException that = (RetryableServiceException) other;
    // Equality rests entirely on the superclass comparison, since this class adds no fields.
    return super.equals(other)
           && true;
  }

  @Override
  public int hashCode() {
    // Guava hashes the single value as a one-element array: a superclass hash of 5 gives 31*1+5 =
    // 36, so objects equal by super.equals still hash alike.
    return Objects.hashCode(super.hashCode()
                            );
  }

  @Override
  public String toString() {
    // No fields are added to the helper, so this renders as RetryableServiceException{}.
    return MoreObjects.toStringHelper(this)
              .toString();
  }

  /**
   * Adds only build(); the message field the parser sets is inherited.
   */
  public static class Builder extends TitleActionAggregationRetryableException.Builder {

    /**
     * Each call constructs a fresh instance from the builder's current values, so one builder can
     * yield several objects.
     */
    public RetryableServiceException build() {
      return new RetryableServiceException(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<RetryableServiceException> {
    /**
     * One shared string parser instance serves every field read by this Parser.
     */
    private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
    }

    /**
     * @param in the node to be parsed
     * @return {@link RetryableServiceException} that is parsed from the node
     * @throws IOException if there is an error parsing
     */
    @Override
    @Nonnull
    public RetryableServiceException parse(@Nonnull final JsonNode in) throws IOException, JsonContractException {
      final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
      // The ParseTree label separates tree parsing from the streaming Parse label in traces.
      final Object traceBundle = typesProxy.beginTrace("RetryableServiceException:ParseTree");
      try {
          return parseInternal(in);
      } finally {
          // Runs in finally so the trace is closed even when parsing throws.
          typesProxy.endTrace(traceBundle);
      }
    }

    /**
     * @param in the parser to be parsed
     * @return {@link RetryableServiceException} that is parsed from the stream
     * @throws IOException if there is an error parsing
     */
    @Override
    @Nonnull
    public RetryableServiceException parse(@Nonnull final JsonParser in) throws IOException, JsonParseException,
                                                                                JsonContractException {
      final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
      final Object traceBundle = typesProxy.beginTrace("RetryableServiceException:Parse");
      try {
          return parseInternal(in);
      } finally {
          // Closed in finally for the same reason as the tree path: a thrown parse error must not
          // leave the trace open.
          typesProxy.endTrace(traceBundle);
      }
    }
    
    @Nonnull
    private RetryableServiceException parseInternal(@Nonnull final JsonNode in) throws IOException, JsonContractException {
        // Rejects arrays and scalars up front, naming the type in the failure.
        JsonParsingUtils.throwIfNotObject(in, "RetryableServiceException");
        final RetryableServiceException.Builder builder = new RetryableServiceException.Builder();
        // Walks the object's field names in order; any name other than "message" falls to the
        // default branch and is ignored.
        final Iterator<String> iter = in.fieldNames();
        while (iter.hasNext()) {
          final String name = iter.next();
          final JsonNode node = in.get(name);

          try {
            switch (name) {
              
                case "message": {
                    // An explicit JSON null sets message to null instead of going through the
                    // string parser, which would fail on it.
                    builder.message = node.isNull() ? null : mStringParser.parse(node);
                    break;
                }
                default: {
                    //Unknown fields are skipped
                    break;
                }
            }
          } catch (final JsonContractException parseFailure) {
            // The failure is logged and the loop moves to the next field, so the result is built
            // without that value.
            ServiceTypesProxy.getInstance().exception(parseFailure,
              name + " failed to parse when parsing RetryableServiceException so we may drop this"
              + " from the response (if field was required). Will try to continue parsing.");
          }
        }
        
        return builder.build();
    }

    @Nonnull
    private RetryableServiceException parseInternal(@Nonnull final JsonParser in)throws IOException, JsonParseException,
              JsonContractException {
        final RetryableServiceException.Builder builder = new RetryableServiceException.Builder();
        // The stream must already sit on the object's opening START_OBJECT token when this is
        // called.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, in.getCurrentToken(), in);

        while (true) {
            // Each pass reads one token; the loop ends when JsonValidator.isInsideObject rejects
            // it, which the code treats as the end of the object.
            JsonToken current = in.nextToken();
            if (!JsonValidator.isInsideObject(current)) {
                // end of object
                return builder.build();
            }
            // Only field names start a field; any other token inside the object is passed over.
            if (current != JsonToken.FIELD_NAME) {
                continue;
            }

            final String name = in.getCurrentName();
            // Advances to the value so current holds its type, for example VALUE_NULL for
            // "message": null.
            current = in.nextToken();

            try {
                switch (name) {
                    case "message": {
                        // For {"message":"x","extra":[1,2]} this reads x, and the default branch
                        // then skips the whole array.
                        builder.message = current == JsonToken.VALUE_NULL ? null : mStringParser.parse(in);
                        break;
                    }
                    default: {
                        //Skip unknown fields
                        in.skipChildren();
                        break;
                    }
                }
            } catch (final JsonContractException parseFailure) {
                // Skipping before logging keeps the stream aligned when the failed value was an
                // object or array.
                in.skipChildren();
                ServiceTypesProxy.getInstance().exception(parseFailure,
                        name + " failed to parse when parsing RetryableServiceException so we may drop this"
                      + " from the response (if field was required). Will try to continue parsing.");
            }
        }
    }
  }
}
