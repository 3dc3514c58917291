package com.amazon.pvtelemetryclientsdkjava.types.rover;

/**
 * The UI item types
 */
public enum UiItemType {
    /**
     * Details of a TitleCard impression, or action.
     */
    TitleCard
}
