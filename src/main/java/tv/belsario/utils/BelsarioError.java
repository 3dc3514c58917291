/*
 * Immutable error value: a code string that tells failures apart and a message meant for people.
 * Both are fixed at construction and neither is checked for null.
 */
package tv.belsario.utils;

/**
 * Error passed to {@link ICommandCallback#onFailure}: an error code (such as GENERIC_ERROR,
 * COMMAND_FAILED, HTTP_4XX_ERROR, EXCEEDED_TIMEOUT) and a readable message.
 */
public class BelsarioError {

    public static final String GENERIC_ERROR = "GENERIC_ERROR";

    private final String error;
    private final String message;

    public BelsarioError(String error, String message) {
        this.error = error;
        this.message = message;
    }

    /**
     * An error that only carries a message is a GENERIC_ERROR.
     */
    public static BelsarioError newError(String message) {
        return new BelsarioError(GENERIC_ERROR, message);
    }

    public static BelsarioError newError(String error, String message) {
        return new BelsarioError(error, message);
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Gives text such as BelsarioError{COMMAND_FAILED: boom}.
        return "BelsarioError{" + error + ": " + message + "}";
    }
}
