package com.amazon.video.sdk

/**
 * Concrete implementation will be used in AV SDK Config for accessing auth tokens for authentication and
 * authorization at various endpoints.
 */
interface AuthContext {
    /**
     * Thrown by getHeaders when sessionContext cannot be used; it carries no message or cause.
     * Both the argument and the result of getHeaders may be null.
     */
    class InvalidSessionContextException : Exception()

    /**
     * @param sessionContext A map from client specified key/value pairs that would be used to access tokens.
     * The actual usage/semantics of these key/value pairs is up to the implementation of AuthContext.
     */
    @Throws(InvalidSessionContextException::class)
    fun getHeaders(sessionContext: Map<String, String>?): Map<String, String>?
}
