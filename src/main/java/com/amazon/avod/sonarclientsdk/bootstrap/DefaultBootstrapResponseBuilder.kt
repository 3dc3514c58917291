/*
 * Assembles a fixed BootstrapResponse from constants only: build() calls one private helper per
 * response field and hands each result to the response builder. Parts of the response refer to
 * each other by string: buildTriggers names the two action groups made in buildActionGroups and
 * two of the conditions set in buildTriggerConditionsV2. The troubleshooting entries and the
 * observation messages share the error codes 3900 to 3908. No state is kept between calls, so each
 * build() returns a new response with the same contents, and the helpers can run in any order.
 */
package com.amazon.avod.sonarclientsdk.bootstrap

import com.amazon.avod.media.TimeSpan
import com.amazon.pvsonaractionservice.Action
import com.amazon.pvsonaractionservice.ActionGroup
import com.amazon.pvsonaractionservice.BootstrapResponse
import com.amazon.pvsonaractionservice.CustomerTroubleshooting
import com.amazon.pvsonaractionservice.DeviceMetric
import com.amazon.pvsonaractionservice.HttpAction
import com.amazon.pvsonaractionservice.NetworkOutageTriggerCondition
import com.amazon.pvsonaractionservice.PingAction
import com.amazon.pvsonaractionservice.PlaybackRestartTriggerCondition
import com.amazon.pvsonaractionservice.SonarObservationControllerConfig
import com.amazon.pvsonaractionservice.TracerouteAction
import com.amazon.pvsonaractionservice.Trigger
import com.amazon.pvsonaractionservice.TriggerCondition
import com.amazon.pvsonaractionservice.TriggerConditionsV2
import com.amazon.pvsonaractionservice.TriggerCriteria
import com.amazon.pvsonaractionservice.UnexpectedBufferExhaustionTriggerCondition
import com.amazon.pvsonaractionservice.UxObservation
import com.amazon.pvsonaractionservice.UxObservationCatalogue
import com.amazon.pvsonaractionservice.actionType
import com.amazon.pvsonaractionservice.executionType
import com.amazon.pvsonaractionservice.httpMethods
import com.amazon.pvsonaractionservice.metricType
import com.amazon.pvsonaractionservice.pingHosts
import com.amazon.pvsonaractionservice.tracerouteIpVersions
import com.amazon.pvsonaractionservice.tracerouteProtocols
import com.amazon.pvsonaractionservice.triggerConditionType
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap

/**
 * Has no fields and takes no input, so one instance can be reused or a new one made for each call
 * with the same result.
 */
internal class DefaultBootstrapResponseBuilder {
    /**
     * Every field of the response comes from a helper in this class; nothing is read from the
     * device or the network.
     */
    fun build(): BootstrapResponse {
        val builder = BootstrapResponse.Builder().apply {
            // A literal, so every response built here carries the same instruction set id.
            instructionSetId = "5fece5d2-4045-11ec-9356-0242ac130003"
            actionGroups = buildActionGroups()
            triggerConditionsV2 = buildTriggerConditionsV2()
            desiredDeviceMetrics = buildDesiredDeviceMetrics()
            triggers = buildTriggers()
            troubleshooting = buildTroubleshooting()
            uxObservations = buildUxObservations()
            // Four hours converted to seconds: 4 × 3600 = 14400, narrowed to Long for the builder.
            ttlSeconds = TimeSpan.fromHours(4).getTotalSeconds().toLong()
            sonarObservationControllerConfig = buildSonarObservationControllerConfig()
        }
        return builder.build()
    }

