/*
 * Describes the intent to navigate to another placement, holding the target component. getType
 * fixes the serialized type to PageNavigate.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

import com.amazon.pvtelemetryclientsdkjava.types.rover.UiComponent;

public class PageNavigateUiIntent extends UiIntent {
    /**
     * Leaves the target null, so no destination is recorded.
     */
    public PageNavigateUiIntent() {
        placementTo = null;
    }

    public PageNavigateUiIntent(UiComponent placementTo) {
        this.placementTo = placementTo;
    }

    private final UiComponent placementTo;

    @Override
    public UiIntentType getType() { return UiIntentType.PageNavigate; }

    public UiComponent getPlacementTo() { return this.placementTo; }
}
