/*
 * Exception extending BelsarioRuntimeException, with constructors for a message alone or a message
 * with a cause.
 */
package tv.belsario.repackaged;

public class SdkException extends BelsarioRuntimeException {
  private static final long serialVersionUID = 18652370184765725L;

  public SdkException(String message) {
    super(message);
  }

  public SdkException(String message, Throwable cause) {
    super(message, cause);
  }
}
