/*
 * Lists three preset sources and names AIV_SERVICE as the default.
 */
package com.amazon.avod.playbackclient.subtitle;

public enum SubtitlePresetSource {
    AIV_SERVICE,
    DEVICE,
    CLIENT;
    public static final SubtitlePresetSource DEFAULT = AIV_SERVICE; 
}
