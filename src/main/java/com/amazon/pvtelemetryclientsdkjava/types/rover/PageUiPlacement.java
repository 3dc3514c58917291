/*
 * Models a placement that is a page, identified by page type, page subtype and ref marker, all
 * optional and mutable. The public constructors fix the placement type to Page. The
 * package-private ones take a type, so subclasses in this package, such as DetailPageUiPlacement,
 * can reuse the page fields under their own type. equals and hashCode use the same three fields,
 * so equal objects always have equal hashes.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover;

import java.util.Objects;

public class PageUiPlacement extends UiPlacement {
    private String pageType;
    private String pageSubType;
    private String refMarker;

    public PageUiPlacement() {
        super(UiPlacementType.Page);
    }

    /**
     * Lets a subclass pass its own placement type while leaving the page fields null.
     */
    PageUiPlacement(UiPlacementType type) {
        super(type);
    }

    public PageUiPlacement(String pageType, String pageSubType, String refMarker) {
        super(UiPlacementType.Page);
        this.pageType = pageType;
        this.pageSubType = pageSubType;
        this.refMarker = refMarker;
    }

    PageUiPlacement(UiPlacementType type, String pageType, String pageSubType, String refMarker) {
        super(type);
        this.pageType = pageType;
        this.pageSubType = pageSubType;
        this.refMarker = refMarker;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getPageSubType() {
        return pageSubType;
    }

    public void setPageSubType(String pageSubType) {
        this.pageSubType = pageSubType;
    }

    public String getRefMarker() {
        return refMarker;
    }

    public void setRefMarker(String refMarker) {
        this.refMarker = refMarker;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means a DetailPageUiPlacement never equals a plain
        // PageUiPlacement with the same page fields.
        if (o == null || getClass() != o.getClass()) return false;
        PageUiPlacement that = (PageUiPlacement) o;
        return Objects.equals(pageType, that.pageType) &&
                Objects.equals(pageSubType, that.pageSubType) &&
                Objects.equals(refMarker, that.refMarker);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pageType, pageSubType, refMarker);
    }

    @Override
    public String toString() {
        return "PageUIPlacement{" +
                "pageType='" + pageType + '\'' +
                ", pageSubType='" + pageSubType + '\'' +
                ", refMarker='" + refMarker + '\'' +
                ", subtype=" + getSubtype() +
                ", type=" + getType() +
                '}';
    }
}
