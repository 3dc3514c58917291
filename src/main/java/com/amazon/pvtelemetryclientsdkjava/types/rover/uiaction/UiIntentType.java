/*
 * Names the intent kinds, one for each UiIntent subclass in this package.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum UiIntentType {
    PageNavigate,
    PageHighlight,
    PageModal,
    Playback,
    CustomerList
}
