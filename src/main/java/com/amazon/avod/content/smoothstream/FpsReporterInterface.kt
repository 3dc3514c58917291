/*
 * Declares the single call through which video fragments are handed in for frame-rate reporting.
 */
package com.amazon.avod.content.smoothstream

import com.amazon.avod.content.ContentSessionContext

interface FpsReporterInterface {
    fun processFragment(context: ContentSessionContext, fragmentUri: SmoothStreamingURI, fragment: Fragment)
}
