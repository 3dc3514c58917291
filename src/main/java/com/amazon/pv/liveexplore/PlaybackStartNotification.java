/*
 * Marks a trigger that fires when playback starts and carries no data of its own. The nested
 * Parser confirms that tree input is an object, or skips over an object in a token stream, and
 * then returns an instance built from an empty Builder. Both parse entry points are traced, and
 * any two instances compare equal.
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

public class PlaybackStartNotification {
  /**
   * The builder supplies nothing, since this type has no fields.
   */
  private PlaybackStartNotification(PlaybackStartNotification.Builder _builder) {}
  
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof PlaybackStartNotification)) {
      return false;
    }
    // Every instance of this type equals every other one, as no fields exist to compare.
    return true;
  }
  
  public int hashCode() {
    // The class hash is shared by all instances of this class, in line with equals treating them
    // as equal.
    return getClass().hashCode();
  }
  
  public String toString() {
    return MoreObjects.toStringHelper(this).toString();
  }
  
  public static class Builder {
    public PlaybackStartNotification build() {
      return new PlaybackStartNotification(this);
    }
  }
  
  public static class Parser extends JacksonJsonParserBase<PlaybackStartNotification> {
    public Parser(ObjectMapper objectMapper) {
      super(objectMapper);
    }
    
    @Nonnull
    public PlaybackStartNotification parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
      ServiceTypesProxy servicetypesproxy = ServiceTypesProxy.getInstance();
      Object traceTag = servicetypesproxy.beginTrace("PlaybackStartNotification:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        // The trace ends here on both success and failure.
        servicetypesproxy.endTrace(traceTag);
      }
    }
    
    @Nonnull
    public PlaybackStartNotification parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      ServiceTypesProxy servicetypesproxy = ServiceTypesProxy.getInstance();
      Object traceTag = servicetypesproxy.beginTrace("PlaybackStartNotification:Parse");
      try {
        return parseInternal(jp);
      } finally {
        servicetypesproxy.endTrace(traceTag);
      }
    }
    
    @Nonnull
    private PlaybackStartNotification parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
      // Tree input must be a JSON object; any fields it holds are ignored, so {} and a populated
      // object give equal results.
      JsonParsingUtils.throwIfNotObject(node, "PlaybackStartNotification");
      return new PlaybackStartNotification.Builder().build();
    }
    
    @Nonnull
    private PlaybackStartNotification parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      // The contents of the current object are skipped, so the parser is left on its closing
      // token on return.
      jp.skipChildren();
      return new PlaybackStartNotification.Builder().build();
    }
  }
}
