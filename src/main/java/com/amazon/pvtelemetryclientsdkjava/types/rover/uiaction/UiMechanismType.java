/*
 * Names the mechanism subtypes, Carousel and Autoplay, one for each UiMechanism subclass here.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum UiMechanismType {
    Carousel,
    Autoplay
}
