/*
 * Serves as the base for mechanism actions. It fixes "_type" to Mechanism and has each subclass
 * supply its "_subtype", with no fields of its own.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class UiMechanism extends UiAction {
    @Override
    @JsonProperty("_type")
    public UiActionType getType() { return UiActionType.Mechanism; }

    @JsonProperty("_subtype")
    public abstract UiMechanismType getSubtype();
}
