package com.norrivan.domain.interactor

/**
 * The password change a user asks for.
 */
data class ChangePasswordParams(
    val newPassword: String,
    val oldPassword: String = "",
    val confirmPassword: String = ""
)
