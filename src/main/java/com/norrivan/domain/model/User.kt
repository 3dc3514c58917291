/*
 * Value type holding a password, an email and an integer terms value, all defaulted.
 */
package com.norrivan.domain.model

data class User(val password: String = "", val email: String = "", val termsOfService: Int = 0)
