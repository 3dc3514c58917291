package com.amazon.avod.ads.api;

/**
 * The types of ad resources.
 */
public enum ResourceType {

    /**
     * The resource is the URL link to a static resource.
     */
    STATIC_URL,
    /**
     * The resource is a URL link to an iframe.
     */
    IFRAME_URL,
    /**
     * The resource is HTML.
     */
    HTML
}
