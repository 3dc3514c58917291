/*
 * Holds the data for a gauge with a left side and a right side. Each side has a title, a value, a
 * name and a percentage. A Parser fills a mutable Builder from JSON, either from a JsonNode tree
 * or from a streaming JsonParser, then checks the required fields and calls build(). Seven fields
 * are required (ltTitle, ltPct, rtName, ltVal, ltName, rtPct, rtVal); the other four are optional
 * and become Guava Optionals. When a single field breaks its contract, the error is reported and
 * parsing continues, so the required-field checks at the end decide whether a usable object can
 * still come out.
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
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Immutable once built: every field is final and is set only from a Builder in the private
 * constructor.
 */
public class DualColorGaugeComponent
{
    /**
     * Required fields are plain types that are never null after construction; optional fields are
     * Optionals, never null themselves, and absent when the builder held null.
     */
    public final String ltTitle;
    public final Optional<String> rtTitleSuffix;
    public final Optional<CardContentAccessibility> accessibility;
    public final Optional<String> ltValSuffix;
    /**
     * Left and right percentages are stored as boxed Floats exactly as parsed; nothing here limits
     * their range.
     */
    public final Float ltPct;
    public final Optional<String> rtTitle;
    public final Optional<String> rtValSuffix;
    public final String rtName;
    public final String ltVal;
    public final String ltName;
    public final Float rtPct;
    public final String rtVal;

    
        /**
         * Required fields go through Preconditions.checkNotNull, which throws NullPointerException
         * with the named message if the builder left one null. Optional fields use
         * Optional.fromNullable, so a null builder field becomes Optional.absent(). Later changes
         * to the builder do not reassign these final fields.
         */
        private DualColorGaugeComponent(@Nonnull final Builder builder) {
            this.ltTitle = Preconditions.checkNotNull(builder.ltTitle, "Unexpected null field: ltTitle");
            this.rtTitleSuffix = Optional.fromNullable(builder.rtTitleSuffix);
            this.accessibility = Optional.fromNullable(builder.accessibility);
            this.ltValSuffix = Optional.fromNullable(builder.ltValSuffix);
            this.ltPct = Preconditions.checkNotNull(builder.ltPct, "Unexpected null field: ltPct");
            this.rtTitle = Optional.fromNullable(builder.rtTitle);
            this.rtValSuffix = Optional.fromNullable(builder.rtValSuffix);
            this.rtName = Preconditions.checkNotNull(builder.rtName, "Unexpected null field: rtName");
            this.ltVal = Preconditions.checkNotNull(builder.ltVal, "Unexpected null field: ltVal");
            this.ltName = Preconditions.checkNotNull(builder.ltName, "Unexpected null field: ltName");
            this.rtPct = Preconditions.checkNotNull(builder.rtPct, "Unexpected null field: rtPct");
            this.rtVal = Preconditions.checkNotNull(builder.rtVal, "Unexpected null field: rtVal");
        }
    
    /**
     * Compares all twelve fields. Optionals compare by presence and content, so two instances that
     * both lack rtTitle are equal on that field. The Float fields use Float.equals, which treats
     * NaN as equal to NaN and 0.0 as different from -0.0.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
    
        if (!(o instanceof DualColorGaugeComponent)) {
          return false;
        }
    
        final DualColorGaugeComponent other = (DualColorGaugeComponent) o;
        return
          Objects.equal(this.ltTitle, other.ltTitle)
            && Objects.equal(this.rtTitleSuffix, other.rtTitleSuffix)
            && Objects.equal(this.accessibility, other.accessibility)
            && Objects.equal(this.ltValSuffix, other.ltValSuffix)
            && Objects.equal(this.ltPct, other.ltPct)
            && Objects.equal(this.rtTitle, other.rtTitle)
            && Objects.equal(this.rtValSuffix, other.rtValSuffix)
            && Objects.equal(this.rtName, other.rtName)
            && Objects.equal(this.ltVal, other.ltVal)
            && Objects.equal(this.ltName, other.ltName)
            && Objects.equal(this.rtPct, other.rtPct)
            && Objects.equal(this.rtVal, other.rtVal);
    }
    
    /**
     * Hashes the same twelve fields that equals compares, so equal instances always get equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
          this.ltTitle,
          this.rtTitleSuffix,
          this.accessibility,
          this.ltValSuffix,
          this.ltPct,
          this.rtTitle,
          this.rtValSuffix,
          this.rtName,
          this.ltVal,
          this.ltName,
          this.rtPct,
          this.rtVal);
    }
    
    /**
     * Optional fields print through Guava's Optional.toString, as Optional.of(value) or
     * Optional.absent().
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
          .add("ltTitle", ltTitle)
          .add("rtTitleSuffix", rtTitleSuffix)
          .add("accessibility", accessibility)
          .add("ltValSuffix", ltValSuffix)
          .add("ltPct", ltPct)
          .add("rtTitle", rtTitle)
          .add("rtValSuffix", rtValSuffix)
          .add("rtName", rtName)
          .add("ltVal", ltVal)
          .add("ltName", ltName)
          .add("rtPct", rtPct)
          .add("rtVal", rtVal)
          .toString();
    }

    /**
     * Mutable staging area with public fields, where null means not set. The fields are validated
     * only when build() runs the constructor. Each build() call makes a new instance, so one
     * builder can produce several objects.
     */
    public static class Builder {

