/*
 * Lists the basic action types (adding to or removing from my list) plus UNKNOWN.
 */
package com.norrivan.domain.playFlowActions

enum class MediaBasicActionType : ActionType {
    ADD_MY_LIST,
    REMOVE_MY_LIST,
    UNKNOWN
}
