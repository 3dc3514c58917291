/*
 * Converts between JSON and an immutable TracerouteError that holds a single required string,
 * message. Parser reads either a Jackson tree (JsonNode) or a token stream (JsonParser). Each read
 * runs inside a ServiceTypesProxy trace, fills a Builder and checks the required field before
 * calling build(). Generator writes the value back as a one-field JSON object. Builder is the only
 * route to an instance, and the private constructor rejects a null message, so every
 * TracerouteError carries a non-null message.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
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

/**
 * This class is used for conversion to/from a JSON object.
 * It should have only data fields with primitive or other JSON object types.
 */
public class TracerouteError
{
    /**
     * Never null on a built instance, because the only constructor rejects a null, so readers need
     * no null check.
     */
    public final String message;

    /**
     * Copies the builder's value at call time, so later edits to the Builder do not alter this
     * object. A null throws NullPointerException with "Unexpected null field: message", which also
     * covers a Builder filled by hand without going through the parsers.
     */
    private TracerouteError(TracerouteError.Builder builder) {
        message = Preconditions.checkNotNull(builder.message,"Unexpected null field: message");
    }

    /**
     * Value equality on message alone, consistent with hashCode below.
     */
    public boolean equals(Object object) {
      if (object == this) {
        return true;
      }
      if (!(object instanceof TracerouteError)) {
        return false;
      }
      TracerouteError other = (TracerouteError) object;
      return  Objects.equal(message, other.message);
    }

    public int hashCode() {
      return Objects.hashCode(message);
    }

    public String toString() {
      return MoreObjects.toStringHelper(this)
        .add("message", message).toString();
    }

    /**
     * Parses TracerouteError objects from JSON trees or streams.
     */
    public static class Parser extends JacksonJsonParserBase<TracerouteError>  {
      private final SimpleParsers.StringParser mstringParser;

      public Parser(@Nonnull final ObjectMapper objectMapper) {
          super(objectMapper);
          mstringParser = SimpleParsers.StringParser.INSTANCE;
      }

      @Override
      @Nonnull
      public TracerouteError parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
          // The trace ends in finally, so it is closed even when parseInternal throws for a
          // non-object node or a missing message.
          final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
          final Object tracerHandle = traceProxy.beginTrace("TracerouteError:ParseTree");
          try {
              return parseInternal(jsonNode);
          } finally {
              traceProxy.endTrace(tracerHandle);
          }
      }
    
      @Override
      @Nonnull
      public TracerouteError parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
          final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
          final Object tracerHandle = traceProxy.beginTrace("TracerouteError:Parse");
          try {
              return parseInternal(jsonParser);
          } finally {
              traceProxy.endTrace(tracerHandle);
          }
      }
    
      @Nonnull
      private TracerouteError parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
          // Fails unless the node is a JSON object; inside it, every name other than message is
          // ignored.
          JsonParsingUtils.throwIfNotObject(jsonNode, "TracerouteError");
          final TracerouteError.Builder builder = new TracerouteError.Builder();
          
          for (final Iterator<String> it = jsonNode.fieldNames(); it.hasNext();) {
              final String name = it.next();
              final JsonNode currJsonNode = jsonNode.get(name);
              // A JsonContractException from the string parser is reported through
              // ServiceTypesProxy and swallowed so the loop goes on; message stays null and the
              // required check after the loop rejects the object.
              try {
                switch (name) {
                  case "message": {
                    String currObj;
                    // An explicit JSON null is stored as null rather than passed to the string
                    // parser, so it fails the required check just as an absent key would.
                    if (currJsonNode.isNull()) {
                        currObj = null;
                    } else {
                        currObj = mstringParser.parse(currJsonNode);
                    }
                    builder.message = currObj;
                  }
                  default:
                    break;
                }
              } catch (JsonContractException e) {
                  final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                  serviceTypesProxy.exception(e, name + " failed to parse when parsing TracerouteError so we may drop this from the response (if field was required). Will try to continue parsing.");
              }
          }
          //throw errors for server-side required fields that are missing from json
          JsonParsingUtils.checkNotNull(builder.message, this, "message");
          return builder.build();
      }
    
      @Nonnull
    private TracerouteError parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
        final TracerouteError.Builder builder = new TracerouteError.Builder();
		
        // Precondition: the stream must already sit on START_OBJECT; the loop then advances one
        // token at a time until JsonValidator.isInsideObject reports the object has ended.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
        JsonToken token;
        while (JsonValidator.isInsideObject(token = p.nextToken())) {
            if (token != JsonToken.FIELD_NAME) {
                continue;
            }
    
            final String name = p.getCurrentName();
            // Moves from the name to its value so the null test and the parser both see the value
            // token. With a repeated key the last occurrence wins: {"message":"a","message":null}
            // ends with null and fails the check.
            token = p.nextToken();
            try {
              switch (name) {
                  case "message": {
                    String currObj;
                    if (token == JsonToken.VALUE_NULL) {
                        currObj = null;
                    } else {
                        currObj = mstringParser.parse(p);
                    }
                    builder.message = currObj;
                  }
                  break;
                  default:
                      // skipChildren jumps over a nested object or array under an unknown name so
                      // its inner names never reach the switch; for a scalar it does nothing.
                      p.skipChildren();
              }
            } catch (JsonContractException e) {
                final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                serviceTypesProxy.exception(e, name + " failed to parse when parsing TracerouteError so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
        }
        //throw errors for server-side required fields that are missing from json
        JsonParsingUtils.checkNotNull(builder.message, this, "message");
        return builder.build();
    }
  }
	
  public static class Generator implements JacksonJsonGenerator<TracerouteError> {
      private final SimpleGenerators.StringGenerator mstringGenerator;

      public Generator() {
          mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
      }

      @Override
      public void generate(TracerouteError object, JsonGenerator g) throws IOException {
          // Emits a complete object; writeFields alone adds the field to an object the caller has
          // already opened.
          g.writeStartObject();
          writeFields(object, g);
          g.writeEndObject();
      }

      public void writeFields(TracerouteError object, JsonGenerator g) throws IOException {
          g.writeFieldName("message");
          mstringGenerator.generate(object.message, g);
      }
  }

  /**
   * Static nested helper class to build objects
   */
  public static class Builder {
    /**
     * Assignment is unchecked; a null left here makes build() throw NullPointerException.
     */
    public String message;

    public TracerouteError build() {
      return new TracerouteError(this);
    }
  }
}
