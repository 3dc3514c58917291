/*
 * Describes a detail page placement: a page placement whose type is DetailPage and which adds a
 * titleId. equals first checks the class, then defers to PageUiPlacement.equals for the page
 * fields, and finally compares titleId. hashCode mixes the parent hash with titleId so that equal
 * objects hash alike.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover;

import java.util.Objects;

public class DetailPageUiPlacement extends PageUiPlacement {
    private String titleId;

    /**
     * Sets both type and subtype to DetailPage, leaving the page fields and titleId null.
     */
    public DetailPageUiPlacement() {
        super(UiPlacementType.DetailPage);
        setSubtype(UiPlacementType.DetailPage);
    }

    public DetailPageUiPlacement(String pageType, String pageSubType, String refMarker, String titleId) {
        super(UiPlacementType.DetailPage, pageType, pageSubType, refMarker);
        this.titleId = titleId;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DetailPageUiPlacement that = (DetailPageUiPlacement) o;
        return Objects.equals(titleId, that.titleId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), titleId);
    }

    @Override
    public String toString() {
        return "DetailPageUIPlacement{" +
                "titleId='" + titleId + '\'' +
                ", subtype=" + getSubtype() +
                ", type=" + getType() +
                '}';
    }
}
