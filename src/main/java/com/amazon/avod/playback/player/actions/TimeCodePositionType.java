package com.amazon.avod.playback.player.actions;

/**
 * Describes the type of a time code position: relative, absolute, or relative with aux main.
 */
public enum TimeCodePositionType {
    /**
     * Declaration order fixes ordinal() for each value.
     */
    RELATIVE,
    ABSOLUTE,
    RELATIVE_WITH_AUX_MAIN
}
