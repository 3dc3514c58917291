/*
 * Records a UI action driven by autoplay, holding the component involved and the surface kind. Its
 * subtype is fixed to Autoplay, so the serialized "_subtype" always matches this class.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

import com.amazon.pvtelemetryclientsdkjava.types.rover.UiComponent;

public class AutoplayUiMechanism extends UiMechanism {
    /**
     * Leaves both fields null, giving an empty instance that can be built without arguments.
     */
    public AutoplayUiMechanism() {
        component = null;
        surfaceType = null;
    }

    public AutoplayUiMechanism(UiComponent component,
                               AutoplaySurfaceType surfaceType) {
        this.component = component;
        this.surfaceType = surfaceType;
    }

    private final UiComponent component;
    private final AutoplaySurfaceType surfaceType;

    @Override
    public UiMechanismType getSubtype() {
        return UiMechanismType.Autoplay;
    }

    public UiComponent getComponent() {
        return component;
    }

    public AutoplaySurfaceType getSurfaceType() {
        return surfaceType;
    }
}
