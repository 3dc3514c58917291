/*
 * Holds two boolean capability flags read from a JSON object, with value equality, hashing and a
 * string form over them. The nested Parser takes either a JsonNode tree or a streaming JsonParser.
 * Both public parse methods wrap the matching parseInternal in a ServiceTypesProxy trace, fill a
 * Builder one field at a time, then call build. A field that breaks the contract is reported and
 * skipped rather than failing the whole object, so that flag keeps the Builder's default of false.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class DaiSettings {

  /**
   * This class is immutable. Use the {@link DaiSettings.Builder} to construct it.
   *
   */
  private DaiSettings(@Nonnull final DaiSettings.Builder builder) {
    // Both flags are copied as primitives, so changing or reusing the Builder after build cannot
    // alter an instance that already exists.
    supportsTrickplay = builder.supportsTrickplay;
    supportsDai = builder.supportsDai;
  }

  public final boolean supportsTrickplay;

  public final boolean supportsDai;

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) { return true; }

    if (!(obj instanceof DaiSettings)) { return false; }

    final DaiSettings other = (DaiSettings)obj;
    // Objects.equal compares the autoboxed booleans, so two instances are equal exactly when both
    // flags match: (true, false) equals only another (true, false).
    return Objects.equal(this.supportsTrickplay, other.supportsTrickplay)
      && Objects.equal(this.supportsDai, other.supportsDai);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, which keeps the two methods consistent.
    return Objects.hashCode(supportsTrickplay
      , supportsDai);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("supportsTrickplay", supportsTrickplay)
      .add("supportsDai", supportsDai)
      .toString();
  }

  /**
   * Both entry points produce the same DaiSettings for the same JSON object; they differ only in
   * input form and trace label.
   */
  public static class Parser extends JacksonJsonParserBase<DaiSettings> {
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
    }

	/**
	 * Parser for DaiSettings that take a JsonNode as input
	 */
    @Override
    @Nonnull
    public DaiSettings parse(@Nonnull final JsonNode node)
          throws IOException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // endTrace sits in finally, so the trace opened here is closed with its own token even when
      // parseInternal throws.
      final Object token = proxy.beginTrace("DaiSettings:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        proxy.endTrace(token);
      }
    }

	/**
	 * Parser for DaiSettings that take a Json stream as input
	 */
    @Override
    @Nonnull
    public DaiSettings parse(@Nonnull final JsonParser parser)
          throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object token = proxy.beginTrace("DaiSettings:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(token);
      }
    }

    @Nonnull
    private DaiSettings parseInternal(@Nonnull final JsonNode daiSettings)
          throws IOException, JsonContractException {
      JsonParsingUtils.throwIfNotObject(daiSettings, "DaiSettings");
      // A fresh Builder has both flags false, which is what any absent, null or rejected field
      // ends up as.
      final DaiSettings.Builder builder = new DaiSettings.Builder();

      // Fields are visited in the node's order, and names other than the two known ones fall to
      // the default branch and are ignored. For example, {"supportsDai":true,"extra":1} gives
      // supportsTrickplay=false, supportsDai=true.
      for(final Iterator<String> iter = daiSettings.fieldNames(); iter.hasNext();) {
          final String fieldName = iter.next();
          final JsonNode fieldValue = daiSettings.get(fieldName);
          try {
              switch (fieldName) {
                case "supportsTrickplay":
                  // A JSON null cannot be stored in a primitive, so it becomes a
                  // JsonContractException that the catch below reports, leaving the flag false.
                  if (fieldValue.isNull()) {
                      throw new JsonContractException("primitive field supportsTrickplay can't be null");
                  }  else {
                      builder.supportsTrickplay = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                  }
                  break;
                case "supportsDai":
                  if (fieldValue.isNull()) {
                      throw new JsonContractException("primitive field supportsDai can't be null");
                  }  else {
                      builder.supportsDai = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                  }
                  break;
                default:
                   break;
              }
          } catch(JsonContractException e) {
              // Only JsonContractException is handled per field; an IOException still escapes and
              // ends the whole parse.
              ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DaiSettings so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
      }
      return builder.build();
    }

    @Nonnull
    private DaiSettings parseInternal(@Nonnull final JsonParser parser)
          throws IOException, JsonParseException, JsonContractException {
      final DaiSettings.Builder builder = new DaiSettings.Builder();

      // Precondition: the caller must already have moved the parser onto the object's START_OBJECT
      // token, and checkEqual verifies this before any field is consumed.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      // Each pass reads one token and stops once isInsideObject rejects it; only FIELD_NAME tokens
      // are acted on.
      while (JsonValidator.isInsideObject(parser.nextToken())) {
        final JsonToken currentToken = parser.getCurrentToken();
        if (currentToken == JsonToken.FIELD_NAME) {
            final String fieldName = parser.getCurrentName();
            // Steps from the name onto its value, so valueToken and the boolean parser both see
            // the value.
            parser.nextToken();
            final JsonToken valueToken = parser.getCurrentToken();
            try {
                switch (fieldName) {
                    case "supportsTrickplay":
                        if (valueToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field supportsTrickplay can't be null");
                        } else {
                            builder.supportsTrickplay = SimpleParsers.parsePrimitiveBoolean(parser);
                        }
                        break;
                    case "supportsDai":
                        if (valueToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field supportsDai can't be null");
                        } else {
                            // A repeated key is assigned again, so in
                            // {"supportsDai":true,"supportsDai":false} the later false wins.
                            builder.supportsDai = SimpleParsers.parsePrimitiveBoolean(parser);
                        }
                        break;
                    default:
                       // skipChildren jumps over a nested object or array to its matching end and
                       // does nothing for a scalar, so the next pass lands on the following field
                       // name.
                       parser.skipChildren();
                }
            } catch(JsonContractException e) {
                ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DaiSettings so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
        }
      }
      return builder.build();
    }
  }

  public static class Builder {
      /**
       * Public fields default to false, and build can be called any number of times, each call
       * giving a separate instance.
       */
      public boolean supportsTrickplay;
      public boolean supportsDai;

      public DaiSettings build() {
          return new DaiSettings(this);
      }
  }
}
