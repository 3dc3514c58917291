package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

/**
 * Names whether a customer list change adds an entry or removes one.
 */
public enum CustomerListOperation {
    Add,
    Remove
}
