/*
 * Groups the compile-time values for an Apple authorization request and the query parameter names
 * read back from its redirect.
 */
package com.norrivan.presentation.login.signInWithApple

object AppleConstants {
    const val CLIENT_ID = "YOUR_APPLE_SERVICE_ID"
    const val REDIRECT_URI = "https://www.streaming.example/login-apple-for-android"
    const val RESPONSE_MODE = "query"
    const val AUTH_URL = "https://appleid.apple.com/auth/authorize"
    const val CODE_QUERY_PARAM = "code"
    const val STATE_QUERY_PARAM = "state"
}
