/*
 * Declares a resource kind enum whose single constant is LivePlaybackUrls.
 */
package com.amazon.avod.media.service;

public enum ResourceType {
    LivePlaybackUrls;
}
