/*
 * Turns a URL string into a file name through one synchronous call.
 */
package com.norrivan.domain.di

interface UrlService {
    fun guessFileName(url: String): String
}
