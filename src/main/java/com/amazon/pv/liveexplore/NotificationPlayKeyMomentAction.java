/*
 * Models an action carrying one mandatory string, path, and converts JSON into it through a nested
 * Parser that accepts a tree node or a token stream. The public parse methods only add tracing
 * around parseInternal, ending the trace in finally whether or not parsing succeeds. Each
 * parseInternal collects values into a Builder while tolerating per-field contract failures, then
 * requires path before building. The private constructor repeats that null check, so a hand-filled
 * Builder without path also fails at build.
 */
package com.amazon.pv.liveexplore;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class NotificationPlayKeyMomentAction {
  public final String path;
  
  private NotificationPlayKeyMomentAction(NotificationPlayKeyMomentAction.Builder builder) {
    // A null path here throws NullPointerException carrying this message, so every existing
    // instance has a non-null path.
    this.path = Preconditions.checkNotNull(builder.path, "Unexpected null field: path");
  }
  
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof NotificationPlayKeyMomentAction)) {
      return false;
    }
    NotificationPlayKeyMomentAction other = (NotificationPlayKeyMomentAction)obj;
    // Only path is compared, matching hashCode, which also hashes path alone.
    return com.google.common.base.Objects.equal(this.path, other.path);
  }
  
  public int hashCode() {
    return com.google.common.base.Objects.hashCode(this.path);
  }
  
  public String toString() {
    return MoreObjects.toStringHelper(this).add("path", this.path).toString();
  }
  
  /**
   * The parsers write straight into this public field; nothing is validated until build calls the
   * constructor.
   */
  public static class Builder {
    public String path;
    
    public NotificationPlayKeyMomentAction build() {
      return new NotificationPlayKeyMomentAction(this);
    }
  }
  
  public static class Parser extends JacksonJsonParserBase<NotificationPlayKeyMomentAction> {
    /**
     * This is a shared instance that turns a non-null JSON value into a String.
     */
    private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
    
    public Parser(ObjectMapper objectMapper) {
      super(objectMapper);
    }
    
    @Nonnull
    public NotificationPlayKeyMomentAction parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
      ServiceTypesProxy servicetypesproxy = ServiceTypesProxy.getInstance();
      Object traceTag = servicetypesproxy.beginTrace("NotificationPlayKeyMomentAction:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        // The trace is closed here so a thrown parse error never leaves it open.
        servicetypesproxy.endTrace(traceTag);
      }
    }
    
    @Nonnull
    public NotificationPlayKeyMomentAction parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      ServiceTypesProxy servicetypesproxy = ServiceTypesProxy.getInstance();
      Object traceTag = servicetypesproxy.beginTrace("NotificationPlayKeyMomentAction:Parse");
      try {
        return parseInternal(jp);
      } finally {
        servicetypesproxy.endTrace(traceTag);
      }
    }
    
    @Nonnull
    private NotificationPlayKeyMomentAction parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
      // Non-object input such as an array or a string is refused before the Builder is created.
      JsonParsingUtils.throwIfNotObject(node, "NotificationPlayKeyMomentAction");
      final NotificationPlayKeyMomentAction.Builder builder = new NotificationPlayKeyMomentAction.Builder();
      Iterator<String> it = node.fieldNames();
      while (it.hasNext()) {
        String key = it.next();
        JsonNode value = node.get(key);
        try {
          // A key must pass both the hash match and the equals test to be read; unrecognised keys
          // are dropped without error.
          switch (key.hashCode()) {
            case 3433509: 
              if (key.equals("path")) {
                // JSON null is stored as a null path rather than passed to the string parser.
                builder.path = (value.isNull() ? null : mStringParser.parse(value));
              }
              break;
          }
          
        } catch (JsonContractException ex) {
          // The failure is logged and the remaining keys are still read, leaving path as it was
          // before this key.
          ServiceTypesProxy.getInstance().exception(ex, key + " failed to parse when parsing NotificationPlayKeyMomentAction so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      // This check runs only after every key has been visited, so key order does not matter; an
      // object such as {} reaches here with path still null.
      JsonParsingUtils.checkNotNull(builder.path, this, "path");
      return builder.build();
    }
    
    @Nonnull
    private NotificationPlayKeyMomentAction parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      final NotificationPlayKeyMomentAction.Builder builder = new NotificationPlayKeyMomentAction.Builder();
      // The stream must already sit on START_OBJECT; the first nextToken below then moves to the
      // first field name or to the end of the object.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
      while (JsonValidator.isInsideObject(jp.nextToken())) {
        if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
          String key = jp.getCurrentName();
          // This advances onto the value so currToken and the string parser both see the value
          // token.
          jp.nextToken();
          JsonToken currToken = jp.getCurrentToken();
          try {
            switch (key.hashCode()) {
              case 3433509: 
                if (key.equals("path")) {
                  // A repeated path key overwrites the earlier value.
                  builder.path = (currToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                } else {
                  jp.skipChildren();
                }
                break;
              default: 
                // Nested objects or arrays under keys this type does not know are skipped whole,
                // keeping the loop aligned on field names.
                jp.skipChildren();
            }
            
          } catch (JsonContractException ex) {
            ServiceTypesProxy.getInstance().exception(ex, key + " failed to parse when parsing NotificationPlayKeyMomentAction so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
        }
      }
      JsonParsingUtils.checkNotNull(builder.path, this, "path");
      return builder.build();
    }
  }
}
