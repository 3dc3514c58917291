/*
 * Describes when a notification fires, through two optional nested triggers,
 * playbackStartNotification and timedNotification, each read from JSON by its own child parser.
 * Parsing runs on a tree node or a token stream, traced through ServiceTypesProxy, with each
 * recognised key handed to the matching child parser and the result stored in a Builder. No field
 * is required, so an empty object or one whose nested values fail to parse still yields a trigger,
 * with the affected fields absent. The constructor wraps both builder fields in Optional, and
 * callers read presence from those Optionals.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class NotificationTrigger {
  public final Optional<PlaybackStartNotification> playbackStartNotification;
  public final Optional<TimedNotification> timedNotification;
  
  private NotificationTrigger(NotificationTrigger.Builder builder) {
    // Optional.fromNullable turns a missing key, a JSON null or a failed nested parse into
    // Optional.absent(), so neither field is ever null itself.
    this.playbackStartNotification = Optional.fromNullable(builder.playbackStartNotification);
    this.timedNotification = Optional.fromNullable(builder.timedNotification);
  }
  
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof NotificationTrigger)) {
      return false;
    }
    NotificationTrigger other = (NotificationTrigger)obj;
    // Both Optionals must match, so a trigger with only a timed notification differs from one that
    // also has a playback-start notification.
    return com.google.common.base.Objects.equal(this.playbackStartNotification, other.playbackStartNotification) && com.google.common.base.Objects.equal(this.timedNotification, other.timedNotification);
  }
  
  public int hashCode() {
    // The two Optionals are hashed together, in the same order equals compares them, so equal
    // triggers always hash the same.
    return com.google.common.base.Objects.hashCode(new Object[] { this.playbackStartNotification, this.timedNotification });
  }
  
  public String toString() {
    return MoreObjects.toStringHelper(this).add("playbackStartNotification", this.playbackStartNotification).add("timedNotification", this.timedNotification).toString();
  }
  
  public static class Builder {
    /**
     * Both fields may stay null; the constructor turns null into an absent Optional instead of
     * rejecting it.
     */
    public PlaybackStartNotification playbackStartNotification;
    public TimedNotification timedNotification;
    
    public NotificationTrigger build() {
      return new NotificationTrigger(this);
    }
  }
  
  public static class Parser extends JacksonJsonParserBase<NotificationTrigger> {
    private final TimedNotification.Parser mTimedNotificationParser;
    private final PlaybackStartNotification.Parser mPlaybackStartNotificationParser;
    
    public Parser(ObjectMapper objectMapper) {
      super(objectMapper);
      // The child parsers are built once per Parser from the same ObjectMapper and reused for
      // every object this parser reads.
      this.mTimedNotificationParser = new TimedNotification.Parser(objectMapper);
      this.mPlaybackStartNotificationParser = new PlaybackStartNotification.Parser(objectMapper);
    }
    
    @Nonnull
    public NotificationTrigger parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
      ServiceTypesProxy servicetypesproxy = ServiceTypesProxy.getInstance();
      Object traceTag = servicetypesproxy.beginTrace("NotificationTrigger:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        // This closes the trace even if a child parser throws.
        servicetypesproxy.endTrace(traceTag);
      }
    }
    
    @Nonnull
    public NotificationTrigger parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      ServiceTypesProxy servicetypesproxy = ServiceTypesProxy.getInstance();
      Object traceTag = servicetypesproxy.beginTrace("NotificationTrigger:Parse");
      try {
        return parseInternal(jp);
      } finally {
        servicetypesproxy.endTrace(traceTag);
      }
    }
    
    @Nonnull
    private NotificationTrigger parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
      // The check rejects anything but a JSON object before any child parser is called.
      JsonParsingUtils.throwIfNotObject(node, "NotificationTrigger");
      final NotificationTrigger.Builder builder = new NotificationTrigger.Builder();
      Iterator<String> it = node.fieldNames();
      while (it.hasNext()) {
        String key = it.next();
        JsonNode value = node.get(key);
        try {
          // Keys are dispatched on hash and confirmed with equals, so only these two exact names
          // reach a child parser; all others are ignored.
          switch (key.hashCode()) {
            case -919746110: 
              if (key.equals("timedNotification")) {
                // A JSON null becomes an absent timed notification instead of being passed to the
                // child parser.
                builder.timedNotification = (value.isNull() ? null : this.mTimedNotificationParser.parse(value));
              }
              break;
            case 1597972882: 
              if (key.equals("playbackStartNotification")) {
                builder.playbackStartNotification = (value.isNull() ? null : this.mPlaybackStartNotificationParser.parse(value));
              }
              break;
          }
          
        } catch (JsonContractException ex) {
          // A nested contract failure leaves that field null, which the constructor turns into an
          // absent Optional, and the loop carries on with the next key.
          ServiceTypesProxy.getInstance().exception(ex, key + " failed to parse when parsing NotificationTrigger so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      // There is no required-field check here, so an empty object returns a trigger with both
      // Optionals absent.
      return builder.build();
    }
    
    @Nonnull
    private NotificationTrigger parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      final NotificationTrigger.Builder builder = new NotificationTrigger.Builder();
      // The stream must already be on START_OBJECT when this is called.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
      while (JsonValidator.isInsideObject(jp.nextToken())) {
        if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
          String key = jp.getCurrentName();
          // This moves onto the field's value so the child parser starts at the value's first
          // token.
          jp.nextToken();
          JsonToken currToken = jp.getCurrentToken();
          try {
            switch (key.hashCode()) {
              case -919746110: 
                if (key.equals("timedNotification")) {
                  builder.timedNotification = (currToken == JsonToken.VALUE_NULL ? null : this.mTimedNotificationParser.parse(jp));
                } else {
                  jp.skipChildren();
                }
                break;
              case 1597972882: 
                if (key.equals("playbackStartNotification")) {
                  // For an object value, the playback-start child parser skips to that object's
                  // closing token, leaving the loop ready for the next field name.
                  builder.playbackStartNotification = (currToken == JsonToken.VALUE_NULL ? null : this.mPlaybackStartNotificationParser.parse(jp));
                } else {
                  jp.skipChildren();
                }
                break;
              default: 
                // An unknown key's nested object or array is skipped whole so it is not mistaken
                // for fields of this object.
                jp.skipChildren();
            }
            
          } catch (JsonContractException ex) {
            ServiceTypesProxy.getInstance().exception(ex, key + " failed to parse when parsing NotificationTrigger so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
        }
      }
      return builder.build();
    }
  }
}
