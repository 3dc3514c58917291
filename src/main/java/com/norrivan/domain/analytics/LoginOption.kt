/*
 * Select-login-option events carry the value string, never the constant name. Entries are not
 * alphabetical.
 */
package com.norrivan.domain.analytics

/**
 * Sign-in options a user can pick, as sent in select-login-option events.
 */
enum class LoginOption(val value: String) {
    EMAIL("email"),
    GOOGLE("google"),
    AMAZON("amazon"),
    APPLE("apple"),
    PROVIDER("provider");
}
