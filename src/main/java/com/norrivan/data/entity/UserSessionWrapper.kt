/*
 * Wraps a single UserSession as its only property, adding nothing else.
 */
package com.norrivan.data.entity

data class UserSessionWrapper(
    val userSession: UserSession
)
