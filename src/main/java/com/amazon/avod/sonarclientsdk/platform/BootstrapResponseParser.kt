/*
 * Feeds a Jackson stream parser for BootstrapResponse into the StreamableJsonParser base, and
 * keeps a configuration that can be set through initialize.
 */
package com.amazon.avod.sonarclientsdk.platform

import com.amazon.avod.json.StreamableJsonParser
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.util.json.JacksonJsonStreamParser
import com.amazon.pvsonaractionservice.BootstrapResponse

/**
 * Custom StreamableJsonParser for consuming the stream of JSONs in a BootstrapResponse.
 */
open class BootstrapResponseParser(val bootstrapResponseParser: JacksonJsonStreamParser<BootstrapResponse>) : StreamableJsonParser<BootstrapResponse>(bootstrapResponseParser) {
    /**
     * Stays null until initialize runs; each later call replaces the stored value.
     */
    private var config: SonarConfigInterface? = null

    fun initialize(config: SonarConfigInterface) {
        this.config = config
    }
}
