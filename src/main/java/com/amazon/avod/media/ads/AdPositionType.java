/*
 * Enumerates three ad break positions with no data attached; ordinal order runs pre, mid, post.
 */
package com.amazon.avod.media.ads;

/**
 * Where an ad break plays relative to the primary content.
 */
public enum AdPositionType {
    PRE_ROLL,
    MID_ROLL,
    POST_ROLL
}