    /**
     * Builds two groups holding the same five actions that differ only in executionType. Their ids
     * are the exact strings buildTriggers lists in actionGroupIds, so renaming a group here
     * without changing that list leaves the trigger pointing at an id no group has.
     */
    private fun buildActionGroups(): ImmutableList<ActionGroup> {
        val actionGroupListBuilder = ImmutableList.builder<ActionGroup>()
        actionGroupListBuilder.add(
            ActionGroup.Builder().apply {
                id = "internetConnectivityTestSequential"
                // Fully qualified because inside apply the bare name executionType would resolve
                // to the builder's property of that name, not to the enum.
                executionType = com.amazon.pvsonaractionservice.executionType.SEQUENTIAL
                actions = buildActions()
            }.build()
        )

        actionGroupListBuilder.add(
            ActionGroup.Builder().apply {
                id = "internetConnectivityTestParallel"
                executionType = com.amazon.pvsonaractionservice.executionType.PARALLEL_V2
                // buildActions is called again rather than reusing the first list, so each group
                // gets its own Action objects with identical contents.
                actions = buildActions()
            }.build()
        )

        return actionGroupListBuilder.build()
    }

    /**
     * One HTTP check followed by one ping for each host (gateway, playback endpoint, target
     * endpoint, Sonar endpoint), each with its host's own id. The list order here is the order
     * the group receives.
     */
    private fun buildActions(): ImmutableList<Action> {
        val actionsListBuilder = ImmutableList.builder<Action>()
        // The HTTP check is added first, ahead of the pings.
        actionsListBuilder.add(buildHttpAction())

        actionsListBuilder.add(buildPingAction(pingHosts.GATEWAY))
        actionsListBuilder.add(buildPingAction(pingHosts.PLAYBACK_ENDPOINT))
        actionsListBuilder.add(buildPingAction(pingHosts.TARGET_ENDPOINT))
        actionsListBuilder.add(buildPingAction(pingHosts.SONAR_ENDPOINT))

        return actionsListBuilder.build()
    }

    /**
     * Wraps a traceroute with fixed host, timeouts, hop limit, retry count and ICMP protocol in an
     * Action; only the IP version preference comes from the caller.
     */
    private fun buildTraceRouteAction(ipVersionPreference: tracerouteIpVersions): Action {
        val traceroute: TracerouteAction = TracerouteAction.Builder().apply {
            id = "checkTracerouteConnectivity"

            actionType = com.amazon.pvsonaractionservice.actionType.TRACEROUTE
            host = "trace-target.example"
            globalTimeoutMs = 10_000L
            hopTimeoutMs = 1000L
            maximumHop = 20
            retries = 2
            protocol = tracerouteProtocols.ICMP

            // The this. qualifier sets the builder's property; without it the assignment would
            // target the read-only parameter of the same name.
            this.ipVersionPreference = ipVersionPreference
        }.build()

        return Action.Builder().apply {
            this.traceroute = traceroute
        }.build()
    }

    /**
     * Passes a null UrlType, so a TARGET_ENDPOINT ping built through this overload gets the
     * default connectivity-check URL from getEndPointUrl.
     */
    private fun buildPingAction(host: pingHosts): Action {
        return buildPingAction(host, null)
    }

    /**
     * Picks an id and ttl for the host, then builds a PingAction with a 15000 ms timeout and wraps
     * it in an Action. The urlType argument matters only when host is TARGET_ENDPOINT.
     */
    private fun buildPingAction(host: pingHosts, urlType: UrlType?): Action {
        val id: String
        val ttl: Int
        val timeoutMs = 15_000
        // Each branch assigns both vals, which lets them be declared without initialisers. Every
        // branch sets ttl to 0, so hosts differ only by id.
        when(host) {
            pingHosts.GATEWAY -> {
                id = "checkGatewayConnectivity"
                ttl = 0
            }
            pingHosts.PLAYBACK_ENDPOINT -> {
                id = "checkPlaybackEndpointConnectivity"
                ttl = 0
            }
            pingHosts.TARGET_ENDPOINT -> {
                id = "checkTargetEndpointConnectivity"
                ttl = 0
            }
            else -> {
                id = "checkSonarConnectivity"
                ttl = 0
            }
        }
        val ping: PingAction = PingAction.Builder().apply {
            // Both sides share the name id, so the this. qualifier is what sends the local value
            // to the builder's property; the same pattern applies to host, ttl and timeoutMs
            // below.
            this.id = id
            actionType = com.amazon.pvsonaractionservice.actionType.PING
            this.host = host
            this.ttl = ttl
            this.timeoutMs = timeoutMs

            // Reads back the host just set on the builder. Only TARGET_ENDPOINT pings get an
            // endpointUrl; the other hosts leave it unset.
            if(this@apply.host == pingHosts.TARGET_ENDPOINT) {
                this.endpointUrl = getEndPointUrl(urlType)
            }
        }.build()

        return Action.Builder().apply {
            this.ping = ping
        }.build()
    }

