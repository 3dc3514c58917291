/*
 * Models a standalone service error carrying an optional message, with equality, hashing and a
 * string form based on that one field. Callers fill the public Builder field and call build, which
 * wraps a null message as Optional.absent(). The nested Parser reads the type either from a
 * JsonNode tree or from a streaming JsonParser; both public parse methods wrap their work in a
 * ServiceTypesProxy trace. Only "message" is read, other fields are skipped, and a field that
 * breaks its contract is reported to the proxy while parsing continues.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ServiceException {
  /**
   * Never null itself: absent when the JSON had no message or an explicit null.
   */
  public final Optional<String> message;

  private ServiceException(Builder builder) {
    // fromNullable maps a null builder value to Optional.absent().
    message = Optional.fromNullable(builder.message);
    
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    
    // instanceof also rejects null before the cast.
    if (!(other instanceof ServiceException)) {
      return false;
    }
    
    final ServiceException that = (ServiceException) other;
    // Compares the Optionals, so two absent messages are equal.
    return Objects.equal(message, that.message)
           && true;
  }

  @Override
  public int hashCode() {
    // Hashes only message, matching equals, so equal objects hash alike.
    return Objects.hashCode(message
                            );
  }

  @Override
  public String toString() {
    // Renders for example ServiceException{message=Optional.of(x)} or
    // ServiceException{message=Optional.absent()}.
    return MoreObjects.toStringHelper(this)
              .add("message", message)
              .toString();
  }

  public static class Builder {
    /**
     * Public and mutable; null here becomes absent once built.
     */
    public String message;


    /**
     * Each call makes a new immutable instance, so later changes to the builder do not affect
     * objects already built.
     */
    public ServiceException build() {
      return new ServiceException(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<ServiceException> {
    /**
     * A single shared string parser is used for the message field on both parsing paths.
     */
    private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
    }

    /**
     * @param in the node to be parsed
     * @return {@link ServiceException} that is parsed from the node
     * @throws IOException if there is an error parsing
     */
    @Override
    @Nonnull
    public ServiceException parse(@Nonnull final JsonNode in) throws IOException, JsonContractException {
      final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
      final Object traceBundle = typesProxy.beginTrace("ServiceException:ParseTree");
      try {
          return parseInternal(in);
      } finally {
          // Ended in finally so a parse failure still closes the trace.
          typesProxy.endTrace(traceBundle);
      }
    }

    /**
     * @param in the parser to be parsed
     * @return {@link ServiceException} that is parsed from the stream
     * @throws IOException if there is an error parsing
     */
    @Override
    @Nonnull
    public ServiceException parse(@Nonnull final JsonParser in) throws IOException, JsonParseException,
                                                                                JsonContractException {
      final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
      final Object traceBundle = typesProxy.beginTrace("ServiceException:Parse");
      try {
          return parseInternal(in);
      } finally {
          // Same finally pattern as the tree path, under the streaming Parse label.
          typesProxy.endTrace(traceBundle);
      }
    }
    
    @Nonnull
    private ServiceException parseInternal(@Nonnull final JsonNode in) throws IOException, JsonContractException {
        // Rejects any node that is not a JSON object before reading fields.
        JsonParsingUtils.throwIfNotObject(in, "ServiceException");
        final ServiceException.Builder builder = new ServiceException.Builder();
        final Iterator<String> iter = in.fieldNames();
        while (iter.hasNext()) {
          final String name = iter.next();
          final JsonNode node = in.get(name);

          try {
            switch (name) {
              
                case "message": {
                    // A JSON null clears message instead of being passed to the string parser.
                    builder.message = node.isNull() ? null : mStringParser.parse(node);
                    break;
                }
                default: {
                    //Unknown fields are skipped
                    break;
                }
            }
          } catch (final JsonContractException parseFailure) {
            // The bad field is logged and skipped; the remaining fields are still read and an
            // object is still returned.
            ServiceTypesProxy.getInstance().exception(parseFailure,
              name + " failed to parse when parsing ServiceException so we may drop this"
              + " from the response (if field was required). Will try to continue parsing.");
          }
        }
        
        return builder.build();
    }

    @Nonnull
    private ServiceException parseInternal(@Nonnull final JsonParser in)throws IOException, JsonParseException,
              JsonContractException {
        final ServiceException.Builder builder = new ServiceException.Builder();
        // The caller must have advanced the stream to START_OBJECT before calling.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, in.getCurrentToken(), in);

        while (true) {
            // The loop exits, returning the built object, once JsonValidator.isInsideObject
            // rejects the token just read.
            JsonToken current = in.nextToken();
            if (!JsonValidator.isInsideObject(current)) {
                // end of object
                return builder.build();
            }
            if (current != JsonToken.FIELD_NAME) {
                continue;
            }

            final String name = in.getCurrentName();
            // Moves onto the value token so a null value can be detected before parsing.
            current = in.nextToken();

            try {
                switch (name) {
                    case "message": {
                        // For {"message":null} current is VALUE_NULL, so message stays null and
                        // ends up absent.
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
                // Realigns the stream past a failed nested value before logging and continuing.
                in.skipChildren();
                ServiceTypesProxy.getInstance().exception(parseFailure,
                        name + " failed to parse when parsing ServiceException so we may drop this"
                      + " from the response (if field was required). Will try to continue parsing.");
            }
        }
    }
  }
}
