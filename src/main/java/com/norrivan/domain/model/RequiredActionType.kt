/*
 * Lists exactly two required-action kinds: VERIFY_EMAIL and UNKNOWN.
 */
package com.norrivan.domain.model

enum class RequiredActionType {
    VERIFY_EMAIL, UNKNOWN
}