    /**
     * Selects which fixed file URL getEndPointUrl returns for a target-endpoint ping.
     */
    enum class UrlType {
        Cached, FastlyCached, UnCacheable
    }

    /**
     * Maps each UrlType to its own file URL and maps null to a separate connectivity-check URL.
     * The when is exhaustive over the three enum values, so it needs no else.
     */
    private fun getEndPointUrl(urlType: UrlType?) : String {
        // The null check comes first because a when over an enum can't match null without an
        // explicit branch.
        return if(null != urlType) {
            when(urlType) {
                UrlType.Cached ->
                    "https://files.example/cacheable/file_asset.dat"
                UrlType.FastlyCached ->
                    "https://mirror-files.example/cacheable/file_asset.dat"
                UrlType.UnCacheable ->
                    "https://files.example/uncacheable/file_asset.dat"
            }
        } else {
            "https://check.example/connectivity-check"
        }
    }

    /**
     * Builds an HTTP action for the connectivity check
     * @return a valid HttpAction for a connectivity check
     */
    private fun buildHttpAction(): Action {
        // The same URL that getEndPointUrl returns for UrlType.Cached, kept as a separate literal,
        // so changing one does not change the other.
        val url = "https://files.example/cacheable/file_asset.dat"
        // Caps the response body kept from the GET at 1000 KB; the request itself times out after
        // 10000 ms.
        val BODY_RESPONSE_LIMIT_KB = 1000L
        val httpAction = HttpAction.Builder().apply {
            id = "checkAWSConnectivity"
            actionType = com.amazon.pvsonaractionservice.actionType.HTTP
            this.url = url
            method = httpMethods.GET
            timeoutMs = 10_000
            includeResponseBody = true
            responseBodyLimitKB = BODY_RESPONSE_LIMIT_KB
            payload = ""
        }.build()

        return Action.Builder().apply {
            http = httpAction
        }.build()
    }

