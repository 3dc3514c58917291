/*
 * Base exception for errors from the title action aggregation service. It holds the service
 * message, and equals, hashCode and toString are all based on that message. Subclasses extend the
 * abstract Builder, and the Parser uses a polymorphic lookup to choose the concrete subtype.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The supertype of every error the title action aggregation service returns. It carries the
 * service's message, which is also the exception message.
 */
public abstract class TitleActionAggregationException extends Exception {
  /**
   * Null when the service sent no message.
   */
  @Nullable
  public final String message;

  protected TitleActionAggregationException(TitleActionAggregationException.Builder builder) {
    // Passing the same value to Exception makes getMessage() and the public field agree.
    super(builder.message);
    this.message = builder.message;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }

    if (!(other instanceof TitleActionAggregationException)) {
      return false;
    }

    final TitleActionAggregationException that = (TitleActionAggregationException) other;
    // Only the message is compared, so two different subclasses with the same message are equal.
    return Objects.equal(this.message, that.message);
  }

  @Override
  public int hashCode() {
    // A null message still hashes consistently: Guava gives 31 for a single null element.
    return Objects.hashCode(this.message);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
              .add("message", this.message)
              .toString();
  }

  public abstract static class Builder {
    public String message;
  }

  public static class Parser extends PolymorphicJsonParser<TitleActionAggregationException> {
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      // The concrete subtype to build is looked up through the ParserConstants map function,
      // because this abstract type cannot be built itself.
      super(objectMapper, ParserConstants.TITLEACTIONAGGREGATIONEXCEPTION_TYPE_PARSER_MAP_FUNCTION);
    }
  }
}
