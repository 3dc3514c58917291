/*
 * The eight action kinds a DeleteAccountAction can carry in its type field.
 */
package com.norrivan.domain.model.deleteAccount

enum class DeleteAccountActionType {
    CANCEL_SUBSCRIPTION,
    CONTINUE,
    SEND,
    DONE,
    UNKNOWN,
    CANCEL,
    CLOSE_POPUP,
    OK
}
