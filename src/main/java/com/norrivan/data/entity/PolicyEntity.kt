/*
 * Same shape as PasswordEntity: one nullable password that is empty by default.
 */
package com.norrivan.data.entity

data class PolicyEntity(
    val password: String? = ""
)
