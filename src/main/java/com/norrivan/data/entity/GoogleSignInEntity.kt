package com.norrivan.data.entity

/**
 * Google ID token sent in a session request to sign in with Google.
 */
data class GoogleSignInEntity(val idToken: String)
