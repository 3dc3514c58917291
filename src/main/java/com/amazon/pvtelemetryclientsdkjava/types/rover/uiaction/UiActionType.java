/*
 * Names the two action families, matching the UiElement and UiMechanism base classes.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum UiActionType {
    Element,
    Mechanism
}
