package com.amazon.bolthttp.policy;

import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Exception thrown by retry policy limits when they have exceeded maximum retries.
 */
public class RetryLimitException extends IOException {

  /**
   * IOException is Serializable, and a fixed value keeps serialized forms compatible.
   */
  private static final long serialVersionUID = 1610083878905092882L;

  public RetryLimitException(@Nonnull String message, @Nonnull Throwable cause) {
    super(message, cause);
    // These checks must follow super, so a null argument still throws here.
    Preconditions.checkNotNull(message, "message");
    Preconditions.checkNotNull(cause, "cause");
  }

  @Override
  @Nonnull
  public String getMessage() {
    // Given "Too many retries" with cause message "timeout", this returns "Too many retries
    // (timeout)".
    return String.format("%s (%s)", super.getMessage(), getCause().getMessage());
  }

  /** Gets the cause of this retry limit exception. */
  @Override
  @Nonnull
  public Throwable getCause() {
    return super.getCause();
  }
}