        public String ltTitle;
        public String rtTitleSuffix;
        public CardContentAccessibility accessibility;
        public String ltValSuffix;
        public Float ltPct;
        public String rtTitle;
        public String rtValSuffix;
        public String rtName;
        public String ltVal;
        public String ltName;
        public Float rtPct;
        public String rtVal;

        public Builder() {
            // do nothing
        }

        /**
         * Throws NullPointerException if any of the seven required fields is still null.
         */
        public DualColorGaugeComponent build() {
            return new DualColorGaugeComponent(this);
        }
        
        
    }

    /**
     * Turns JSON into DualColorGaugeComponent through two matching paths, one over a JsonNode tree
     * and one over a streaming parser. Both paths dispatch on the same field names and apply the
     * same required-field checks.
     */
    public static class Parser extends JacksonJsonParserBase<DualColorGaugeComponent> {

        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * Both ltPct and rtPct are read through this float parser; every other scalar field uses
         * mStringParser.
         */
        private final SimpleParsers.FloatParser mPercentParser = SimpleParsers.FloatParser.INSTANCE;
        /**
         * Built from the same ObjectMapper so the nested accessibility object is parsed under the
         * same mapper settings.
         */
        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;
        
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            
            this.mCardContentAccessibilityParser = new CardContentAccessibility.Parser(mapper);
            
        }

        /**
         * Brackets the tree parse with a trace labelled ParseTree. The finally block ends the
         * trace even when parseInternal throws.
         */
        @Override
        @Nonnull
        public DualColorGaugeComponent parse(@Nonnull final JsonNode root)
          throws IOException, JsonContractException {
          final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
          final Object trace = typesProxy.beginTrace("DualColorGaugeComponent:ParseTree");
          try {
            return parseInternal(root);
          } finally {
            typesProxy.endTrace(trace);
          }
        }
    
        /**
         * Same tracing as the tree overload but labelled Parse, so the two input paths can be told
         * apart in the traces.
         */
        @Override
        @Nonnull
        public DualColorGaugeComponent parse(@Nonnull final JsonParser parser)
          throws IOException, JsonParseException, JsonContractException {
          final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
          final Object trace = typesProxy.beginTrace("DualColorGaugeComponent:Parse");
          try {
            return parseInternal(parser);
          } finally {
            typesProxy.endTrace(trace);
          }
        }
        
        /**
         * Tree path. The root must be a JSON object, checked before any field is read.
         */
        @Nonnull
        private DualColorGaugeComponent parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            JsonParsingUtils.throwIfNotObject(root, "DualColorGaugeComponent");
            final DualColorGaugeComponent.Builder builder = new Builder();

