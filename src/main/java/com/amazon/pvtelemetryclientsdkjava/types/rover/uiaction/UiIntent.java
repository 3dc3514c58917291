/*
 * Roots the intent hierarchy; each subclass writes its own kind as "_type".
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class UiIntent {
    @JsonProperty("_type")
    public abstract UiIntentType getType();
}
