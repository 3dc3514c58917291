/*
 * Wraps one UserEntity as its only property, user, with nothing else.
 */
package com.norrivan.data.entity

data class UserWrapper(
    val user: UserEntity
)