    /**
     * Requests 31 metrics, each through buildDeviceMetrics with the same settings. The list order
     * follows the call order below.
     */
    private fun buildDesiredDeviceMetrics(): ImmutableList<DeviceMetric> {
        val desiredDeviceMetricsBuilder = ImmutableList.Builder<DeviceMetric>()

        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.BATTERY_PERCENT)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.WIFI_SIGNAL_STRENGTH)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.CELLULAR_SIGNAL_STRENGTH)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.CONNECTION_TYPE)

        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.NETWORK_THROUGHPUT)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.NETWORK_LATENCY)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.BUFFER_FULLNESS)

        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.MANIFEST_ACQUISITION_TIME)

        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.GLOBAL_THROUGHPUT_BITS_PER_SECOND)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.APPLICATION_THROUGHPUT_BITS_PER_SECOND)

        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.VIDEO_CONTENT_BUFFER_DURATION_MILLIS)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.VIDEO_CONTENT_BUFFER_MAX_DURATION_MILLIS)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.AUDIO_CONTENT_BUFFER_DURATION_MILLIS)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.AUDIO_CONTENT_BUFFER_MAX_DURATION_MILLIS)

        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.VIDEO_PLAYER_BUFFER_DURATION_MILLIS)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.VIDEO_PLAYER_BUFFER_MAX_DURATION_MILLIS)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.AUDIO_PLAYER_BUFFER_DURATION_MILLIS)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.AUDIO_PLAYER_BUFFER_MAX_DURATION_MILLIS)

        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.CDN_NAME)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.ORIGIN_NAME)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.DOWNLOAD_TIME)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.LIVE_MANIFEST_STATUS)

        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.VIDEO_BITRATE_BPS)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.AUDIO_BITRATE_BPS)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.WIDTH_PIXELS)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.HEIGHT_PIXELS)

        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.NETWORK_CLUSTER_LABEL)

        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.CONSUMPTION_ID)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.REBUFFER_TYPE)

        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.THERMAL_STATUS)
        buildDeviceMetrics(desiredDeviceMetricsBuilder, metricType.POWER_SAVE_MODE)

        return desiredDeviceMetricsBuilder.build()
    }

    /**
     * Appends to the builder passed in rather than returning a value, so the caller's sequence of
     * calls sets the order of the list.
     */
    private fun buildDeviceMetrics(deviceMetricListBuilder: ImmutableList.Builder<DeviceMetric>, id: metricType) {
        deviceMetricListBuilder.add(
            DeviceMetric.Builder().apply {
                this.id = id
                // Every metric gets the same cadenceMs of 1000 and historySize of 10; a per-metric
                // value would need a new parameter here.
                cadenceMs = 1000
                historySize = 10
            }.build()
        )
    }

    /**
     * Returns a single-element list holding only an UNEXPECTED_BUFFER_EXHAUSTION id, with no
     * active flag, criteria, event name or timeout, unlike the fuller condition of the same type
     * in buildTriggerConditionsV2.
     */
    private fun buildTriggerConditions(): ImmutableList<TriggerCondition> {
        val triggerConditionList: ImmutableList<TriggerCondition> = ImmutableList.of(
            TriggerCondition.Builder().apply {
                id = triggerConditionType.UNEXPECTED_BUFFER_EXHAUSTION
            }.build()
        )
        return triggerConditionList
    }

    // Use Condition for event-based triggers.
    private fun buildTriggerConditionsV2(): TriggerConditionsV2 {

        // Sets three conditions, all active and event based, each tied to its own event name. They
        // differ in timeout: 90000 ms for buffer exhaustion, 10 ms for playback restart, and none
        // set for network outage.
        return TriggerConditionsV2.Builder().apply {
            unexpectedBufferExhaustion =
                UnexpectedBufferExhaustionTriggerCondition.Builder().apply {
                    id = triggerConditionType.UNEXPECTED_BUFFER_EXHAUSTION
                    isActive = true
                    triggerCriteria = TriggerCriteria.EVENT_BASED_TRIGGER
                    eventName = "UnexpectedRebufferEvent"
                    // 90000 ms is 90 seconds.
                    triggerTimeoutMs = 90_000L
                }.build()

            // Marked active, but buildTriggers does not list networkOutage in its on list.
            networkOutage = NetworkOutageTriggerCondition.Builder().apply {
                id = triggerConditionType.NETWORK_OUTAGE
                isActive = true
                triggerCriteria = TriggerCriteria.EVENT_BASED_TRIGGER
                eventName = "NetworkOutageEvent"
            }.build()

            playbackRestart = PlaybackRestartTriggerCondition.Builder().apply {
                id = triggerConditionType.PLAYBACK_RESTART
                triggerCriteria = TriggerCriteria.EVENT_BASED_TRIGGER
                eventName = "SonarPlaybackRestartEvent"
                // 10 ms, far shorter than the 90000 ms used for unexpected buffer exhaustion.
                triggerTimeoutMs = 10L
                isActive = true
            }.build()
        }.build()
    }

    // A Trigger is initialized with action group ids; each action group is a set of actions.
    private fun buildTriggers(): ImmutableList<Trigger> {
        val triggerList: ImmutableList<Trigger> = ImmutableList.of(
            Trigger.Builder().apply {
                // A single trigger exists, so every listed condition leads to the same two action
                // groups.
                id = "playbackInterruptions"
                // These strings equal the names of the conditions set on TriggerConditionsV2 in
                // buildTriggerConditionsV2.
                on = ImmutableList.of("unexpectedBufferExhaustion", "playbackRestart")
                // The sequential group is listed before the parallel one; both ids must match
                // those set in buildActionGroups.
                actionGroupIds = ImmutableList.of("internetConnectivityTestSequential", "internetConnectivityTestParallel")
        }.build()
        )
        return triggerList
    }

    private fun buildTroubleshooting(): ImmutableList<CustomerTroubleshooting> {
        // Adds nine entries, for error codes 3900 to 3908 in ascending order. Each code also keys
        // a message in buildUxObservations, so adding or removing a code here means doing the same
        // there.
        val troubleshootingListBuilder = ImmutableList.builder<CustomerTroubleshooting>()

        troubleshootingListBuilder.add(
            CustomerTroubleshooting.Builder().apply {
                // Error codes are strings, matching the string keys used for the observation map.
                errorCode = "3900"
                options = ImmutableList.of(
                    "If wired, make sure each end of the cable is securely connected. If wireless, verify the device is connected to a Wi-Fi or mobile data signal.",
                    "Verify other apps on the device can access the Internet. If so, try restarting the Prime Video app.",
                    "Go to the device's settings and check network connectivity settings. Does the device have an assigned IP address or show that it's connected?",
                    "Restart your device."
                )
            }.build()
        )

        troubleshootingListBuilder.add(
            CustomerTroubleshooting.Builder().apply {
                errorCode = "3901"
                options = ImmutableList.of(
                    "Reduce the distance between your Wi-Fi router, AP, or hot spot and your device.",
                    "Remove obstructions near your device, especially metal objects or enclosures.",
                    "Move your device so that it is pointed in a different direction.",
                    "Restart your device."
                )
            }.build()
        )

        // The option strings are kept in the order given, as ImmutableList.of preserves argument
        // order.
        troubleshootingListBuilder.add(CustomerTroubleshooting.Builder().apply {
            errorCode = "3902"
            options = ImmutableList.of(
                "Verify your device is using the desired connection method. These can include wired, Wi-Fi, or mobile data, depending on your device.",
                "Your device might switch connection types when the primary type is unavailable. For example, a wired connection might switch to Wi-Fi.")
                        }.build())

        troubleshootingListBuilder.add(CustomerTroubleshooting.Builder().apply {
            errorCode = "3903"
            options = ImmutableList.of(
                "The specified Wi-Fi network requires a password.",
                "Choose a different Wi-Fi network or SSID.",
                "Switch to a different connection type, like wired or mobile data, if supported by your device."
            )
        }.build())

        troubleshootingListBuilder.add(CustomerTroubleshooting.Builder().apply {
            errorCode = "3904"
            options = ImmutableList.of(
                "Stop or close other apps. If possible, try to identify apps that utilize high resource amounts.",
                "Turn off the device's power saving settings.",
                "Restart your device."
            )
        }.build())

        troubleshootingListBuilder.add(CustomerTroubleshooting.Builder().apply {
            errorCode = "3905"
            options = ImmutableList.of(
                "Stop or close apps running in the background.",
                "Clear your device's cache. If this option is available, it will be in the device's settings.",
                "Restart the device."
            )
        }.build())

        troubleshootingListBuilder.add(CustomerTroubleshooting.Builder().apply {
            errorCode = "3906"
            options = ImmutableList.of(
                "Charge the device's battery.",
                "Connect to a power source."
            )
        }.build())

        troubleshootingListBuilder.add(CustomerTroubleshooting.Builder().apply {
            errorCode = "3907"
            options = ImmutableList.of(
                "Restart your Internet router.",
                "Contact your Internet provider for troubleshooting.",
                "Repair or replace your Internet router."
            )
        }.build())

        troubleshootingListBuilder.add(CustomerTroubleshooting.Builder().apply {
            errorCode = "3908"
            options = ImmutableList.of(
                "Check your device's firewall settings. Make sure a connection or an exception for Prime Video is allowed.",
                "Disable ad blocker and tracking apps."
            )
        }.build())

        return troubleshootingListBuilder.build()
    }

    /**
     * Puts the nine messages, keyed by the same error codes as buildTroubleshooting, under the
     * single language key en_US. The result has one language with nine observations.
     */
    private fun buildUxObservations(): UxObservationCatalogue {
        val uxCatalogBuilder = UxObservationCatalogue.Builder()
        // A LinkedHashMap is used so insertion order survives, since ImmutableMap.copyOf keeps the
        // iteration order of its source map.
        val uxObservationMapBuilder = LinkedHashMap<String, ImmutableMap<String, UxObservation>>()
        val unknownLangUxObservationMapBuilder = LinkedHashMap<String, UxObservation>()

        unknownLangUxObservationMapBuilder["3900"] = UxObservation.Builder().apply {
            message =
                "Your device is having trouble connecting to the Internet."
        }.build()

        unknownLangUxObservationMapBuilder["3901"] = UxObservation.Builder().apply {
            message =
                "Your device has a weak Wi-Fi signal."
        }.build()

        unknownLangUxObservationMapBuilder["3902"] = UxObservation.Builder().apply {
            message =
                "Your device has changed connection types, for example, from Wi-Fi to mobile data, resulting in a buffering spinner."
        }.build()

        unknownLangUxObservationMapBuilder["3903"] = UxObservation.Builder().apply {
            message =
                "Your device's Wi-Fi connection requires authentication."
        }.build()

        unknownLangUxObservationMapBuilder["3904"] = UxObservation.Builder().apply {
            message =
                "Your device's available processor resources might be low."
        }.build()

        unknownLangUxObservationMapBuilder["3905"] = UxObservation.Builder().apply {
            message =
                "Your device's available memory might be low."
        }.build()

        unknownLangUxObservationMapBuilder["3906"] = UxObservation.Builder().apply {
            message =
                "Your device's battery is running low."
        }.build()

        unknownLangUxObservationMapBuilder["3907"] = UxObservation.Builder().apply {
            message =
                "Your device might be experiencing high latency also known as the delay between your device and destinations on the Internet."
        }.build()

        unknownLangUxObservationMapBuilder["3908"] = UxObservation.Builder().apply {
            message =
                "Your device is experiencing a problem with a firewall or ad blocker."
        }.build()

        // Only the en_US entry is added, so any other language key finds no map in the catalogue.
        uxObservationMapBuilder.put(
            "en_US",
            ImmutableMap.copyOf(unknownLangUxObservationMapBuilder)
        )

        // The mutable maps are copied here and are not kept after this method returns.
        uxCatalogBuilder.uxObservationsByLanguage = ImmutableMap.copyOf(uxObservationMapBuilder)
        return uxCatalogBuilder.build()
    }

    /**
     * Thresholds that decide when Sonar observations are shown to the customer.
     */
    private fun buildSonarObservationControllerConfig(): SonarObservationControllerConfig {
        return SonarObservationControllerConfig.Builder().apply {

            // The time frame in seconds in which the number of rebuffers count and total time spent rebuffering is calculated for the PlaybackSession.
            observationControlTimeWindowSeconds = 300

            // The minimum number of rebuffers that will be accepted for the Sonar observation to be shown to the customer
            minRebuffersCountForObservation = 3

            // The minimum amount of rebuffering time that will be accepted for Sonar observations to be shown to the customer, in seconds.
            minLongRebufferDurationSecondsForObservation = 15L

            // Turns the controller on; the three thresholds above sit alongside this flag in the
            // same config object.
            isSonarObservationControllerEnabled = true

        }.build()
    }
}
