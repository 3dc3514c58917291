/*
 * Represents a client TTL too small for a decoration as a DecorationException subtype, and reads
 * it from JSON trees or token streams. Both parse entry points open a trace, call the matching
 * parseInternal and close the trace in finally. parseInternal fills a new Builder from the
 * "message" field alone. Per-field JsonContractExceptions are reported and parsing continues. The
 * constructor is private, so Builder.build() is the only way to create an instance.
 */
package com.amazon.atv.titledecoration;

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
 * Exception for when a given client TTL is too small for the decoration
 */
public class ClientTTLTooSmallException extends DecorationException {
  /**
   * Private, so only the nested Builder can construct; the class adds no state of its own beyond
   * what DecorationException takes from the builder.
   */
  private ClientTTLTooSmallException(@Nonnull final Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    // Checked after the identity test; matching instances are then compared only by
    // DecorationException.equals.
    if (!(obj instanceof ClientTTLTooSmallException)) {
      return false;
    }

    final ClientTTLTooSmallException other = (ClientTTLTooSmallException) obj;
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    // Derives the hash from the superclass hash, keeping it consistent with equals, which also
    // defers to the superclass.
    return Objects.hashCode(super.hashCode());
  }

  @Override
  @Nonnull
  public String toString() {
    // Adds no fields, so the output is just ClientTTLTooSmallException{} whatever the message.
    return MoreObjects.toStringHelper(this)
            .toString();
  }

  /**
   * Builder for ClientTTLTooSmallException
   */
  public static class Builder extends DecorationException.Builder {
    @Nonnull
    @Override
    public ClientTTLTooSmallException build() {
      // Each call creates a new instance from the builder's current values.
      return new ClientTTLTooSmallException(this);
    }
  }

  /**
   * Parser for ClientTTLTooSmallException
   */
  public static class Parser extends JacksonJsonParserBase<ClientTTLTooSmallException> {
    /**
     * Singleton string parser shared by the tree and streaming paths for the message value.
     */
    private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
    }

    @Override
    @Nonnull
    public ClientTTLTooSmallException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      final ServiceTypesProxy stats = ServiceTypesProxy.getInstance();
      // endTrace runs in finally, so a trace opened here is closed even if parseInternal throws.
      final Object token = stats.beginTrace("ClientTTLTooSmallException:ParseTree");

      try {
        return parseInternal(node);
      } finally {
        stats.endTrace(token);
      }
    }

    @Override
    @Nonnull
    public ClientTTLTooSmallException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy stats = ServiceTypesProxy.getInstance();
      // Distinct trace name from the tree path, whose trace is named ParseTree.
      final Object token = stats.beginTrace("ClientTTLTooSmallException:Parse");

      try {
        return parseInternal(parser);
      } finally {
        stats.endTrace(token);
      }
    }

    @Nonnull
    private ClientTTLTooSmallException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      // Non-object input, e.g. a JSON array, is rejected here before any field is read.
      JsonParsingUtils.throwIfNotObject(node, "ClientTTLTooSmallException");

      final Builder builder = new Builder();
      final Iterator<String> iterator = node.fieldNames();
      while (iterator.hasNext()) {
        final String fieldName = iterator.next();
        final JsonNode fieldNode = node.get(fieldName);

        try {
          // The switch has no default case, so unknown names in the tree are ignored with no extra
          // work.
          switch (fieldName) {
            case "message":
              // JSON null maps straight to a null message; any other value goes through the string
              // parser, which may throw JsonContractException.
              builder.message = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
              break;
            }
        } catch (JsonContractException e) {
          // Reports the bad field and moves on to the next name, so one unreadable field does not
          // fail the whole object.
          final ServiceTypesProxy stats = ServiceTypesProxy.getInstance();
          stats.exception(e, fieldName + " failed to parse when parsing " +
                                            "ClientTTLTooSmallException so we may drop this " +
                                            "from the response (if field was required). Will try " +
                                            "to continue parsing.");
        }
      }

      return builder.build();
    }

    @Nonnull
    private ClientTTLTooSmallException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final Builder builder = new Builder();
      // Precondition: the current token must be START_OBJECT, so a caller must already have
      // advanced the parser onto the object.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      JsonToken token;
      while (JsonValidator.isInsideObject(token = parser.nextToken())) {
        // Only field-name tokens start a field; any other token inside the object is passed over.
        if (token != JsonToken.FIELD_NAME) continue;
        final String fieldName = parser.getCurrentName();
        // Steps onto the value so both the null check and the string parser see the value token,
        // not the name.
        parser.nextToken();
        final JsonToken fieldToken = parser.getCurrentToken();

        try {
          switch (fieldName) {
            case "message":
              builder.message = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
              break;
            default:
              // skipChildren consumes a whole nested object or array, e.g. {"extra":{"a":1}}, so
              // the loop resumes at the next field; a scalar needs no skipping.
              parser.skipChildren();
          }
        } catch (JsonContractException e) {
          final ServiceTypesProxy stats = ServiceTypesProxy.getInstance();
          stats.exception(e, fieldName + " failed to parse when parsing " +
                                            "ClientTTLTooSmallException so we may drop this " +
                                            "from the response (if field was required). Will try " +
                                            "to continue parsing.");
        }
      }
      // Returned even when no message field was present, e.g. for {}, with whatever message the
      // builder defaults to.
      return builder.build();
    }
  }
}
