package com.amazon.avod.content.urlvending

import com.amazon.avod.content.event.CdnSwitchedEvent
import com.amazon.avod.content.event.ContentEventBufferFullnessChanged
import com.amazon.avod.content.event.ContentEventFragmentDownloaded
import com.amazon.avod.content.event.ContentManagementEventBus
import com.amazon.avod.content.smoothstream.manifest.acquisition.events.NewContentDownloadedEvent
import com.amazon.avod.media.TimeSpan
import com.google.common.eventbus.Subscribe

/**
 * This class will translate content events from the event bus into [QoeEvaluatorInterface] events.
 *
 * @param qoeEvaluator the QoE evaluator to translate the QoE events for
 */
class QoeEventTranslator(private val qoeEvaluator: QoeEvaluatorInterface) : QoeEventTranslatorInterface {

    /** The event bus for registering and posting events. */
    private var contentEventBus: ContentManagementEventBus? = null

    /** The [ContentUrlSelector] to notify about QoE issues. */
    private var contentUrlSelector: ContentUrlSelector? = null

    /**
     * Keeps the bus so that end() can unregister from it and postQoeEvent can post on it. Until
     * this runs, QoE updates are dropped.
     */
    fun registerForEvents(_contentEventBus: ContentManagementEventBus) {
        this.contentEventBus = _contentEventBus
        // After registration, the @Subscribe handlers below receive fragment, manifest, buffer and
        // CDN events and pass them to the evaluator.
        this.contentEventBus!!.registerEventBusHandler(this)
    }

    /**
     * Until a selector is set, notifyQoeDecrease does nothing.
     */
    fun begin(_contentUrlSelector: ContentUrlSelector) {
        this.contentUrlSelector = _contentUrlSelector
    }

    /**
     * Ends the evaluator first, then stops receiving bus events. If registerForEvents was never
     * called, only the evaluator is ended.
     */
    fun end() {
        qoeEvaluator.end()

        contentEventBus?.unregisterEventBusHandler(this)
    }

    /**
     * Processes a fragment downloaded event and forwards the information to the QoE Evaluator.
     * @param fragment the fragment that was downloaded
     */
    @Subscribe
    fun handleFragmentDownloadedEvent(fragment: ContentEventFragmentDownloaded) {

        // Copies only the fields the evaluator uses: the video flag, bandwidth in bits per second,
        // time to first byte and presentation time in nanoseconds, and the bitrate.
        val info = FragmentDownloadInfo(fragment.fragmentInformationHolder.isVideo,
                fragment.getBandwidthBitsPerSecond(),
                fragment.timeToTheFirstByteInNanos,
                fragment.fragmentInformationHolder.bitrate,
                fragment.fragmentInformationHolder.presentationTimeInNanos)

        qoeEvaluator.handleFragmentDownloadedEvent(info)
    }

    /** Processes a manifest downloaded event and forwards the information to the QoE Evaluator. */
    @Subscribe
    fun handleManifestDownloadedEvent(manifestDownloadInfo: NewContentDownloadedEvent) {
        val url = manifestDownloadInfo.getContentUrl().url
        qoeEvaluator.handleManifestDownloadedEvent(url, manifestDownloadInfo.getDownloadStatistics().latencyInNanos)
    }

    /** Processes a buffer fullness changed event and forwards the information to the QoE Evaluator. */
    @Subscribe
    fun handleBufferFullnessChangedEvent(bufferFullness: ContentEventBufferFullnessChanged) {
        // Fullness is reported per stream, so the evaluator is told whether this is the video
        // buffer.
        qoeEvaluator.handleBufferFullnessChangedEvent(bufferFullness.getStream().isVideo,
                bufferFullness.bufferFullnessInNanos)
    }

    /** Processes a CDN switched event and forwards the information to the QoE Evaluator. */
    @Subscribe
    fun handleCdnSwitchedEvent(cdnSwitchedEvent: CdnSwitchedEvent) {
        qoeEvaluator.handleCdnSwitchedEvent(cdnSwitchedEvent.getNewContentUrl())
    }

    /**
     * Posts a QoE update event on the event bus, if one has been registered.
     * @param qoeValue the new QoE value.
     * @param qoeAggregator the QoeAggregator to export diagnostics from.
     */
    override fun postQoeEvent(qoeValue: Float, qoeAggregator: QoeAggregatorInterface) {
        // The timestamp is taken when the event is posted, not when the evaluator computed the
        // value.
        contentEventBus?.postEvent(QoeUpdateEvent(TimeSpan.now(), qoeValue, qoeAggregator))
    }

    /**
     * Notifies the content URL selector about a decrease in QoE.
     * Only tries to notify if a content URL selector has already been set.
     * @param contentUrl the url for which the QoE decreased
     * @param presentationTimeInNanos the presentation time when the QoE decreased.
     */
    override fun notifyQoeDecrease(contentUrl: ContentUrl, presentationTimeInNanos: Long) {
        contentUrlSelector?.notifyQoeDecrease(contentUrl, presentationTimeInNanos)
    }
}
