/*
 * Wraps the credentials so they serialize under one user key.
 */
package com.norrivan.data.entity

/**
 * Body of POST epix_user_session: the credentials under "user".
 */
data class LoginPayload(val user: LoginPayloadParams) {
    companion object {
        /**
         * Passes email and password through unchanged, with no trimming or checks.
         */
        fun build(email: String, password: String): LoginPayload =
            LoginPayload(LoginPayloadParams(email, password))
    }
}
