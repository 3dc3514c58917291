/*
 * Names how a page highlight is shown, either as a static card or through autoplay.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum PageHighlightType {
    StaticCard,
    Autoplay
}
