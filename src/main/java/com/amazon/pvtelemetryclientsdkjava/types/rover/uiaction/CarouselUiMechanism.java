/*
 * Records a UI action performed by a carousel mechanism, holding only the carousel activity. The
 * subtype is fixed to Carousel.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public class CarouselUiMechanism extends UiMechanism {
    /**
     * Leaves activity null.
     */
    public CarouselUiMechanism() {
        activity = null;
    }

    public CarouselUiMechanism(CarouselActivity activity) {
        this.activity = activity;
    }

    private final CarouselActivity activity;

    @Override
    public UiMechanismType getSubtype() {
        return UiMechanismType.Carousel;
    }

    public CarouselActivity getActivity() { return this.activity; }
}
