package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

/**
 * Types of user ingress paths.
 */
public enum IngressType {
    /** Navigation from a detail page */
    DetailPage,
    
    /** Autoplay */
    Autoplay,
    
    /** Quick Clips */
    QuickClips,
    
    /** Deep link entry point */
    DeepLink,
    
    /** Voice entry point */
    Voice
}
