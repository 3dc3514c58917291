package tv.belsario.repackaged;

/**
 * Each check throws on failure and otherwise returns without effect.
 */
public class Preconditions {
	/**
	 * Ensures that an object reference passed as a parameter to the calling method is not null.
	 *
	 * @param reference an object reference
	 * @throws NullPointerException if {@code reference} is null
	 */
	public static void checkNotNull(Object reference, String name) {
		if (reference == null) {
			// The given name becomes the exception message.
			throw new NullPointerException(name);
		}
	}
	
	public static void checkArgument(boolean expression, String errorMessage) {
		if (!expression) {
			throw new IllegalArgumentException(errorMessage);
		}
	}
}
