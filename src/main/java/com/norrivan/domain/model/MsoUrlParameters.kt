/*
 * Session, API environment URL, top-level domain and sign-in path all default empty except tld,
 * which is ".com".
 */
package com.norrivan.domain.model

data class MsoUrlParameters(
        val session: String = "",
        val apiEnvironmentUrl: String = "",
        val tld: String = ".com",
        val msoSignInPath: String = ""
)
