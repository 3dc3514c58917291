/*
 * Implements UrlService by passing the URL to URLUtil.guessFileName, with no content disposition
 * or MIME type.
 */
package com.norrivan.presentation.support

import android.webkit.URLUtil
import com.norrivan.domain.di.UrlService

class UrlServiceImpl : UrlService {
    override fun guessFileName(url: String): String {
        return URLUtil.guessFileName(url, null, null)
    }
}
