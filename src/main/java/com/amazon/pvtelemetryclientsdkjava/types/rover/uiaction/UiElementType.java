/*
 * Names the element subtypes that UiElement subclasses write as "_subtype".
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum UiElementType {
    PlayerOverlay,
    CarouselBrowse,
    TitleControl,
    Deeplink
}
