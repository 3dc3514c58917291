/*
 * Declares an abstract retryable error type with no fields beyond TitleActionAggregationException,
 * and this is the base that RetryableServiceException extends. Its nested Parser gives
 * PolymorphicJsonParser the mapper and a map function from ParserConstants, which select the
 * parser for each subtype.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;

public abstract class TitleActionAggregationRetryableException extends TitleActionAggregationException {
  /**
   * Protected, so only subclasses such as RetryableServiceException can construct it.
   */
  protected TitleActionAggregationRetryableException(TitleActionAggregationRetryableException.Builder builder) {
    super(builder);
    
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    
    if (!(other instanceof TitleActionAggregationRetryableException)) {
      return false;
    }
    
    final TitleActionAggregationRetryableException that = (TitleActionAggregationRetryableException) other;
    // Equality is the superclass comparison, since no fields are added here.
    return super.equals(other)
           && true;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(super.hashCode()
                            );
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
              .toString();
  }

  /**
   * Abstract and empty; concrete builders add build().
   */
  public abstract static class Builder extends TitleActionAggregationException.Builder {

  }

  public static class Parser extends PolymorphicJsonParser<TitleActionAggregationRetryableException> {
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper, ParserConstants.TITLEACTIONAGGREGATIONRETRYABLEEXCEPTION_TYPE_PARSER_MAP_FUNCTION);
    }
  }
}
