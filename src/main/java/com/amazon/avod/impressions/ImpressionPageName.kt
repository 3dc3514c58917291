package com.amazon.avod.impressions

/**
 * A page whose impressions are tracked, identified by its name.
 */
interface ImpressionPageName {
    /**
     * The manager passes the whole page object, not only this name, to config and reporter.
     */
    val name : String
}
