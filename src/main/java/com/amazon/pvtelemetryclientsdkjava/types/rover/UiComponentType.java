package com.amazon.pvtelemetryclientsdkjava.types.rover;

/**
 * The UI component type.
 */
public enum UiComponentType {
    /**
     * The component is a placement of the UI.
     * A placement specifies where a component occurs,
     * or if a page is being ref marked, the page itself
     */
    Placement,

    /**
     * The leaves at the end of the tree, such as a card
     * or widget.
     */
    Item
}
