/*
 * Serves as the base for element actions. It holds the input that triggered the action, fixes
 * "_type" to Element and makes each subclass supply its "_subtype".
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class UiElement extends UiAction {
    /**
     * Leaves input null; subclass no-argument constructors reach this one implicitly.
     */
    public UiElement() {
        input = null;
    }

    public UiElement(UiInput input) {
        this.input = input;
    }

    private final UiInput input;

    @Override
    @JsonProperty("_type")
    public UiActionType getType() {
        return UiActionType.Element;
    }

    public UiInput getInput() {
        return input;
    }

    @JsonProperty("_subtype")
    public abstract UiElementType getSubtype();
}
