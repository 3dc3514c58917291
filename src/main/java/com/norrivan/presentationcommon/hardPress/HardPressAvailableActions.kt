/*
 * Fixed set of actions that a hard-press menu can offer for an item.
 */
package com.norrivan.presentationcommon.hardPress

enum class HardPressAvailableActions {
    PLAY_CONTENT,
    RESUME_CONTENT,
    PLAY_TRAILER,
    VIEW_DETAILS,
    ADD_TO_MY_LIST,
    REMOVE_FROM_MY_LIST,
    REMOVE_FROM_ROW,
    UNDO_REMOVE_FROM_ROW,
}
