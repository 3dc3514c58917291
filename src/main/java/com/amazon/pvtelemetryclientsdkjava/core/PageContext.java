package com.amazon.pvtelemetryclientsdkjava.core;

import java.util.Objects;

/**
 * Represents the page or UI context where an action occurred.
 * Used by various events to track navigation context.
 */
public class PageContext {
    
    /**
     * Every field may be null, since no constructor, setter or builder requires any of them.
     */
    private String pageType;
    private String subPageType;
    private String titleId;
    private String refMarker;
    private String pageAction;
    
    /**
     * Default constructor.
     */
    public PageContext() {
    }
    
    /**
     * Constructs a PageContext with all fields.
     *
     * @param pageType Top level page type
     * @param subPageType Sub-page type within the top-level page
     * @param titleId Title identifier if applicable
     * @param refMarker Reference marker for tracking
     * @param pageAction Specific action that occurred on the page
     */
    public PageContext(String pageType, String subPageType, String titleId, 
                      String refMarker, String pageAction) {
        this.pageType = pageType;
        this.subPageType = subPageType;
        this.titleId = titleId;
        this.refMarker = refMarker;
        this.pageAction = pageAction;
    }
    
    /**
     * Gets the page type.
     *
     * @return The page type
     */
    public String getPageType() {
        return pageType;
    }
    
    /**
     * Sets the page type.
     *
     * @param pageType The page type to set
     */
    public PageContext setPageType(String pageType) {
        // Setters return this so calls chain, for example new
        // PageContext().setPageType(a).setRefMarker(b).
        this.pageType = pageType;
        return this;
    }
    
    /**
     * Gets the sub-page type.
     *
     * @return The sub-page type
     */
    public String getSubPageType() {
        return subPageType;
    }
    
    /**
     * Sets the sub-page type.
     *
     * @param subPageType The sub-page type to set
     */
    public PageContext setSubPageType(String subPageType) {
        this.subPageType = subPageType;
        return this;
    }
    
    /**
     * Gets the title ID.
     *
     * @return The title ID
     */
    public String getTitleId() {
        return titleId;
    }
    
    /**
     * Sets the title ID.
     *
     * @param titleId The title ID to set
     */
    public PageContext setTitleId(String titleId) {
        this.titleId = titleId;
        return this;
    }
    
    /**
     * Gets the reference marker.
     *
     * @return The reference marker
     */
    public String getRefMarker() {
        return refMarker;
    }
    
    /**
     * Sets the reference marker.
     *
     * @param refMarker The reference marker to set
     */
    public PageContext setRefMarker(String refMarker) {
        this.refMarker = refMarker;
        return this;
    }
    
    /**
     * Gets the page action.
     *
     * @return The page action
     */
    public String getPageAction() {
        return pageAction;
    }
    
    /**
     * Sets the page action.
     *
     * @param pageAction The page action to set
     */
    public PageContext setPageAction(String pageAction) {
        this.pageAction = pageAction;
        return this;
    }
    
    @Override
    public String toString() {
        return "PageContext{" +
                "pageType='" + pageType + '\'' +
                ", subPageType='" + subPageType + '\'' +
                ", titleId='" + titleId + '\'' +
                ", refMarker='" + refMarker + '\'' +
                ", pageAction='" + pageAction + '\'' +
                '}';
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass means a subclass instance never equals a PageContext, even when
        // all fields match.
        if (o == null || getClass() != o.getClass()) return false;
        PageContext that = (PageContext) o;
        // Objects.equals treats two nulls as equal, so two empty contexts compare equal.
        return Objects.equals(pageType, that.pageType) &&
               Objects.equals(subPageType, that.subPageType) &&
               Objects.equals(titleId, that.titleId) &&
               Objects.equals(refMarker, that.refMarker) &&
               Objects.equals(pageAction, that.pageAction);
    }
    
    @Override
    public int hashCode() {
        // The hash covers the same five fields as equals. Changing a field through a setter while
        // the object is a HashMap key or HashSet member makes it unfindable.
        return Objects.hash(pageType, subPageType, titleId, refMarker, pageAction);
    }
    
    /**
     * Creates a new builder for PageContext.
     */
    public static Builder builder() {
        // Each call returns an independent builder, and any field not set stays null.
        return new Builder();
    }
    
    /**
     * Builder for PageContext.
     */
    public static class Builder {
        private String pageType;
        private String subPageType;
        private String titleId;
        private String refMarker;
        private String pageAction;
        
        public Builder withPageType(String pageType) {
            this.pageType = pageType;
            return this;
        }
        
        public Builder withSubPageType(String subPageType) {
            this.subPageType = subPageType;
            return this;
        }
        
        public Builder withTitleId(String titleId) {
            this.titleId = titleId;
            return this;
        }
        
        public Builder withRefMarker(String refMarker) {
            this.refMarker = refMarker;
            return this;
        }
        
        public Builder withPageAction(String pageAction) {
            this.pageAction = pageAction;
            return this;
        }
        
        public PageContext build() {
            // Values are copied into a new PageContext, so the builder can be reused and later
            // with-calls do not alter contexts already built.
            return new PageContext(pageType, subPageType, titleId, refMarker, pageAction);
        }
    }
}
