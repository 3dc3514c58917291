/*
 * Turns sonar notifications that arrive on event buses into media events and adds them to a media
 * event queue. initialize registers this object with whichever of the two optional buses were
 * supplied, and terminate unregisters it from them. Between those calls, each delivered
 * notification is stored in a field and then converted at once by produce. produce copies the
 * fields shared by every notification into a nested builder and attaches a content object for
 * active-monitor or mitigation notifications. Nested content classes hold that payload as nullable
 * properties.
 */
package com.amazon.avod.media.playback.reporting.aloysius

import com.amazon.avod.content.event.ContentManagementEventBus
import com.amazon.avod.event.PlaybackEventTransport
import com.amazon.avod.media.events.MediaEventProducer
import com.amazon.avod.media.events.MediaEventQueue
import com.amazon.avod.media.events.model.MediaEvent
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.SonarNotificationActiveMonitor
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.SonarNotificationBase
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.SonarNotificationMitigation
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.annotations.VisibleForTesting
import com.google.common.eventbus.Subscribe

/** Reporter to push sonar notification payloads to the Aloysius media event queue. */
class AloysiusSonarNotificationReporter(
    mEventQueue: MediaEventQueue,
    private val eventBus: ContentManagementEventBus? = null,
    private val eventTransport: PlaybackEventTransport? = null
) : MediaEventProducer {

    private val mediaEventQueue: MediaEventQueue = mEventQueue

    /**
     * Latest notification. The handler writes it and produce reads it, so calling produce before
     * any event arrives queues an event whose fields are all null.
     */
    private var sonarNotification: SonarNotificationBase? = null

    /**
     * Safe calls skip a bus that was not supplied, so with neither bus nothing is registered and
     * no notifications arrive.
     */
    override fun initialize() {
        eventBus?.registerEventBusHandler(this)
        eventTransport?.registerEventBusHandler(this)
    }

    override fun terminate() {
        eventBus?.unregisterEventBusHandler(this)
        eventTransport?.unregisterEventBusHandler(this)
    }

    /**
     * Stores the notification before calling produce, because produce takes no argument and builds
     * from this field.
     */
    @Subscribe
    fun handleSonarNotificationEvent(sonarNotificationBase: SonarNotificationBase) {
        sonarNotification = sonarNotificationBase
        produce()
    }

    /**
     * Holds this instance's lock, so concurrent produce calls build and enqueue one event at a
     * time.
     */
    @Synchronized
    override fun produce() {
        // Every read uses a safe call, so a null notification gives null values instead of
        // throwing.
        val sdkVersion = sonarNotification?.sdkVersion
        val experimentCohort = sonarNotification?.experimentCohort
        val triggerType = sonarNotification?.triggerType
        val triggerTimestamp = sonarNotification?.triggerTimestamp
        val consumptionId = sonarNotification?.consumptionId
        val instructionSetId = sonarNotification?.instructionSetId
        val builder = SonarNotificationEvent.Builder()
        builder.mSdkVersion = sdkVersion
        builder.mExperimentCohort = experimentCohort
        builder.mTriggerType = triggerType
        builder.mTriggerTimestamp = triggerTimestamp
        builder.mConsumptionId = consumptionId
        builder.mInstructionId = instructionSetId
        // The explicit casts are needed because Kotlin cannot smart-cast a mutable property. For
        // null or any other subtype, mNotification stays null and the event carries only the
        // shared fields.
        when (sonarNotification) {
            is SonarNotificationActiveMonitor -> {
                builder.setActiveMonitorAsNotification(sonarNotification as SonarNotificationActiveMonitor)
            }
            is SonarNotificationMitigation -> {
                builder.setMitigationAsNotification(sonarNotification as SonarNotificationMitigation)
            }
            else -> {
            }
        }
        // Each call adds exactly one event, even when no notification has been received.
        mediaEventQueue.add(builder.build())
    }

    @VisibleForTesting
    class SonarNotificationEvent(builder: Builder) : MediaEvent {
        val sdkVersion: String? = builder.mSdkVersion
        val experimentCohort: String? = builder.mExperimentCohort
        val triggerType: String? = builder.mTriggerType
        val triggerTimestamp: Long? = builder.mTriggerTimestamp
        val consumptionId: String? = builder.mConsumptionId
        val instructionSetId: String? = builder.mInstructionId
        val notification: SonarNotificationContent? = builder.mNotification

        @VisibleForTesting
        class Builder {
            var mSdkVersion: String? = null
            var mExperimentCohort: String? = null
            var mTriggerType: String? = null
            var mTriggerTimestamp: Long? = null
            var mConsumptionId: String? = null
            var mInstructionId: String? = null
            var mNotification: SonarNotificationContent? = null

            fun build(): MediaEvent {
                return SonarNotificationEvent(this)
            }

            fun setActiveMonitorAsNotification(mSonarNotificationActiveMonitor: SonarNotificationActiveMonitor) {
                // The type and monitor type are stored as their name strings. The remaining values
                // are copied as they are.
                val type = mSonarNotificationActiveMonitor.notification._type.name
                val monitorType = mSonarNotificationActiveMonitor.notification.monitorType.name
                val monitorName = mSonarNotificationActiveMonitor.notification.monitorName
                val success = mSonarNotificationActiveMonitor.notification.success
                val startTimestamp = mSonarNotificationActiveMonitor.notification.startTimestamp
                val endTimestamp = mSonarNotificationActiveMonitor.notification.endTimestamp
                mNotification = ActiveMonitorContent(type, monitorType, monitorName, success, startTimestamp, endTimestamp)
            }

            fun setMitigationAsNotification(mSonarNotificationMitigation: SonarNotificationMitigation) {
                // Unlike the active-monitor case, only the type is converted with name; the other
                // values are copied directly.
                val type = mSonarNotificationMitigation.notification._type.name
                val mitigationType = mSonarNotificationMitigation.notification.mitigationType
                val mitigationCategory = mSonarNotificationMitigation.notification.mitigationCategory
                val resultType = mSonarNotificationMitigation.notification.resultType
                val resultCategory = mSonarNotificationMitigation.notification.resultCategory
                val success = mSonarNotificationMitigation.notification.success
                val reportId = mSonarNotificationMitigation.notification.reportId
                val rootCauseDAG = mSonarNotificationMitigation.notification.rootCauseDAG

                val content: SonarNotificationContent

                // With no uxDetails the plain mitigation shape is used; otherwise the variant that
                // nests a UxDetailsContent is used. The !! reads below depend on this null check.
                if (mSonarNotificationMitigation.notification.uxDetails == null) {
                    content = MitigationContent(type, mitigationType, mitigationCategory, resultType, resultCategory, success, reportId, rootCauseDAG)
                } else {
                    val uxDetailsContent = UxDetailsContent(
                        mSonarNotificationMitigation.notification.uxDetails!!.isObservation,
                        mSonarNotificationMitigation.notification.uxDetails!!.isFeedbackSubmitted,
                        mSonarNotificationMitigation.notification.uxDetails!!.errorCode
                    )
                    content = MitigationWithUxDetailsContent(
                        type, mitigationType, mitigationCategory, resultType, resultCategory, success, reportId, rootCauseDAG,
                        uxDetailsContent
                    )
                }

                mNotification = content
            }
        }

        /**
         * Marker interface that lets one field hold any of the three content shapes.
         */
        interface SonarNotificationContent

        class ActiveMonitorContent(
            val _type: String?,
            val monitorType: String?,
            val monitorName: String?,
            val success: Boolean?,
            val startTimestamp: Long?,
            val endTimestamp: Long?
        ) : SonarNotificationContent

        /**
         * rootCauseDag receives the notification's rootCauseDAG value.
         */
        class MitigationContent(
            val _type: String?,
            val mitigationType: String?,
            val mitigationCategory: String?,
            val resultType: String?,
            val resultCategory: String?,
            val success: Boolean?,
            val reportId: String?,
            val rootCauseDag: String?
        ) : SonarNotificationContent

        /**
         * Nested inside MitigationWithUxDetailsContent and never used on its own as notification
         * content.
         */
        class UxDetailsContent(
            @get:JsonProperty("isObservation") val isObservation: Boolean?,
            @get:JsonProperty("isFeedbackSubmitted") val isFeedbackSubmitted: Boolean?,
            val errorCode: Int?
        )

        /**
         * Same fields as MitigationContent, plus uxDetails. Chosen only when the source
         * notification has uxDetails.
         */
        class MitigationWithUxDetailsContent(
            val _type: String?,
            val mitigationType: String?,
            val mitigationCategory: String?,
            val resultType: String?,
            val resultCategory: String?,
            val success: Boolean?,
            val reportId: String?,
            val rootCauseDag: String?,
            val uxDetails: UxDetailsContent?
        ) : SonarNotificationContent

        /**
         * Every event from this class reports the SonarNotification type, whatever content it
         * holds.
         */
        override fun getMediaEventType(): MediaEvent.MediaEventType {
            return MediaEvent.MediaEventType.SonarNotification
        }
    }
}
