/*
 * Holds one required string, path, as an immutable value and reads it from JSON given either as a
 * Jackson tree node or as a streaming token parser. Each public parse call opens a trace through
 * ServiceTypesProxy, hands off to the matching parseInternal, and closes the trace in finally.
 * Both readers fill a mutable Builder key by key. They log and continue past a field that breaks
 * its contract, then check path once the whole object is read. The constructor's Preconditions
 * check backs this up, so no instance is built with a null path.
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

public class NotificationDeepLinkModeAction {
  public final String path;
  
  private NotificationDeepLinkModeAction(NotificationDeepLinkModeAction.Builder builder) {
    // Preconditions.checkNotNull throws NullPointerException with this message when path is null,
    // which also covers Builder use outside the parsers.
    this.path = Preconditions.checkNotNull(builder.path, "Unexpected null field: path");
  }
  
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof NotificationDeepLinkModeAction)) {
      return false;
    }
    NotificationDeepLinkModeAction other = (NotificationDeepLinkModeAction)obj;
    // Equality and hashCode both rest on path alone, so two actions with the same path act as the
    // same map key.
    return com.google.common.base.Objects.equal(this.path, other.path);
  }
  
  public int hashCode() {
    return com.google.common.base.Objects.hashCode(this.path);
  }
  
  public String toString() {
    return MoreObjects.toStringHelper(this).add("path", this.path).toString();
  }
  
  /**
   * This is a mutable holder with no validation; path may stay null until build, where the
   * constructor rejects it.
   */
  public static class Builder {
    public String path;
    
    public NotificationDeepLinkModeAction build() {
      return new NotificationDeepLinkModeAction(this);
    }
  }
  
  public static class Parser extends JacksonJsonParserBase<NotificationDeepLinkModeAction> {
    /**
     * This parser is only reached for non-null values, because both readers map a JSON null to a
     * null path themselves.
     */
    private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
    
    public Parser(ObjectMapper objectMapper) {
      super(objectMapper);
    }
    
    @Nonnull
    public NotificationDeepLinkModeAction parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
      ServiceTypesProxy servicetypesproxy = ServiceTypesProxy.getInstance();
      Object traceTag = servicetypesproxy.beginTrace("NotificationDeepLinkModeAction:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        // This runs even when parsing throws, so each beginTrace is matched by an endTrace.
        servicetypesproxy.endTrace(traceTag);
      }
    }
    
    @Nonnull
    public NotificationDeepLinkModeAction parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      ServiceTypesProxy servicetypesproxy = ServiceTypesProxy.getInstance();
      Object traceTag = servicetypesproxy.beginTrace("NotificationDeepLinkModeAction:Parse");
      try {
        return parseInternal(jp);
      } finally {
        servicetypesproxy.endTrace(traceTag);
      }
    }
    
    @Nonnull
    private NotificationDeepLinkModeAction parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
      // Anything other than a JSON object is rejected before any field is looked at.
      JsonParsingUtils.throwIfNotObject(node, "NotificationDeepLinkModeAction");
      final NotificationDeepLinkModeAction.Builder builder = new NotificationDeepLinkModeAction.Builder();
      Iterator<String> it = node.fieldNames();
      while (it.hasNext()) {
        String key = it.next();
        JsonNode value = node.get(key);
        try {
          // Keys are matched by hash first and confirmed with equals; any other key, including one
          // that shares the hash, is ignored.
          switch (key.hashCode()) {
            case 3433509: 
              if (key.equals("path")) {
                // A JSON null leaves path null, so {"path": null} ends the same way as an object
                // with no path key at all.
                builder.path = (value.isNull() ? null : mStringParser.parse(value));
              }
              break;
          }
          
        } catch (JsonContractException ex) {
          // One bad field does not abort the object; path simply stays unset, and the check after
          // the loop decides the outcome.
          ServiceTypesProxy.getInstance().exception(ex, key + " failed to parse when parsing NotificationDeepLinkModeAction so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      JsonParsingUtils.checkNotNull(builder.path, this, "path");
      return builder.build();
    }
    
    @Nonnull
    private NotificationDeepLinkModeAction parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      final NotificationDeepLinkModeAction.Builder builder = new NotificationDeepLinkModeAction.Builder();
      // Callers must hand over the parser already positioned on the object's START_OBJECT token.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
      while (JsonValidator.isInsideObject(jp.nextToken())) {
        if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
          String key = jp.getCurrentName();
          // This steps from the field name onto its value, so currToken describes the value rather
          // than the name.
          jp.nextToken();
          JsonToken currToken = jp.getCurrentToken();
          try {
            switch (key.hashCode()) {
              case 3433509: 
                if (key.equals("path")) {
                  // If path appears twice in the stream, the later value replaces the earlier one.
                  builder.path = (currToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                } else {
                  jp.skipChildren();
                }
                break;
              default: 
                // For an unknown key holding an object or array, skipChildren moves to its closing
                // token so the next loop step reads the following field name; on a scalar value it
                // does nothing.
                jp.skipChildren();
            }
            
          } catch (JsonContractException ex) {
            ServiceTypesProxy.getInstance().exception(ex, key + " failed to parse when parsing NotificationDeepLinkModeAction so we may drop this from the response (if field was required). Will try to continue parsing.");
            jp.skipChildren();
          }
        }
      }
      JsonParsingUtils.checkNotNull(builder.path, this, "path");
      return builder.build();
    }
  }
}
