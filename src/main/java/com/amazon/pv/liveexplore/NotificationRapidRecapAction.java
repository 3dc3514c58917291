/*
 * Represents an action that carries no data. Its Parser checks only the outer shape of the input
 * and ignores any field inside it. Tracing wraps both parse entry points exactly as in the other
 * actions, and every result is built from an empty Builder, so all instances behave alike.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import java.io.IOException;

import javax.annotation.Nonnull;

public class NotificationRapidRecapAction {
  /**
   * No state is read from the builder because the type has no fields.
   */
  private NotificationRapidRecapAction(NotificationRapidRecapAction.Builder _builder) {}
  
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof NotificationRapidRecapAction)) {
      return false;
    }
    // Any two instances of this type compare equal, since there are no fields to tell them apart.
    return true;
  }
  
  public int hashCode() {
    // All instances of this class share one hash value, which agrees with equals treating them as
    // equal.
    return getClass().hashCode();
  }
  
  public String toString() {
    return MoreObjects.toStringHelper(this).toString();
  }
  
  public static class Builder {
    public NotificationRapidRecapAction build() {
      return new NotificationRapidRecapAction(this);
    }
  }
  
  public static class Parser extends JacksonJsonParserBase<NotificationRapidRecapAction> {
    public Parser(ObjectMapper objectMapper) {
      super(objectMapper);
    }
    
    @Nonnull
    public NotificationRapidRecapAction parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
      ServiceTypesProxy servicetypesproxy = ServiceTypesProxy.getInstance();
      Object traceTag = servicetypesproxy.beginTrace("NotificationRapidRecapAction:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        // Ending the trace in finally keeps begin and end paired when parsing fails.
        servicetypesproxy.endTrace(traceTag);
      }
    }
    
    @Nonnull
    public NotificationRapidRecapAction parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      ServiceTypesProxy servicetypesproxy = ServiceTypesProxy.getInstance();
      Object traceTag = servicetypesproxy.beginTrace("NotificationRapidRecapAction:Parse");
      try {
        return parseInternal(jp);
      } finally {
        servicetypesproxy.endTrace(traceTag);
      }
    }
    
    @Nonnull
    private NotificationRapidRecapAction parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
      // Even though no field is read, tree input must still be a JSON object; {} and an object
      // with any fields both yield the same result.
      JsonParsingUtils.throwIfNotObject(node, "NotificationRapidRecapAction");
      return new NotificationRapidRecapAction.Builder().build();
    }
    
    @Nonnull
    private NotificationRapidRecapAction parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      // The contents of the current object are skipped, so the parser is left on its closing
      // token on return.
      jp.skipChildren();
      return new NotificationRapidRecapAction.Builder().build();
    }
  }
}
