/*
 * Enumerates video, audio, image and subtitle asset kinds, plus UNSUPPORTED.
 */
package com.amazon.avod.sonarclientsdk.platform;

public enum AssetType {
    VIDEO,
    AUDIO,
    IMAGE,
    SUBTITLE,
    UNSUPPORTED
}
