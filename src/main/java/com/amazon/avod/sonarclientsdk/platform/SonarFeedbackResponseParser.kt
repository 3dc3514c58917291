/*
 * Parses a streamed JSON CustomerFeedbackResponse by passing the Jackson stream parser to the
 * StreamableJsonParser base class. initialize stores a config that nothing in this class reads.
 */
package com.amazon.avod.sonarclientsdk.platform

import com.amazon.avod.json.StreamableJsonParser
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.util.json.JacksonJsonStreamParser
import com.amazon.pvsonaractionservice.CustomerFeedbackResponse

class SonarFeedbackResponseParser(
        val customerFeedbackResponseParser: JacksonJsonStreamParser<CustomerFeedbackResponse>
) : StreamableJsonParser<CustomerFeedbackResponse>(customerFeedbackResponseParser) {

    private var config: SonarConfigInterface? = null

    fun initialize(config: SonarConfigInterface) {
        this.config = config
    }

}
