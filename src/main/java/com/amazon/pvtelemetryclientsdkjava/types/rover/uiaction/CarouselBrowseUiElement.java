/*
 * Describes a user browsing a carousel. The input goes to the UiElement base, while the browse
 * activity and the browsed component are kept here. The subtype is fixed to CarouselBrowse.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

import com.amazon.pvtelemetryclientsdkjava.types.rover.UiComponent;

public class CarouselBrowseUiElement extends UiElement {
    /**
     * Leaves activity and component null, and the implicit base constructor leaves the inherited
     * input null too.
     */
    public CarouselBrowseUiElement() {
        activity = null;
        component = null;
    }

    public CarouselBrowseUiElement(UiInput input,
                                   BrowseActivityType activity,
                                   UiComponent component) {
        // Input must go through the base constructor because UiElement keeps it in its own private
        // final field.
        super(input);
        this.activity = activity;
        this.component = component;
    }

    private final BrowseActivityType activity;
    private final UiComponent component;

    @Override
    public UiElementType getSubtype() {
        return UiElementType.CarouselBrowse;
    }

    public BrowseActivityType getActivity() { return this.activity; }

    public UiComponent getComponent() { return this.component; }
}
