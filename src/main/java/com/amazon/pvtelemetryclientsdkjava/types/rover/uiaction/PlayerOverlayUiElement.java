/*
 * Describes a player overlay control action. The input goes to the UiElement base and the control
 * is kept here. The subtype is fixed to PlayerOverlay.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public class PlayerOverlayUiElement extends UiElement {
    /**
     * Leaves control null, and the inherited input is left null as well.
     */
    public PlayerOverlayUiElement() {
        control = null;
    }

    public PlayerOverlayUiElement(UiInput input,
                                  PlayerOverlayControl control) {
        super(input);
        this.control = control;
    }

    private final PlayerOverlayControl control;

    @Override
    public UiElementType getSubtype() {
        return UiElementType.PlayerOverlay;
    }

    public PlayerOverlayControl getControl() { return this.control; }
}
