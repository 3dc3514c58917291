/*
 * Request wrapper holding at most one RootDataBlob under the JSON key "fake", built from JSON.
 * Both `parse` entry points wrap `parseInternal` in a trace that is always ended, and each parse
 * fills a fresh `Builder`. The field is optional and no required-field check runs, so any JSON
 * object, even `{}`, yields a request. If the blob is missing, null or fails to parse, `fake` is
 * absent.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

@SuppressWarnings("all")
public class FakeOpRequest {
  
  /**
   * Absent whenever the builder held null, so callers test `isPresent()` rather than null.
   */
  public final Optional<RootDataBlob> fake;
  
  /**
   * No checks here, so `build()` never fails on an empty builder.
   */
  private FakeOpRequest(final Builder builder) {
    this.fake = Optional.fromNullable(builder.fake);
  }
  
  public static class Builder {
    public RootDataBlob fake;
    
    public FakeOpRequest build() {
      return new FakeOpRequest(this);
    }
  }
  
  @Override
  public boolean equals(final Object other) {
    if (other == this) {
        return true;
    }
    if (!(other instanceof FakeOpRequest)) {
        return false;
    }
    final FakeOpRequest obj = (FakeOpRequest)other;
    // Two requests are equal when both lack the blob or their blobs are equal.
    return Objects.equal(fake, obj.fake);
  }
  
  @Override
  public int hashCode() {
    return Objects.hashCode(fake);
  }
  
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("fake", fake)
      .toString();
  }
  
  /**
   * Delegates the nested "fake" object to a RootDataBlob parser built from the same mapper.
   */
  public static class Parser extends JacksonJsonParserBase<FakeOpRequest> {
    private final RootDataBlob.Parser mRootDataBlobParser;
    
    public Parser(@Nonnull final ObjectMapper mapper) {
      super(mapper);
      mRootDataBlobParser = new RootDataBlob.Parser(mapper);
    }
    
    @Nonnull
    @Override
    public FakeOpRequest parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object trace = proxy.beginTrace("FakeOpRequest:ParseTree");
      try {
        return parseInternal(rootNode);
      } finally {
        proxy.endTrace(trace);
      }
    }
    
    @Nonnull
    @Override
    public FakeOpRequest parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object trace = proxy.beginTrace("FakeOpRequest:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(trace);
      }
    }
    
    @Nonnull
    private FakeOpRequest parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException { 
      // The root must be a JSON object; an array or scalar is refused before any field is read.
      JsonParsingUtils.throwIfNotObject(rootNode, "FakeOpRequest");
      final Builder builder = new Builder();
      
      final Iterator<String> fieldNames = rootNode.fieldNames();
      while (fieldNames.hasNext()) {
        final String fieldName = fieldNames.next();
        final JsonNode nextNode = rootNode.get(fieldName);
        try {
            switch (fieldName) {
              case "fake":
                // A blob that throws JsonContractException is caught below and reported, leaving
                // `fake` null and therefore absent.
                builder.fake = nextNode.isNull() ? null : mRootDataBlobParser.parse(nextNode);
              break;
            default:
                // ignore unknown fields and skip to next
                break;
            }
          } catch (final JsonContractException e) {
            // catch and report the parse failure so it doesn't prevent the rest of the object from being parsed (if the field is optional)
            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FakeOpRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
      }
      
      // No required fields, so the builder is built as is, e.g. `{"other":1}` gives a request with
      // `fake` absent.
      return builder.build();
    }
    
    @Nonnull
    private FakeOpRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final Builder builder = new Builder();
      // The parser must already be on the opening brace of the request object when this is called.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      
      JsonToken nextToken;
      // One token per pass until `isInsideObject` rejects the token read, which ends the loop at
      // the closing brace.
      while (JsonValidator.isInsideObject(nextToken = parser.nextToken())) {
        if (nextToken != JsonToken.FIELD_NAME) {
          continue;
        }
        final String fieldName = parser.getCurrentName();
        // skip over field-name token
        parser.nextToken();
        // The current token is now the field's value, used to tell JSON null apart from a blob.
        final JsonToken fieldValueToken = parser.getCurrentToken();
        try {
        switch (fieldName) {
              case "fake":
                // The RootDataBlob parser reads from the current position; a repeated "fake" key
                // overwrites the earlier blob.
                builder.fake = fieldValueToken == JsonToken.VALUE_NULL ? null : mRootDataBlobParser.parse(parser);
              break;
            // Unknown fields have their object or array value skipped whole so the loop resumes at
            // the next field name.
            default:
            // ignore unknown field, skip to next one
            parser.skipChildren();
          break;
        }
        } catch (final JsonContractException e) {
          // Skips the rest of a failed blob when the parser is still on its opening token, keeping
          // the loop aligned with the next field.
          parser.skipChildren();
          // catch and report the parse failure so it doesn't prevent the rest of the object from being parsed (if the field is optional)
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FakeOpRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      
      // As in the tree path, a failed or missing blob still yields a request, only with `fake`
      // absent.
      return builder.build();
    }
  }
}
