/*
 * Declares an abstract non-retryable error type that adds no fields over
 * TitleActionAggregationException. Its nested Parser passes the mapper and a type-to-parser map
 * function from ParserConstants to PolymorphicJsonParser, which uses them to select the parser for
 * each subtype.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;

public abstract class TitleActionAggregationNonRetryableException extends TitleActionAggregationException {
  /**
   * Protected, so only subclasses construct it, handing their builder up the chain.
   */
  protected TitleActionAggregationNonRetryableException(TitleActionAggregationNonRetryableException.Builder builder) {
    super(builder);
    
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    
    if (!(other instanceof TitleActionAggregationNonRetryableException)) {
      return false;
    }
    
    final TitleActionAggregationNonRetryableException that = (TitleActionAggregationNonRetryableException) other;
    // With no own fields, equality is the superclass comparison.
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
   * Empty and abstract: each concrete subtype supplies its own build method.
   */
  public abstract static class Builder extends TitleActionAggregationException.Builder {

  }

  public static class Parser extends PolymorphicJsonParser<TitleActionAggregationNonRetryableException> {
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper, ParserConstants.TITLEACTIONAGGREGATIONNONRETRYABLEEXCEPTION_TYPE_PARSER_MAP_FUNCTION);
    }
  }
}
