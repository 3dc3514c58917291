/*
 * Immutable description of a device built from a JSON object, with a nested Parser that reads it
 * either from a streaming JsonParser or from a JsonNode tree. Both parse paths follow the same
 * steps: they fill a mutable Builder one field at a time, log and skip any value that fails to
 * parse, check the three required strings firmware, deviceTypeId and dsn with
 * JsonParsingUtils.checkNotNull, and then call build(). The private constructor wraps the eleven
 * other strings in Guava Optional and throws NullPointerException if a required one is still null.
 * equals, hashCode and toString all use the same fourteen fields.
 */
package com.amazon.atvplaybackoptimizationservice;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Device
{
   /**
    * Optional fields are never null themselves; a JSON value that is absent or explicitly null
    * becomes Optional.absent().
    */
   @Nonnull
   public final Optional<String> deviceChipset;

   @Nonnull
   public final Optional<String> playerVersion;

   /**
    * Required field; it is guaranteed non-null because the constructor rejects null, so it is a
    * plain String rather than an Optional.
    */
   @Nonnull
   public final String firmware;

   @Nonnull
   public final String deviceTypeId;

   @Nonnull
   public final Optional<String> operatingSystemName;

   @Nonnull
   public final Optional<String> clientVersion;

   @Nonnull
   public final Optional<String> softwareVersion;

   @Nonnull
   public final Optional<String> playerType;

   @Nonnull
   public final Optional<String> operatingSystemVersion;

   @Nonnull
   public final Optional<String> deviceModel;

   @Nonnull
   public final Optional<String> playerName;

   @Nonnull
   public final String dsn;

   @Nonnull
   public final Optional<String> userAgent;

   @Nonnull
   public final Optional<String> tenantId;

   /**
    * Turns a JSON object into a Device; both public parse overloads wrap the matching
    * parseInternal in a trace and share the same field names and required-field checks.
    */
   public static class Parser extends JacksonJsonParserBase<Device> {

      /**
       * One shared singleton parser reads every string field, so both parse paths accept and
       * reject values in the same way.
       */
      private final SimpleParsers.StringParser stringParser = SimpleParsers.StringParser.INSTANCE;

      public Parser(@Nonnull final ObjectMapper objectMapper) {
         super(objectMapper);
      }
      @Override
      @Nonnull
      public Device parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
      {
         final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
         // The trace begun here is ended in the finally block, so it is closed whether
         // parseInternal returns or throws.
         final Object apiCallTrace = serviceTypesProxy.beginTrace("Device:Parse");
         try {
            return parseInternal(parser);
         } finally {
            serviceTypesProxy.endTrace(apiCallTrace);
         }
      }

      @Override
      @Nonnull
      public Device parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
         final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
         final Object apiCallTrace = serviceTypesProxy.beginTrace("Device:ParseTree");
         try {
            return parseInternal(node);
         } finally {
            serviceTypesProxy.endTrace(apiCallTrace);
         }
      }

      @Nonnull
      private Device parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
         // The node must be a JSON object; every field is then read by name, and the field order
         // in the input does not matter.
         JsonParsingUtils.throwIfNotObject(node, "Device");
         final Device.Builder builder = new Builder();

         // Unknown field names match no case in the switch and are simply ignored, because a tree
         // node needs no skipping.
         final Iterator<String> fieldNameIterator = node.fieldNames();
         while(fieldNameIterator.hasNext()) {
            final String fieldName = fieldNameIterator.next();
            final JsonNode fieldNode = node.get(fieldName);
            try {
               switch (fieldName) {

                  case "deviceChipset":
                     // An explicit JSON null leaves the builder field null, exactly as if the key
                     // were missing.
                     builder.deviceChipset = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;

                  case "playerVersion":
                     builder.playerVersion = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;

                  case "firmware":
                     builder.firmware = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;

                  case "deviceTypeId":
                     builder.deviceTypeId = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;

                  case "operatingSystemName":
                     builder.operatingSystemName = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;

                  case "clientVersion":
                     builder.clientVersion = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;

                  case "softwareVersion":
                     builder.softwareVersion = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;

                  case "playerType":
                     builder.playerType = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;

                  case "operatingSystemVersion":
                     builder.operatingSystemVersion = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;

                  case "deviceModel":
                     builder.deviceModel = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;

                  case "playerName":
                     builder.playerName = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;

                  case "dsn":
                     builder.dsn = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;

                  case "userAgent":
                     builder.userAgent = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;

                  case "tenantId":
                     builder.tenantId = fieldNode.isNull() ? null : stringParser.parse(fieldNode);
                     break;
               }
            } catch (final JsonContractException e) {
               // A field whose value stringParser rejects keeps whatever the builder already held,
               // which is null if this is its first occurrence. Only JsonContractException is
               // caught; an IOException still aborts the whole parse.
               ServiceTypesProxy.getInstance().exception(e,
                       fieldName + " failed to parse when parsing Device so we may drop this from the response (if field was required). Will try to continue parsing."
               );
            }
         }
         // These checks run only after every field has been read, so a required field may appear
         // anywhere in the object, and a bad optional field never prevents a Device from being
         // built.
         JsonParsingUtils.checkNotNull(builder.firmware, this, "firmware");
         JsonParsingUtils.checkNotNull(builder.deviceTypeId, this, "deviceTypeId");
         JsonParsingUtils.checkNotNull(builder.dsn, this, "dsn");

         return builder.build();
      }

      @Nonnull
      private Device parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {

         final Device.Builder builder = new Builder();
         // The caller must leave the parser positioned on the object's START_OBJECT token; the
         // loop below consumes tokens from there onward.
         JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
         JsonToken token;
         // Each pass advances one token, and the loop runs for as long as
         // JsonValidator.isInsideObject accepts that token. Tokens other than FIELD_NAME are not
         // processed.
         while (JsonValidator.isInsideObject(token = parser.nextToken())) {
            if (token == JsonToken.FIELD_NAME) {
               final String fieldName = parser.getCurrentName();
               // This step moves from the field name to its value, so fieldToken and stringParser
               // both see the value token and not the name.
               parser.nextToken();
               final JsonToken fieldToken = parser.getCurrentToken();
               try {
                  switch (fieldName) {

                     case "deviceChipset":
                        // A repeated key overwrites the earlier value, so the last occurrence
                        // wins, and a later null clears an earlier string.
                        builder.deviceChipset = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     case "playerVersion":
                        builder.playerVersion = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     case "firmware":
                        builder.firmware = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     case "deviceTypeId":
                        builder.deviceTypeId = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     case "operatingSystemName":
                        builder.operatingSystemName = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     case "clientVersion":
                        builder.clientVersion = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     case "softwareVersion":
                        builder.softwareVersion = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     case "playerType":
                        builder.playerType = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     case "operatingSystemVersion":
                        builder.operatingSystemVersion = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     case "deviceModel":
                        builder.deviceModel = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     case "playerName":
                        builder.playerName = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     case "dsn":
                        builder.dsn = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     case "userAgent":
                        builder.userAgent = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     case "tenantId":
                        builder.tenantId = fieldToken == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                        break;

                     default:
                        // An unknown field may hold an object or an array. skipChildren steps over
                        // the whole value so that the next nextToken lands on the following field
                        // name. For example, with {"extra":{"a":1},"dsn":"X"}, the nested object
                        // is skipped and "dsn" is still read.
                        parser.skipChildren();
                        break;
                  }
               } catch (final JsonContractException e) {
                  // The parser skips the rest of a failed value in case it was a container, so
                  // that parsing can continue at the next field instead of stopping inside it.
                  parser.skipChildren();
                  ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Device so we may drop this from the response (if field was required). Will try to continue parsing.");
               }
            }
         }

         // These are the same required-field checks as the tree path, so either input form
         // enforces the same rules.
         JsonParsingUtils.checkNotNull(builder.firmware, this, "firmware");
         JsonParsingUtils.checkNotNull(builder.deviceTypeId, this, "deviceTypeId");
         JsonParsingUtils.checkNotNull(builder.dsn, this, "dsn");

         return builder.build();
      }


   }


   /**
    * This constructor is private, so instances come only from Builder.build, whether called
    * directly or through Parser.
    */
   private Device(@Nullable final String deviceChipset, @Nullable final String playerVersion, @Nonnull final String firmware, @Nonnull final String deviceTypeId, @Nullable final String operatingSystemName, @Nullable final String clientVersion, @Nullable final String softwareVersion, @Nullable final String playerType, @Nullable final String operatingSystemVersion, @Nullable final String deviceModel, @Nullable final String playerName, @Nonnull final String dsn, @Nullable final String userAgent, @Nullable final String tenantId) {
      this.deviceChipset = Optional.fromNullable(deviceChipset);
      this.playerVersion = Optional.fromNullable(playerVersion);
      // Guava's checkNotNull throws NullPointerException with this message when the argument is
      // null; it is the last guard for callers that use Builder without going through Parser.
      this.firmware = Preconditions.checkNotNull(firmware, "Unexpected null field: firmware");
      this.deviceTypeId = Preconditions.checkNotNull(deviceTypeId, "Unexpected null field: deviceTypeId");
      this.operatingSystemName = Optional.fromNullable(operatingSystemName);
      this.clientVersion = Optional.fromNullable(clientVersion);
      this.softwareVersion = Optional.fromNullable(softwareVersion);
      this.playerType = Optional.fromNullable(playerType);
      this.operatingSystemVersion = Optional.fromNullable(operatingSystemVersion);
      this.deviceModel = Optional.fromNullable(deviceModel);
      this.playerName = Optional.fromNullable(playerName);
      this.dsn = Preconditions.checkNotNull(dsn, "Unexpected null field: dsn");
      this.userAgent = Optional.fromNullable(userAgent);
      this.tenantId = Optional.fromNullable(tenantId);
   }

   /**
    * The builder has plain public mutable fields with no checks, and any field may be set in any
    * order. Validation happens only when build() calls the constructor.
    */
   @java.lang.SuppressWarnings("all")
   public static class Builder {
      @SuppressWarnings("all")
      public String deviceChipset;
      @SuppressWarnings("all")
      public String playerVersion;
      @SuppressWarnings("all")
      public String firmware;
      @SuppressWarnings("all")
      public String deviceTypeId;
      @SuppressWarnings("all")
      public String operatingSystemName;
      @SuppressWarnings("all")
      public String clientVersion;
      @SuppressWarnings("all")
      public String softwareVersion;
      @SuppressWarnings("all")
      public String playerType;
      @SuppressWarnings("all")
      public String operatingSystemVersion;
      @SuppressWarnings("all")
      public String deviceModel;
      @SuppressWarnings("all")
      public String playerName;
      @SuppressWarnings("all")
      public String dsn;
      @SuppressWarnings("all")
      public String userAgent;
      @SuppressWarnings("all")
      public String tenantId;

      @SuppressWarnings("all")
      public Builder() {
      }

      @SuppressWarnings("all")
      public Device build() {
         // The arguments must stay in the constructor's parameter order. All of them are Strings,
         // so swapping two would still compile but would store values under the wrong fields.
         return new Device(
                 deviceChipset,
                 playerVersion,
                 firmware,
                 deviceTypeId,
                 operatingSystemName,
                 clientVersion,
                 softwareVersion,
                 playerType,
                 operatingSystemVersion,
                 deviceModel,
                 playerName,
                 dsn,
                 userAgent,
                 tenantId
         );
      }

   }

   @java.lang.Override
   @SuppressWarnings("all")
   public boolean equals(java.lang.Object o) {
      // This identity check is a shortcut that skips the fourteen field comparisons when the
      // object is compared with itself.
      if (o == this) return true;
      if (!(o instanceof Device)) return false;
      final Device other = (Device) o;
      // The Optional fields are compared as wrappers. Two absent values are equal, while an absent
      // value and Optional.of("") are not, so an empty string and a missing field count as
      // different.
      return Objects.equal(deviceChipset, other.deviceChipset) &&
              Objects.equal(playerVersion, other.playerVersion) &&
              Objects.equal(firmware, other.firmware) &&
              Objects.equal(deviceTypeId, other.deviceTypeId) &&
              Objects.equal(operatingSystemName, other.operatingSystemName) &&
              Objects.equal(clientVersion, other.clientVersion) &&
              Objects.equal(softwareVersion, other.softwareVersion) &&
              Objects.equal(playerType, other.playerType) &&
              Objects.equal(operatingSystemVersion, other.operatingSystemVersion) &&
              Objects.equal(deviceModel, other.deviceModel) &&
              Objects.equal(playerName, other.playerName) &&
              Objects.equal(dsn, other.dsn) &&
              Objects.equal(userAgent, other.userAgent) &&
              Objects.equal(tenantId, other.tenantId);
   }

   @java.lang.Override
   @SuppressWarnings("all")
   public int hashCode() {
      // This hashes the same fields that equals compares, which keeps equal Devices producing
      // equal hash codes.
      return Objects.hashCode(deviceChipset, playerVersion, firmware, deviceTypeId, operatingSystemName, clientVersion, softwareVersion, playerType, operatingSystemVersion, deviceModel, playerName, dsn, userAgent, tenantId);
   }

   @java.lang.Override
   @SuppressWarnings("all")
   public String toString() {
      // Optional fields print through their own toString, so a missing value shows as
      // Optional.absent() instead of null.
      return MoreObjects.toStringHelper(this)
              .add("deviceChipset", deviceChipset)
              .add("playerVersion", playerVersion)
              .add("firmware", firmware)
              .add("deviceTypeId", deviceTypeId)
              .add("operatingSystemName", operatingSystemName)
              .add("clientVersion", clientVersion)
              .add("softwareVersion", softwareVersion)
              .add("playerType", playerType)
              .add("operatingSystemVersion", operatingSystemVersion)
              .add("deviceModel", deviceModel)
              .add("playerName", playerName)
              .add("dsn", dsn)
              .add("userAgent", userAgent)
              .add("tenantId", tenantId)
              .toString();
   }
}
