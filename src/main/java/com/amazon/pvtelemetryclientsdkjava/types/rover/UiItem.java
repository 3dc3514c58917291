/*
 * Base for leaf UI items. The typed constructor sets the component type to Item and stores the
 * item kind, which Jackson writes under the key "_subtype".
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class UiItem extends UiComponent {
    private UiItemType _subtype;

    /**
     * Leaves both type and subtype null until the setters run.
     */
    public UiItem() { }

    public UiItem(UiItemType type) {
        super(UiComponentType.Item);
        this._subtype = type;
    }

    @JsonProperty("_subtype")
    public UiItemType getSubtype() {
        return _subtype;
    }

    public void setSubtype(UiItemType type) {
        _subtype = type;
    }

    @Override
    public String toString() {
        return "UiItem{" +
                "subtype=" + _subtype +
                ", type=" + getType() +
                '}';
    }
}
