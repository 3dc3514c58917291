package com.amazon.avod.ads.api;

/**
 * Represents an element node tag for an Extensions VAST tag.
 */
public interface Extension extends ElementNode {
}
