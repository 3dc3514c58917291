/*
 * Names the browse activities that a carousel browse element reports, one value per event.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum BrowseActivityType {
    HScroll,
    VScroll,
    Select,
    Back
}
