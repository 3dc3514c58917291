/*
 * Converts a record of six required fields (two Integer, one Boolean, two Long and one String)
 * between JSON and an immutable TracerouteHopResponse. Parser takes a Jackson tree or a token
 * stream. Each path fills a Builder field by field, reports and skips any value that fails to
 * parse, then checks all six fields before build(). Generator writes the six fields back in a
 * fixed order. The private constructor rejects any null, so a built instance never carries a null
 * field.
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
public class TracerouteHopResponse
{
    /**
     * Read with the Integer parser and written with the Integer generator, like
     * hopCountFromLastReachableHop; never null once constructed.
     */
    public final Integer ipTtl;

    public final Boolean isReachable;

    public final Integer hopCountFromLastReachableHop;

    /**
     * Both elapsed fields are Long, parsed with LongParser and written with LongGenerator;
     * changing a type here means changing its parser cases and writeFields too.
     */
    public final Long elapsedMsFromLastReachableHop;

    public final String hostIp;

    public final Long elapsedMs;

    /**
     * Checks run in declaration order, so with several nulls the NullPointerException names the
     * first. A hand-filled Builder with only hostIp set fails on ipTtl.
     */
    private TracerouteHopResponse(TracerouteHopResponse.Builder builder) {
        ipTtl = Preconditions.checkNotNull(builder.ipTtl,"Unexpected null field: ipTtl");
        isReachable = Preconditions.checkNotNull(builder.isReachable,"Unexpected null field: isReachable");
        hopCountFromLastReachableHop = Preconditions.checkNotNull(builder.hopCountFromLastReachableHop,"Unexpected null field: hopCountFromLastReachableHop");
        elapsedMsFromLastReachableHop = Preconditions.checkNotNull(builder.elapsedMsFromLastReachableHop,"Unexpected null field: elapsedMsFromLastReachableHop");
        hostIp = Preconditions.checkNotNull(builder.hostIp,"Unexpected null field: hostIp");
        elapsedMs = Preconditions.checkNotNull(builder.elapsedMs,"Unexpected null field: elapsedMs");
    }

    /**
     * Field-by-field equality using null-tolerant Objects.equal; two hops are equal only when all
     * six fields match.
     */
    public boolean equals(Object object) {
      if (object == this) {
        return true;
      }
      if (!(object instanceof TracerouteHopResponse)) {
        return false;
      }
      TracerouteHopResponse other = (TracerouteHopResponse) object;
      return  Objects.equal(ipTtl, other.ipTtl) &&
          Objects.equal(isReachable, other.isReachable) &&
          Objects.equal(hopCountFromLastReachableHop, other.hopCountFromLastReachableHop) &&
          Objects.equal(elapsedMsFromLastReachableHop, other.elapsedMsFromLastReachableHop) &&
          Objects.equal(hostIp, other.hostIp) &&
          Objects.equal(elapsedMs, other.elapsedMs);
    }

    /**
     * Hashes the same six fields as equals, so a field added to the class must also go into
     * equals, hashCode, toString, both parse paths, writeFields and the Builder.
     */
    public int hashCode() {
      return Objects.hashCode(ipTtl, isReachable, hopCountFromLastReachableHop, elapsedMsFromLastReachableHop, hostIp, elapsedMs);
    }

    public String toString() {
      return MoreObjects.toStringHelper(this)
        .add("ipTtl", ipTtl)
        .add("isReachable", isReachable)
        .add("hopCountFromLastReachableHop", hopCountFromLastReachableHop)
        .add("elapsedMsFromLastReachableHop", elapsedMsFromLastReachableHop)
        .add("hostIp", hostIp)
        .add("elapsedMs", elapsedMs).toString();
    }

    /**
     * Parses TracerouteHopResponse objects from JSON trees or streams.
     */
    public static class Parser extends JacksonJsonParserBase<TracerouteHopResponse>  {
      /**
       * Each of the four value parsers is a shared INSTANCE, reused for every field of that type.
       */
      private final SimpleParsers.IntegerParser mintegerParser;

      private final SimpleParsers.BooleanParser mbooleanParser;

      private final SimpleParsers.LongParser mlongParser;

      private final SimpleParsers.StringParser mstringParser;

      public Parser(@Nonnull final ObjectMapper objectMapper) {
          super(objectMapper);
          mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
          mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;
          mlongParser = SimpleParsers.LongParser.INSTANCE;
          mstringParser = SimpleParsers.StringParser.INSTANCE;
      }

      @Override
      @Nonnull
      public TracerouteHopResponse parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
          // The trace covers the whole tree parse and is closed in finally, so a failed parse
          // still ends it; the stream path below uses its own label.
          final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
          final Object tracerHandle = traceProxy.beginTrace("TracerouteHopResponse:ParseTree");
          try {
              return parseInternal(jsonNode);
          } finally {
              traceProxy.endTrace(tracerHandle);
          }
      }
    
      @Override
      @Nonnull
      public TracerouteHopResponse parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
          final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
          final Object tracerHandle = traceProxy.beginTrace("TracerouteHopResponse:Parse");
          try {
              return parseInternal(jsonParser);
          } finally {
              traceProxy.endTrace(tracerHandle);
          }
      }
    
      @Nonnull
      private TracerouteHopResponse parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
          // Rejects anything but a JSON object before any field is read; unknown names reach
          // default and are ignored.
          JsonParsingUtils.throwIfNotObject(jsonNode, "TracerouteHopResponse");
          final TracerouteHopResponse.Builder builder = new TracerouteHopResponse.Builder();
          
          for (final Iterator<String> it = jsonNode.fieldNames(); it.hasNext();) {
              final String name = it.next();
              final JsonNode currJsonNode = jsonNode.get(name);
              try {
                switch (name) {
                  case "ipTtl": {
                    Integer currObj;
                    // JSON null is stored as null instead of reaching the integer parser; it then
                    // fails the required check exactly as a missing key does.
                    if (currJsonNode.isNull()) {
                        currObj = null;
                    } else {
                        currObj = mintegerParser.parse(currJsonNode);
                    }
                    builder.ipTtl = currObj;
                  }
                  break;
                  case "isReachable": {
                    Boolean currObj;
                    if (currJsonNode.isNull()) {
                        currObj = null;
                    } else {
                        currObj = mbooleanParser.parse(currJsonNode);
                    }
                    builder.isReachable = currObj;
                  }
                  break;
                  case "hopCountFromLastReachableHop": {
                    Integer currObj;
                    if (currJsonNode.isNull()) {
                        currObj = null;
                    } else {
                        currObj = mintegerParser.parse(currJsonNode);
                    }
                    builder.hopCountFromLastReachableHop = currObj;
                  }
                  break;
                  case "elapsedMsFromLastReachableHop": {
                    Long currObj;
                    if (currJsonNode.isNull()) {
                        currObj = null;
                    } else {
                        currObj = mlongParser.parse(currJsonNode);
                    }
                    builder.elapsedMsFromLastReachableHop = currObj;
                  }
                  break;
                  case "hostIp": {
                    String currObj;
                    if (currJsonNode.isNull()) {
                        currObj = null;
                    } else {
                        currObj = mstringParser.parse(currJsonNode);
                    }
                    builder.hostIp = currObj;
                  }
                  break;
                  case "elapsedMs": {
                    Long currObj;
                    if (currJsonNode.isNull()) {
                        currObj = null;
                    } else {
                        currObj = mlongParser.parse(currJsonNode);
                    }
                    builder.elapsedMs = currObj;
                  }
                  break;
                  default:
                    break;
                }
              } catch (JsonContractException e) {
                  // A value that fails to parse is reported with its field name and swallowed so
                  // the other fields are still read; the field stays null and the required checks
                  // below reject the object.
                  final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                  serviceTypesProxy.exception(e, name + " failed to parse when parsing TracerouteHopResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
              }
          }
          //throw errors for server-side required fields that are missing from json
          JsonParsingUtils.checkNotNull(builder.ipTtl, this, "ipTtl");
          JsonParsingUtils.checkNotNull(builder.isReachable, this, "isReachable");
          JsonParsingUtils.checkNotNull(builder.hopCountFromLastReachableHop, this, "hopCountFromLastReachableHop");
          JsonParsingUtils.checkNotNull(builder.elapsedMsFromLastReachableHop, this, "elapsedMsFromLastReachableHop");
          JsonParsingUtils.checkNotNull(builder.hostIp, this, "hostIp");
          JsonParsingUtils.checkNotNull(builder.elapsedMs, this, "elapsedMs");
          // Example:
          // {"ipTtl":3,"isReachable":true,"hopCountFromLastReachableHop":0,"elapsedMsFromLastReachableHop":12,"hostIp":null,"elapsedMs":40}
          // fills five fields and leaves hostIp null, so it is rejected by the hostIp check or,
          // failing that, by the constructor.
          return builder.build();
      }
    
      @Nonnull
    private TracerouteHopResponse parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
        final TracerouteHopResponse.Builder builder = new TracerouteHopResponse.Builder();
		
        // The stream must already be positioned on START_OBJECT when this is called.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
        JsonToken token;
        // Advances one token per pass until JsonValidator.isInsideObject reports the object has
        // ended; tokens that are not field names are passed over.
        while (JsonValidator.isInsideObject(token = p.nextToken())) {
            if (token != JsonToken.FIELD_NAME) {
                continue;
            }
    
            final String name = p.getCurrentName();
            // Steps from the name to its value before the switch, so the VALUE_NULL tests and the
            // value parsers see the value token.
            token = p.nextToken();
            try {
              switch (name) {
                  case "ipTtl": {
                    Integer currObj;
                    // Null is detected by token type here rather than isNull(), with the same
                    // result as the tree path: a null field that fails the required check.
                    if (token == JsonToken.VALUE_NULL) {
                        currObj = null;
                    } else {
                        currObj = mintegerParser.parse(p);
                    }
                    // A repeated key overwrites the earlier value, so {"ipTtl":3,"ipTtl":null}
                    // ends with null and fails; if the later occurrence throws a
                    // JsonContractException instead, the catch keeps the earlier 3.
                    builder.ipTtl = currObj;
                  }
                  break;
                  case "isReachable": {
                    Boolean currObj;
                    if (token == JsonToken.VALUE_NULL) {
                        currObj = null;
                    } else {
                        currObj = mbooleanParser.parse(p);
                    }
                    builder.isReachable = currObj;
                  }
                  break;
                  case "hopCountFromLastReachableHop": {
                    Integer currObj;
                    if (token == JsonToken.VALUE_NULL) {
                        currObj = null;
                    } else {
                        currObj = mintegerParser.parse(p);
                    }
                    builder.hopCountFromLastReachableHop = currObj;
                  }
                  break;
                  case "elapsedMsFromLastReachableHop": {
                    Long currObj;
                    if (token == JsonToken.VALUE_NULL) {
                        currObj = null;
                    } else {
                        currObj = mlongParser.parse(p);
                    }
                    builder.elapsedMsFromLastReachableHop = currObj;
                  }
                  break;
                  case "hostIp": {
                    String currObj;
                    if (token == JsonToken.VALUE_NULL) {
                        currObj = null;
                    } else {
                        currObj = mstringParser.parse(p);
                    }
                    builder.hostIp = currObj;
                  }
                  break;
                  case "elapsedMs": {
                    Long currObj;
                    if (token == JsonToken.VALUE_NULL) {
                        currObj = null;
                    } else {
                        currObj = mlongParser.parse(p);
                    }
                    builder.elapsedMs = currObj;
                  }
                  break;
                  default:
                      // skipChildren steps over an unknown object or array whole, so its inner
                      // names never reach the switch; for a scalar it does nothing and the next
                      // nextToken moves on.
                      p.skipChildren();
              }
            } catch (JsonContractException e) {
                // Failures are reported and swallowed as in the tree path, leaving the loop to
                // continue with the next token.
                final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                serviceTypesProxy.exception(e, name + " failed to parse when parsing TracerouteHopResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
        }
        //throw errors for server-side required fields that are missing from json
        JsonParsingUtils.checkNotNull(builder.ipTtl, this, "ipTtl");
        JsonParsingUtils.checkNotNull(builder.isReachable, this, "isReachable");
        JsonParsingUtils.checkNotNull(builder.hopCountFromLastReachableHop, this, "hopCountFromLastReachableHop");
        JsonParsingUtils.checkNotNull(builder.elapsedMsFromLastReachableHop, this, "elapsedMsFromLastReachableHop");
        JsonParsingUtils.checkNotNull(builder.hostIp, this, "hostIp");
        JsonParsingUtils.checkNotNull(builder.elapsedMs, this, "elapsedMs");
        // Both paths apply the same six required checks in the same order before building.
        return builder.build();
    }
  }
	
  /**
   * Writes fields in the fixed order of writeFields; the Parser dispatches by name, so the order
   * does not matter when reading back.
   */
  public static class Generator implements JacksonJsonGenerator<TracerouteHopResponse> {
      private final SimpleGenerators.IntegerGenerator mintegerGenerator;

      private final SimpleGenerators.BooleanGenerator mbooleanGenerator;

      private final SimpleGenerators.LongGenerator mlongGenerator;

      private final SimpleGenerators.StringGenerator mstringGenerator;

      public Generator() {
          mintegerGenerator = SimpleGenerators.IntegerGenerator.INSTANCE;
          mbooleanGenerator = SimpleGenerators.BooleanGenerator.INSTANCE;
          mlongGenerator = SimpleGenerators.LongGenerator.INSTANCE;
          mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
      }

      @Override
      public void generate(TracerouteHopResponse object, JsonGenerator g) throws IOException {
          // generate wraps the fields in one object; writeFields is public so a caller can write
          // these six fields into an object it has already started.
          g.writeStartObject();
          writeFields(object, g);
          g.writeEndObject();
      }

      /**
       * No null handling is needed, since a built instance has no null fields.
       */
      public void writeFields(TracerouteHopResponse object, JsonGenerator g) throws IOException {
          g.writeFieldName("ipTtl");
          mintegerGenerator.generate(object.ipTtl, g);
          g.writeFieldName("isReachable");
          mbooleanGenerator.generate(object.isReachable, g);
          g.writeFieldName("hopCountFromLastReachableHop");
          mintegerGenerator.generate(object.hopCountFromLastReachableHop, g);
          g.writeFieldName("elapsedMsFromLastReachableHop");
          mlongGenerator.generate(object.elapsedMsFromLastReachableHop, g);
          g.writeFieldName("hostIp");
          mstringGenerator.generate(object.hostIp, g);
          g.writeFieldName("elapsedMs");
          mlongGenerator.generate(object.elapsedMs, g);
      }
  }

  /**
   * Static nested helper class to build objects
   */
  public static class Builder {
    /**
     * Public, unchecked fields; any left null makes build() throw NullPointerException naming the
     * first null in declaration order.
     */
    public Integer ipTtl;

    public Boolean isReachable;

    public Integer hopCountFromLastReachableHop;

    public Long elapsedMsFromLastReachableHop;

    public String hostIp;

    public Long elapsedMs;

    /**
     * The new object takes the current values, all of immutable types, so the Builder can be
     * changed or reused afterwards without affecting it.
     */
    public TracerouteHopResponse build() {
      return new TracerouteHopResponse(this);
    }
  }
}
