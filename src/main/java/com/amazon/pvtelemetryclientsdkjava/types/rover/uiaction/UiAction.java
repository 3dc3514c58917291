/*
 * Roots the action hierarchy; each subclass reports its family as the serialized "_type".
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class UiAction {
    @JsonProperty("_type")
    public abstract UiActionType getType();
}
