/*
 * Unchecked exception thrown by AloysiusEventBuilder when a required field is missing or invalid.
 */
package com.amazon.pvtelemetryclientsdkjava.types.aloysius.builder;

public class AloysiusEventBuildError extends RuntimeException {
    public AloysiusEventBuildError(String message) {
        super(message);
    }
}
