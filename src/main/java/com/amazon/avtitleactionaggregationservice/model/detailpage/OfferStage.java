/*
 * Models one stage of an offer, made of a period, a stage type, a promotion, settings and a price,
 * and builds it from JSON. Parser reads either a JsonNode tree or a streaming JsonParser. It sends
 * each known key to its own nested parser (Period, Promotion, Settings, Price, or an enum parser
 * for OfferStageType) and collects the results in a Builder, whose build() wraps each value in
 * Optional. Each field is parsed on its own: a JsonContractException in one field is reported and
 * leaves that field unset, while the other fields are still filled in.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition.OfferStageType;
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

public class OfferStage {

  /**
   * Absent when the key is missing, holds JSON null, or its nested Period failed to parse; the
   * same rule holds for the other four fields.
   */
  @Nonnull
  public final Optional<Period> period;

  /**
   * type of offer stage
   */
  @Nonnull
  public final Optional<OfferStageType> type;

  /**
   * The promotion for an offer stage.
   */
  @Nonnull
  public final Optional<Promotion> promotion;

  @Nonnull
  public final Optional<Settings> settings;

  @Nonnull
  public final Optional<Price> price;

  /**
   * Copies the builder's references at construction time; a later change to the builder does not
   * reach this stage.
   */
  private OfferStage(@Nonnull final Builder builder) {
    this.period = Optional.fromNullable(builder.period);
    this.type = Optional.fromNullable(builder.type);
    this.promotion = Optional.fromNullable(builder.promotion);
    this.settings = Optional.fromNullable(builder.settings);
    this.price = Optional.fromNullable(builder.price);
  }

  @Override
  public boolean equals(Object o) {
    if(o == this) return true;
    if(!(o instanceof OfferStage)) {
      return false;
    }

    // All five Optionals must match for equality, and hashCode covers the same five fields in the
    // same order.
    OfferStage rhs = (OfferStage) o;

    // Equality should be based off object contents rather than pointers.
    return Objects.equal(period, rhs.period) &&  Objects.equal(type, rhs.type) &&  Objects.equal(promotion, rhs.promotion) &&  Objects.equal(settings, rhs.settings) &&  Objects.equal(price, rhs.price);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(period, type, promotion, settings, price);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("period", period)
        .add("type", type)
        .add("promotion", promotion)
        .add("settings", settings)
        .add("price", price)
        .toString();
  }

  /**
   * Does no validation.
   */
  public static class Builder {
    /**
     * Public, mutable and unvalidated; any field left null here ends up as Optional.absent().
     */
    public Period period;
    public OfferStageType type;
    public Promotion promotion;
    public Settings settings;
    public Price price;

    @Nonnull
    public OfferStage build() {
      return new OfferStage(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<OfferStage> {

    /**
     * Each nested parser is created once per Parser from the same ObjectMapper and reused for
     * every OfferStage parsed with it.
     */
    private final Promotion.Parser mPromotionParser;

    private final Period.Parser mPeriodParser;

    private final EnumParser<OfferStageType> mOfferStageTypeParser;

    private final Settings.Parser mSettingsParser;

    private final Price.Parser mPriceParser;

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);

      this.mPromotionParser = new Promotion.Parser(objectMapper);

      this.mPeriodParser = new Period.Parser(objectMapper);

      // The stage type goes through an enum parser bound to OfferStageType. If that parser throws
      // JsonContractException for a value, type stays absent and the remaining fields are still
      // read.
      this.mOfferStageTypeParser = EnumParser.newParser(OfferStageType.class);

      this.mSettingsParser = new Settings.Parser(objectMapper);

      this.mPriceParser = new Price.Parser(objectMapper);
    }

    @Override
    @Nonnull
    public OfferStage parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // The trace is ended in finally, so a throwing parse still closes it.
      Object cookie = proxy.beginTrace("OfferStage:ParseTree");
      try {
        return parseInternal(tree);
      } finally {
        proxy.endTrace(cookie);
      }
    }

    @Override
    @Nonnull
    public OfferStage parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      Object cookie = proxy.beginTrace("OfferStage:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(cookie);
      }
    }

    @Nonnull
    private OfferStage parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
      // The tree must be a JSON object, and this is checked before any field is read.
      JsonParsingUtils.throwIfNotObject(tree, "OfferStage");
      final OfferStage.Builder builder = new OfferStage.Builder();
      final Iterator<String> fieldNames = tree.fieldNames();
      while(fieldNames.hasNext()) {
        final String fieldName = fieldNames.next();
        final JsonNode fieldValue = tree.get(fieldName);
        try {
          // There is no default case, so unknown keys are ignored. For example, {"period":
          // {"duration": 7, "unit": "DAY"}, "price": null, "foo": 1} yields a present period and
          // an absent price, type, promotion and settings, and foo is dropped.
          switch (fieldName) {
            case "period": {
              builder.period = fieldValue.isNull() ? null : mPeriodParser.parse(fieldValue);
              break;
            }
            case "type": {
              builder.type = fieldValue.isNull() ? null : mOfferStageTypeParser.parse(fieldValue);
              break;
            }
            case "promotion": {
              builder.promotion = fieldValue.isNull() ? null : mPromotionParser.parse(fieldValue);
              break;
            }
            case "settings": {
              builder.settings = fieldValue.isNull() ? null : mSettingsParser.parse(fieldValue);
              break;
            }
            case "price": {
              builder.price = fieldValue.isNull() ? null : mPriceParser.parse(fieldValue);
              break;
            }
          }
        } catch (JsonContractException e) {
          // The exception is reported and swallowed, so the builder keeps this field's previous
          // value (null unless a duplicate key set it earlier) and the loop continues.
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing OfferStage so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      return builder.build();
    }

    @Nonnull
    private OfferStage parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final OfferStage.Builder builder = new OfferStage.Builder();
      // Precondition: the parser must already sit on this object's START_OBJECT token. The loop
      // stops at the first token that isInsideObject rejects.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      while(true) {
        final JsonToken t = parser.nextToken();
        if (!JsonValidator.isInsideObject(t)) {
          break;
        }
        // Tokens that are not field names start no field and are passed over.
        if(t != JsonToken.FIELD_NAME) {
          continue;
        }
        final String fieldName = parser.getCurrentName();
        // Steps from the field name to its value, so that the null test and the nested parser both
        // start on the value token.
        parser.nextToken();
        JsonToken fieldValue = parser.getCurrentToken();
        try {
          switch (fieldName) {
            case "period": {
              builder.period = fieldValue == JsonToken.VALUE_NULL ? null : mPeriodParser.parse(parser);
              break;
            }
            case "type": {
              builder.type = fieldValue == JsonToken.VALUE_NULL ? null : mOfferStageTypeParser.parse(parser);
              break;
            }
            case "promotion": {
              builder.promotion = fieldValue == JsonToken.VALUE_NULL ? null : mPromotionParser.parse(parser);
              break;
            }
            case "settings": {
              builder.settings = fieldValue == JsonToken.VALUE_NULL ? null : mSettingsParser.parse(parser);
              break;
            }
            case "price": {
              builder.price = fieldValue == JsonToken.VALUE_NULL ? null : mPriceParser.parse(parser);
              break;
            }
            default: {
              // An unrecognised key's value is skipped whole, including nested arrays or objects,
              // so their inner keys are not read as OfferStage fields.
              parser.skipChildren();
              break;
            }
          }
        } catch (JsonContractException e) {
            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing OfferStage so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      // Returns even if every field failed or was missing, which gives a stage with all five
      // Optionals absent.
      return builder.build();
    }
  }

}
