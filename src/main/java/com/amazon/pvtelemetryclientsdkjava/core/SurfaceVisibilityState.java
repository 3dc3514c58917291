package com.amazon.pvtelemetryclientsdkjava.core;

/**
 * The visibility state of a video surface from the perspective of the user.
 */
public enum SurfaceVisibilityState {

	/**
	 * These names are emitted verbatim, so renaming a constant changes the reported value.
	 */
	Show, Hide
}
