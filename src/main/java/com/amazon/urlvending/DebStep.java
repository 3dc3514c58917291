/*
 * Models one named step with an optional result and extra metadata, all held as Guava Optional
 * strings. The nested Parser fills a Builder from a JsonNode tree or a streaming JsonParser, with
 * each public parse wrapped in a ServiceTypesProxy trace. Here a JSON null is a legal value: it
 * maps to a null Builder field and then to Optional.absent(), the same as an absent key. Per-field
 * contract failures are reported and skipped, so a bad field yields absent instead of failing the
 * whole step.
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

public class DebStep {

  /**
   * This class is immutable. Use the {@link DebStep.Builder} to construct it.
   *
   */
  private DebStep(@Nonnull final DebStep.Builder builder) {
    // fromNullable turns a null Builder field into Optional.absent(), so the three public fields
    // are never null themselves.
    name = Optional.fromNullable(builder.name);
    result = Optional.fromNullable(builder.result);
    additionalMetadata = Optional.fromNullable(builder.additionalMetadata);
  }

  @Nonnull
  public final Optional<String> name;

  @Nonnull
  public final Optional<String> result;

  @Nonnull
  public final Optional<String> additionalMetadata;

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) { return true; }

    if (!(obj instanceof DebStep)) { return false; }

    final DebStep other = (DebStep)obj;
    // Optional equality compares the wrapped values: absent equals absent, and Optional.of("a")
    // equals Optional.of("a").
    return Objects.equal(this.name, other.name)
      && Objects.equal(this.result, other.result)
      && Objects.equal(this.additionalMetadata, other.additionalMetadata);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name
      , result
      , additionalMetadata);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("name", name)
      .add("result", result)
      .add("additionalMetadata", additionalMetadata)
      .toString();
  }

  public static class Parser extends JacksonJsonParserBase<DebStep> {
    /**
     * The shared StringParser singleton serves both the tree and the stream path.
     */
    private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
    }

	/**
	 * Parser for DebStep that take a JsonNode as input
	 */
    @Override
    @Nonnull
    public DebStep parse(@Nonnull final JsonNode node)
          throws IOException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object token = proxy.beginTrace("DebStep:ParseTree");
      try {
        // Trace label "DebStep:ParseTree" separates this tree path from the stream path's
        // "DebStep:Parse"; finally closes it on any exit.
        return parseInternal(node);
      } finally {
        proxy.endTrace(token);
      }
    }

	/**
	 * Parser for DebStep that take a Json stream as input
	 */
    @Override
    @Nonnull
    public DebStep parse(@Nonnull final JsonParser parser)
          throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object token = proxy.beginTrace("DebStep:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(token);
      }
    }

    @Nonnull
    private DebStep parseInternal(@Nonnull final JsonNode debStep)
          throws IOException, JsonContractException {
      // The input must be a JSON object; this check runs before a Builder exists, so non-object
      // input never produces a DebStep.
      JsonParsingUtils.throwIfNotObject(debStep, "DebStep");
      final DebStep.Builder builder = new DebStep.Builder();

      // Trace of {"name":"probe","result":null,"x":5} through this loop: name becomes "probe",
      // result stays null, and "x" is ignored. build then gives name=Optional.of("probe") with
      // result and additionalMetadata absent.
      for(final Iterator<String> iter = debStep.fieldNames(); iter.hasNext();) {
          final String fieldName = iter.next();
          final JsonNode fieldValue = debStep.get(fieldName);
          try {
              switch (fieldName) {
                case "name":
                    final String name;
                    // Unlike a primitive field, null is accepted here and is not reported as a
                    // failure.
                    if (fieldValue.isNull()) {
                        name = null;
                    }  else {
                        // If the string parser rejects the value with a JsonContractException, the
                        // assignment below is skipped and name stays null, so it ends up absent.
                        name = mStringParser.parse(fieldValue);
                    }
                    builder.name = name;
                  break;
                case "result":
                    final String result;
                    if (fieldValue.isNull()) {
                        result = null;
                    }  else {
                        result = mStringParser.parse(fieldValue);
                    }
                    builder.result = result;
                  break;
                case "additionalMetadata":
                    final String additionalMetadata;
                    if (fieldValue.isNull()) {
                        additionalMetadata = null;
                    }  else {
                        additionalMetadata = mStringParser.parse(fieldValue);
                    }
                    builder.additionalMetadata = additionalMetadata;
                  break;
                default:
                   break;
              }
          } catch(JsonContractException e) {
              // The field name goes into the report so the failing key can be identified; the loop
              // then carries on with the next key.
              ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DebStep so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
      }
      return builder.build();
    }

    @Nonnull
    private DebStep parseInternal(@Nonnull final JsonParser parser)
          throws IOException, JsonParseException, JsonContractException {
      final DebStep.Builder builder = new DebStep.Builder();

      // Callers must hand over a parser already positioned on START_OBJECT; checkEqual verifies
      // this first.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      while (JsonValidator.isInsideObject(parser.nextToken())) {
        final JsonToken currentToken = parser.getCurrentToken();
        if (currentToken == JsonToken.FIELD_NAME) {
            final String fieldName = parser.getCurrentName();
            // Advances from the field name to its value, so the null check and mStringParser read
            // the value token.
            parser.nextToken();
            final JsonToken valueToken = parser.getCurrentToken();
            try {
                switch (fieldName) {
                    case "name":
                        final String name;
                        if (valueToken == JsonToken.VALUE_NULL) {
                            name = null;
                        } else {
                            name = mStringParser.parse(parser);
                        }
                        // With a repeated key, each occurrence overwrites the previous one. A
                        // later occurrence that fails to parse leaves the earlier value in place,
                        // because this assignment is skipped.
                        builder.name = name;
                        break;
                    case "result":
                        final String result;
                        if (valueToken == JsonToken.VALUE_NULL) {
                            result = null;
                        } else {
                            result = mStringParser.parse(parser);
                        }
                        builder.result = result;
                        break;
                    case "additionalMetadata":
                        final String additionalMetadata;
                        if (valueToken == JsonToken.VALUE_NULL) {
                            additionalMetadata = null;
                        } else {
                            additionalMetadata = mStringParser.parse(parser);
                        }
                        builder.additionalMetadata = additionalMetadata;
                        break;
                    default:
                       // Unknown keys are skipped whole, including any nested object or array, so
                       // the loop stays aligned on field names.
                       parser.skipChildren();
                }
            } catch(JsonContractException e) {
                ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DebStep so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
        }
      }
      return builder.build();
    }
  }

  public static class Builder {
      /**
       * Null by default; build wraps whatever is set at that moment, and later changes to the
       * Builder do not reach an instance already built.
       */
      public String name;
      public String result;
      public String additionalMetadata;

      public DebStep build() {
          return new DebStep(this);
      }
  }
}
