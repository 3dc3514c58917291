package com.amazon.avod.content.urlvending

/***
 * Information about whether the URL selection algorithm should retrieve new access token when initializing
 * its datasource
 */
internal enum class AccessTokenRetrievalPolicy {
    NONE,
    PARALLELIZE,
    SERIALIZE
}