            // Walks the object's own keys and looks each one up with root.get. Keys this class
            // does not know fall into the default branch and are ignored.
            Iterator<String> fields = root.fieldNames();
            while (fields.hasNext()) {
              final String key = fields.next();
              final JsonNode value = root.get(key);
    
              try {
                // An explicit JSON null leaves the builder field null, which is the same as the
                // key being missing. For example, "rtTitle": null ends as Optional.absent(), while
                // "ltTitle": null fails the required check after the loop.
                switch (key) {
                  case "ltTitle":
                    builder.ltTitle = value.isNull() ? null : mStringParser.parse(value);
                    break;
                  case "rtTitleSuffix":
                    builder.rtTitleSuffix = value.isNull() ? null : mStringParser.parse(value);
                    break;
                  case "accessibility":
                    builder.accessibility = value.isNull() ? null : mCardContentAccessibilityParser.parse(value);
                    break;
                  case "ltValSuffix":
                    builder.ltValSuffix = value.isNull() ? null : mStringParser.parse(value);
                    break;
                  case "ltPct":
                    builder.ltPct = value.isNull() ? null : mPercentParser.parse(value);
                    break;
                  case "rtTitle":
                    builder.rtTitle = value.isNull() ? null : mStringParser.parse(value);
                    break;
                  case "rtValSuffix":
                    builder.rtValSuffix = value.isNull() ? null : mStringParser.parse(value);
                    break;
                  case "rtName":
                    builder.rtName = value.isNull() ? null : mStringParser.parse(value);
                    break;
                  case "ltVal":
                    builder.ltVal = value.isNull() ? null : mStringParser.parse(value);
                    break;
                  case "ltName":
                    builder.ltName = value.isNull() ? null : mStringParser.parse(value);
                    break;
                  case "rtPct":
                    builder.rtPct = value.isNull() ? null : mPercentParser.parse(value);
                    break;
                  case "rtVal":
                    builder.rtVal = value.isNull() ? null : mStringParser.parse(value);
                    break;
                  default:
                    break;
                }
              } catch (final JsonContractException e) {
                final String error =
                  key + " failed to parse when parsing DualColorGaugeComponent so we may drop this from " +
                  "the response (if field was required). Will try to continue parsing.";
                ServiceTypesProxy.getInstance().exception(e, error);
              }
            }
            // These are the seven fields the constructor requires. They are checked against this
            // parser before build(), once every key has had a chance to be set.
            JsonParsingUtils.checkNotNull(builder.ltTitle, this, "ltTitle");
            JsonParsingUtils.checkNotNull(builder.ltPct, this, "ltPct");
            JsonParsingUtils.checkNotNull(builder.rtName, this, "rtName");
            JsonParsingUtils.checkNotNull(builder.ltVal, this, "ltVal");
            JsonParsingUtils.checkNotNull(builder.ltName, this, "ltName");
            JsonParsingUtils.checkNotNull(builder.rtPct, this, "rtPct");
            JsonParsingUtils.checkNotNull(builder.rtVal, this, "rtVal");
            return builder.build();
        }
          
        /**
         * Streaming path. The caller must have positioned the parser on the object's START_OBJECT
         * token.
         */
        @Nonnull
        private DualColorGaugeComponent parseInternal(@Nonnull final JsonParser parser)
          throws IOException, JsonParseException, JsonContractException {
            final DualColorGaugeComponent.Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Advances one token per turn. Any token that is not a field name is passed over, so
            // only field names start the handling below.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
              if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                continue;
              }

              final String key = parser.getCurrentName();
              // Moves onto the value before dispatch, so each sub-parser starts at the value
              // token. The null check then uses the token that is now current.
              parser.nextToken();
              final JsonToken nextToken = parser.getCurrentToken();
    
              try {
                // If a key appears twice in the stream, the later value overwrites the earlier one
                // in the builder, including an explicit null.
                switch (key) {
                  case "ltTitle":
                    builder.ltTitle = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                    break;
                  case "rtTitleSuffix":
                    builder.rtTitleSuffix = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                    break;
                  case "accessibility":
                    builder.accessibility = nextToken == JsonToken.VALUE_NULL ? null : mCardContentAccessibilityParser.parse(parser);
                    break;
                  case "ltValSuffix":
                    builder.ltValSuffix = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                    break;
                  case "ltPct":
                    builder.ltPct = nextToken == JsonToken.VALUE_NULL ? null : mPercentParser.parse(parser);
                    break;
                  case "rtTitle":
                    builder.rtTitle = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                    break;
                  case "rtValSuffix":
                    builder.rtValSuffix = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                    break;
                  case "rtName":
                    builder.rtName = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                    break;
                  case "ltVal":
                    builder.ltVal = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                    break;
                  case "ltName":
                    builder.ltName = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                    break;
                  case "rtPct":
                    builder.rtPct = nextToken == JsonToken.VALUE_NULL ? null : mPercentParser.parse(parser);
                    break;
                  case "rtVal":
                    builder.rtVal = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                    break;
                  default:
                    // For an unknown key, skipChildren consumes a whole object or array value so
                    // its inner field names are not mistaken for this object's fields. On a scalar
                    // value it does nothing.
                    parser.skipChildren();
                }
              } catch (final JsonContractException e) {
                // When the current token is the start of an object or array, this skips the rest
                // of that value and keeps the loop aligned with this object's next field name. The
                // bad field then stays as the builder last held it.
                parser.skipChildren();
                final String error =
                  key + " failed to parse when parsing DualColorGaugeComponent so we may drop this from " +
                  "the response (if field was required). Will try to continue parsing.";
                ServiceTypesProxy.getInstance().exception(e, error);
              }
            }
            // These are the same seven required checks as the tree path, so both input forms
            // accept and reject the same field sets.
            JsonParsingUtils.checkNotNull(builder.ltTitle, this, "ltTitle");
            JsonParsingUtils.checkNotNull(builder.ltPct, this, "ltPct");
            JsonParsingUtils.checkNotNull(builder.rtName, this, "rtName");
            JsonParsingUtils.checkNotNull(builder.ltVal, this, "ltVal");
            JsonParsingUtils.checkNotNull(builder.ltName, this, "ltName");
            JsonParsingUtils.checkNotNull(builder.rtPct, this, "rtPct");
            JsonParsingUtils.checkNotNull(builder.rtVal, this, "rtVal");
            return builder.build();
        }
    }
}
