package com.amazon.avod.content.urlvending

/**
 * Receives QoE results and forwards them to the player and the content URL selector.
 */
interface QoeEventTranslatorInterface {

    /**
     * Posts a QoE update event.
     * @param qoeValue the new QoE value.
     * @param qoeAggregator the QoeAggregator to export diagnostics from.
     */
    fun postQoeEvent(qoeValue: Float, qoeAggregator: QoeAggregatorInterface)

    /**
     * Notifies the content URL selector about a decrease in QoE.
     * @param contentUrl the url for which the QoE decreased
     * @param presentationTimeInNanos the presentation time when the QoE decreased.
     */
    fun notifyQoeDecrease(contentUrl: ContentUrl, presentationTimeInNanos: Long)
}
