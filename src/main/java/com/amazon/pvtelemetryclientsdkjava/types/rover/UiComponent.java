/*
 * Root of the UI component tree, recording whether a component is a placement or an item. Jackson
 * writes the type under the key "_type" because of the annotation on getType. The no-arg
 * constructor leaves the type null.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public abstract class UiComponent {
    private UiComponentType _type;

    public UiComponent() { }

    public UiComponent(UiComponentType type) {
        this._type = type;
    }

    @JsonProperty("_type")
    public UiComponentType getType() {
        return _type;
    }

    public void setType(UiComponentType type) {
        _type = type;
    }

    @Override
    public String toString() {
        return "UIComponent{" +
                "type=" + _type +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Matching on getClass means components of different concrete classes are never equal,
        // even with the same type.
        if (o == null || getClass() != o.getClass()) return false;
        UiComponent that = (UiComponent) o;
        return Objects.equals(_type, that._type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_type);
    }
}
