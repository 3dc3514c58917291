/*
 * Holds one nullable password string, which is empty when none is passed in.
 */
package com.norrivan.data.entity

data class PasswordEntity(
    val password: String? = ""
)
