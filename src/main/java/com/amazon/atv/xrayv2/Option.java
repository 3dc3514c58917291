/*
 * Models a heading and text pair plus a flag saying whether the text is to be read as HTML, and
 * builds it from JSON. The Parser fills an Option.Builder either from a JsonNode tree or from a
 * streaming JsonParser. It logs and moves past any field that breaks its contract, checks heading
 * and text after the last field, then calls build(), whose constructor refuses a null heading or
 * text. Both public parse methods close their trace in finally.
 */
package com.amazon.atv.xrayv2;

import static com.amazon.avod.util.json.JsonValidator.isInsideObject;
import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/** This class represents a "heading:text" pair */
public class Option {
  public final String heading;
  public final String text;
  /**
   * Defaults to false when the JSON omits the field or gives null, since the builder field is a
   * primitive boolean.
   */
  public final boolean parseTextAsHtml;

  /**
   * heading and text are required: Preconditions.checkNotNull throws NullPointerException naming
   * the field if either is null. The flag needs no check.
   */
  private Option(final Option.Builder builder) {
    this.heading = Preconditions.checkNotNull(builder.heading, "Unexpected null field: heading");
    this.text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
    this.parseTextAsHtml = builder.parseTextAsHtml;

  }

  @Override
  public boolean equals(final Object obj) {
    if(obj == this) {
      return true;
    }
    if(!(obj instanceof Option)) {
      return false;
    }
    final Option other = (Option)obj;
    // Objects.equal boxes the booleans and compares them by value.
    return Objects.equal(this.heading, other.heading)
      && Objects.equal(this.text, other.text)
      && Objects.equal(this.parseTextAsHtml, other.parseTextAsHtml);

  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, which keeps the two consistent.
    return Objects.hashCode(this.heading, this.text, this.parseTextAsHtml);

  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("heading", this.heading)
      .add("text", this.text)
      .add("parseTextAsHtml", this.parseTextAsHtml).toString();

  }

  /**
   * Public mutable fields let the parser assign values one at a time; parseTextAsHtml starts as
   * false.
   */
  public static class Builder {
    public String heading;
    public String text;
    public boolean parseTextAsHtml;

    public Option build() {
      return new Option(this);
    }
  }

  /** This parses Json to create an instance of Option */
  public static class Parser extends JacksonJsonParserBase<Option> {
    private final SimpleParsers.StringParser mStringParser;

    /** Constructor
     * @param mapper The mapper to parse with
     */
    public Parser(@Nonnull final ObjectMapper mapper) {
      super(mapper);
      // Uses the shared StringParser.INSTANCE rather than a new parser per Parser.
      mStringParser = SimpleParsers.StringParser.INSTANCE;

    }

    @Override
    @Nonnull
    public Option parse(@Nonnull final JsonNode node)
        throws IOException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // endTrace in finally runs on return and on exception alike.
      final Object trace = proxy.beginTrace("Option:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        proxy.endTrace(trace);
      }
    }

    @Override
    @Nonnull
    public Option parse(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object trace = proxy.beginTrace("Option:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(trace);
      }
    }

    @Nonnull
    private Option parseInternal(@Nonnull final JsonNode jsonObject)
        throws IOException, JsonContractException {
      // Input that is not a JSON object fails before a builder is made.
      JsonParsingUtils.throwIfNotObject(jsonObject, "Option");

      final Option.Builder instance = new Option.Builder();

      for (final Iterator<String> iterator = jsonObject.fieldNames(); iterator.hasNext(); ) {
        final String key = iterator.next();

        final JsonNode node = jsonObject.get(key);
        try {
          switch (key) {
            case "heading":
              // A JSON null leaves heading null, which the later checks and the constructor treat
              // as missing.
              if (!node.isNull()) {
                instance.heading = mStringParser.parse(node);
              } else {
                instance.heading = null;
              }
              break;

            case "text":
              if (!node.isNull()) {
                instance.text = mStringParser.parse(node);
              } else {
                instance.text = null;
              }
              break;

            case "parseTextAsHtml":
              if (!node.isNull()) {
                instance.parseTextAsHtml = SimpleParsers.parsePrimitiveBoolean(node);
              } else {
                // For {"heading":"A","text":"B","parseTextAsHtml":null}, this throw is caught
                // below and logged, and the Option is still built with parseTextAsHtml false.
                throw new JsonContractException("primitive field parseTextAsHtml can't be null");
              }
              break;

            default:
              // ignore unexpected fields
              break;
          }
        } catch (final JsonContractException e) {
          // Note: we could fail to parse entire response due to this,
          // catching this exception would allow the rest of the response to be salvaged.
          ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing"
              + " Option so we may drop this from the response (if field was required)."
              + " Will try to continue parsing.");
        }
      }


      // Checked only after every field is read, so a bad heading does not stop text from being
      // parsed.
      JsonParsingUtils.checkNotNull(instance.heading, this, "heading");
      JsonParsingUtils.checkNotNull(instance.text, this, "text");

      return instance.build();
    }

    @Nonnull
    private Option parseInternal(@Nonnull final JsonParser jp)
        throws IOException, JsonParseException, JsonContractException {

      final Option.Builder instance = new Option.Builder();

      // The caller must leave the parser on this object's START_OBJECT token.
      JsonValidator.checkEqual(START_OBJECT, jp.getCurrentToken(), jp);
      for (JsonToken token = jp.nextToken(); isInsideObject(token); token = jp.nextToken()) {
        if (token != FIELD_NAME) {
          continue;
        }
        final String key = jp.getCurrentName();
        // Moves from the field name onto its value, which each branch then consumes.
        jp.nextToken();

        final JsonToken valueToken = jp.getCurrentToken();
        try {
          switch (key) {
            case "heading":
              if (valueToken != VALUE_NULL) {
                instance.heading = mStringParser.parse(jp);
              } else {
                instance.heading = null;
              }
              break;

            case "text":
              if (valueToken != VALUE_NULL) {
                instance.text = mStringParser.parse(jp);
              } else {
                instance.text = null;
              }
              break;

            case "parseTextAsHtml":
              if (valueToken != VALUE_NULL) {
                instance.parseTextAsHtml = SimpleParsers.parsePrimitiveBoolean(jp);
              } else {
                throw new JsonContractException("primitive field parseTextAsHtml can't be null");
              }
              break;

            default:
              // Unknown fields are passed over whole: a nested object or array is skipped to its
              // end, so the next token read is the following field name.
              jp.skipChildren();
              break;
          }
        } catch (final JsonContractException e) {
          // Skips a nested value whose opening token is still current, so the loop restarts at a
          // field boundary. On a null or scalar value it has no effect.
          jp.skipChildren();
          // Note: we could fail to parse entire response due to this,
          // catching this exception would allow the rest of the response to be salvaged.
          ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing"
              + " Option so we may drop this from the response (if field was required)."
              + " Will try to continue parsing.");
        }
      }


      // The same required-field checks as the tree path, run once the closing token ends the loop.
      JsonParsingUtils.checkNotNull(instance.heading, this, "heading");
      JsonParsingUtils.checkNotNull(instance.text, this, "text");

      return instance.build();
    }

  }
}
