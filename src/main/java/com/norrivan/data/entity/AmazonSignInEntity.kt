/*
 * Holds a single access token string, with no Gson annotations.
 */
package com.norrivan.data.entity

data class AmazonSignInEntity(val accessToken: String)
