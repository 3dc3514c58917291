/*
 * Adds a placement subtype to a UI component; the subtype constructor also fixes the component
 * type as Placement, Jackson writes the subtype under "_subtype", and toString reports both
 * subtype and inherited type.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base class for UI placement components.
 * Represents locations where content is displayed.
 */
public abstract class UiPlacement extends UiComponent {
    private UiPlacementType _subtype;
    
    /**
     * Passes no component type to the parent and leaves the subtype null until setSubtype is
     * called.
     */
    public UiPlacement() {
        super();
    }
    
    public UiPlacement(UiPlacementType subtype) {
        super(UiComponentType.Placement);
        this._subtype = subtype;
    }
    
    /**
     * Gets the placement subtype.
     */
    @JsonProperty("_subtype")
    public UiPlacementType getSubtype() {
        return _subtype;
    }
    
    public void setSubtype(UiPlacementType subtype) {
        this._subtype = subtype;
    }
    
    @Override
    public String toString() {
        return "UIPlacement{" +
                "subtype=" + _subtype +
                ", type=" + getType() +
                '}';
    }
}
