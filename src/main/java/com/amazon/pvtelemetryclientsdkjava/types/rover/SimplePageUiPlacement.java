/*
 * Describes a simple page placement identified only by a page source string. It extends
 * UiPlacement directly, so it has none of PageUiPlacement's page fields. equals runs the parent
 * comparison before comparing pageSource, and hashCode combines the parent hash with pageSource.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover;

import java.util.Objects;

public class SimplePageUiPlacement extends UiPlacement {
    private String pageSource;

    /**
     * Sets both type and subtype to SimplePage, with pageSource left null until set.
     */
    public SimplePageUiPlacement() {
        super(UiPlacementType.SimplePage);
        setSubtype(UiPlacementType.SimplePage);
    }

    public SimplePageUiPlacement(String pageSource) {
        super(UiPlacementType.SimplePage);
        this.pageSource = pageSource;
    }

    public String getPageSource() {
        return pageSource;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SimplePageUiPlacement that = (SimplePageUiPlacement) o;
        return Objects.equals(pageSource, that.pageSource);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), pageSource);
    }

    @Override
    public String toString() {
        return "SimplePageUiPlacement{" +
                "pageSource='" + pageSource + '\'' +
                ", subtype=" + getSubtype() +
                ", type=" + getType() +
                '}';
    }
}
