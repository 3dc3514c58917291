/*
 * Enumerates five priority tiers, declared in order from PRIMARY to BACKGROUND.
 */
package com.amazon.avod.media.downloadservice;

public enum PriorityTier
{
    PRIMARY, 
    SECONDARY, 
    AUXILIARY_REQUIRED, 
    AUXILIARY, 
    BACKGROUND;
}
