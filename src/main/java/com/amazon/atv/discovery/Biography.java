/*
 * Holds an optional seeMore Action and an optional short description, and parses them from either
 * a Jackson JsonNode tree or a streaming JsonParser. The Parser fills a Builder with public
 * mutable fields. The private constructor then wraps each builder field in a Guava Optional.
 * Neither field is required, so an empty object {} yields a Biography with both values absent. A
 * field that breaks its contract is reported and left unset, and parsing continues with the next
 * field.
 */
package com.amazon.atv.discovery;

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

public class Biography {

  /**
   * Action leading to more details.
   */
  public final Optional<Action> seeMore;
  /**
   * Short description.
   */
  public final Optional<String> shortDescription;

  private Biography(Builder builder) {
    // fromNullable turns a null into Optional.absent(), so a missing key, a JSON null and a field
    // that failed to parse all end up as the same absent value.
    this.seeMore = Optional.fromNullable(builder.seeMore);
    this.shortDescription = Optional.fromNullable(builder.shortDescription);
  }


  @Override
  public boolean equals(Object obj) {
    if(obj == this) { return true; }
    if(!(obj instanceof Biography)) { return false; }
    final Biography other = (Biography) obj;
    boolean rtn = true;
    // Guava Optionals compare by contents, so two absent values are equal and two present values
    // are equal when what they hold is equal.
    rtn = rtn && Objects.equal(this.seeMore, other.seeMore);
    rtn = rtn && Objects.equal(this.shortDescription, other.shortDescription);
    return rtn;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(seeMore, shortDescription);
  }

  @Override
  public String toString() {
    // Prints the Optional wrappers themselves, e.g. seeMore=Optional.absent() when no action was
    // parsed.
    return MoreObjects.toStringHelper(this).add("seeMore", seeMore).add("shortDescription", shortDescription).toString();
  }

  public static class Parser extends JacksonJsonParserBase<Biography> {
    private final SimpleParsers.StringParser mStringParser;
    
    /**
     * Built once per Parser and reused for every seeMore value this Parser reads.
     */
    private final Action.Parser mActionParser;
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
      this.mStringParser = SimpleParsers.StringParser.INSTANCE;
      this.mActionParser = new Action.Parser(objectMapper);
    }

    @Override
    @Nonnull
    public Biography parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
      ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // The finally block ends the trace even when parsing throws.
      Object token = proxy.beginTrace("Biography:ParseTree");
      try {
        return parseInternal(root);
      }
      finally {
        proxy.endTrace(token);
      }
    }

    @Override
    @Nonnull
    public Biography parse(@Nonnull final JsonParser par) throws IOException, JsonParseException, JsonContractException {
      ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      Object token = proxy.beginTrace("Biography:Parse");
      try {
        return parseInternal(par);
      }
      finally {
        proxy.endTrace(token);
      }
    }

    @Nonnull
    private Biography parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
      // A non-object root is rejected here; this is the only way the tree path fails apart from
      // I/O.
      JsonParsingUtils.throwIfNotObject(root, "Biography");
      final Biography.Builder builder = new Biography.Builder();
      final Iterator<String> it = root.fieldNames();
      // Unknown keys are ignored, because the switch has no default branch.
      while (it.hasNext()){
        final String fieldName = it.next();
        final JsonNode fieldVal = root.get(fieldName);
        try {
          switch (fieldName) {
            case "seeMore":
              builder.seeMore = fieldVal.isNull()? null : mActionParser.parse(fieldVal);
              break;
            case "shortDescription":
              builder.shortDescription = fieldVal.isNull()? null : mStringParser.parse(fieldVal);
              break;
          }
        } catch (JsonContractException e) {
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Biography so we may drop this from the response (if field was required). Will try to continue parsing.");
        } 
      }
      // There are no required fields, so no checks run before building.
      return builder.build();
    }

    @Nonnull
    private Biography parseInternal(@Nonnull final JsonParser par) throws IOException, JsonParseException, JsonContractException {
      final Biography.Builder builder = new Biography.Builder();

      // Check that we are starting on an object
      JsonValidator.checkEqual(JsonToken.START_OBJECT, par.getCurrentToken(), par);

      // Iterate over each key-value pair within this object
      for(JsonToken tok = par.nextToken(); JsonValidator.isInsideObject(tok); tok = par.nextToken()) {
        // Process key values at the current object layer; skip over children objects and neglect array entries
        if (tok != JsonToken.FIELD_NAME) { continue; }
        final String fieldName = par.getCurrentName();
        // Steps onto the value token so the null test and the sub-parsers look at the value, not
        // at the key.
        par.nextToken();
        final JsonToken valueToken = par.getCurrentToken();

        try {
          switch (fieldName) {
            case "seeMore":
              builder.seeMore = valueToken == JsonToken.VALUE_NULL? null : mActionParser.parse(par);
              break;
            case "shortDescription":
              builder.shortDescription = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(par);
              break;
            default:
              // Skip any unused values and children
              par.skipChildren();
              break;
          }
        } catch (JsonContractException e) {
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Biography so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      } 
      // Reached for any well-formed object, even one whose fields all failed, and gives a
      // Biography with both values absent.
      return builder.build();
    }
  }

  /**
   * The fields are read only when build is called, so one builder can be changed and built again;
   * each Biography keeps the values present at its own build.
   */
  public static class Builder {

    public Action seeMore;
    public String shortDescription;

    public Biography build() {
      return new Biography(this);
    }
  }
}
