package com.amazon.pvtelemetryclientsdkjava.types.rover;

/**
 * Types of UI placements.
 * Used as the subtype of UIPlacement components.
 */
public enum UiPlacementType {
    /** Main content page */
    Page,
    
    /** Detail page */
    DetailPage,
    
    /** Simple page */
    SimplePage
}
