/*
 * Describes a title control action, passing the input to the UiElement base and keeping the
 * control kind. The subtype is fixed to TitleControl.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public class TitleControlUiElement extends UiElement {
    /**
     * Leaves controlType null, and the inherited input is left null as well.
     */
    public TitleControlUiElement() {
        controlType = null;
    }

    public TitleControlUiElement(UiInput input,
                                 TitleControlType controlType) {
        super(input);
        this.controlType = controlType;
    }

    private final TitleControlType controlType;

    @Override
    public UiElementType getSubtype() {
        return UiElementType.TitleControl;
    }

    public TitleControlType getControlType() { return this.controlType; }
}
