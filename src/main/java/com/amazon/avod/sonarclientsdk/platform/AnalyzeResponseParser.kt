/*
 * Feeds a Jackson stream parser for AnalyzeResponse into the StreamableJsonParser base, and keeps
 * a configuration that can be set through initialize.
 */
package com.amazon.avod.sonarclientsdk.platform

import com.amazon.avod.json.StreamableJsonParser
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.util.json.JacksonJsonStreamParser
import com.amazon.pvsonaractionservice.AnalyzeResponse

/**
 * Custom StreamableJsonParser for consuming the stream of JSONs in an AnalyzeResponse.
 */
open class AnalyzeResponseParser(val analyzeResponseParser: JacksonJsonStreamParser<AnalyzeResponse>) : StreamableJsonParser<AnalyzeResponse>(analyzeResponseParser) {
    /**
     * Stays null until initialize runs; each later call replaces the stored value.
     */
    private var config: SonarConfigInterface? = null

    fun initialize(config: SonarConfigInterface) {
        this.config = config
    }
}
