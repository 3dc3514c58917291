/*
 * Reacts to each successful Sye frontend connection by comparing the frontend's consumption id and
 * CDN with the current domain held by the domain vending machine. A changed consumption id is
 * pushed to the playback reporter and the vending machine, then the reporter produces. A changed
 * CDN is reported as an origin switch and posted on the event bus as a mid-stream failover. The
 * CDN and pop are then stored as affinity.
 */
package com.amazon.avod.playback.sye.domain

import com.amazon.avod.content.event.LiveStreamingRestartEvent
import com.amazon.avod.event.PlaybackEventTransport
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters
import com.amazon.avod.playback.sye.SyeCDNAffinityHolder
import com.amazon.avod.playback.sye.events.SyeFailoverMidStreamEvent
import com.amazon.avod.util.PlayerDLog
import com.amazon.sye.FrontendInfo
import com.amazon.sye.player.playerListeners.OnFrontendSuccess

class SyeFrontendMonitor (
    val domainVendingMachine: SyeDomainVendingMachine,
    val reporters: PlaybackMediaEventReporters,
    val eventBus: PlaybackEventTransport
) : OnFrontendSuccess {
    override fun onFrontendSuccess(frontendInfo: FrontendInfo) {
        // Both current values are captured before any update, so the CDN-change reports below
        // still carry the previous consumption id.
        val currentConsumptionId = domainVendingMachine.currentSyeDomain().consumptionId
        val currentDomainName = domainVendingMachine.currentSyeDomain().domainName

        val newConsumptionId = frontendInfo.consumptionId
        val newCdn = frontendInfo.cdn

        PlayerDLog.devf("SyeFrontendMonitor#onFrontendSuccess: ${frontendInfo.details()}")

        // produce() runs only after both the reporter and the vending machine hold the new id.
        if (currentConsumptionId != newConsumptionId) {
            PlayerDLog.devf("SyeFrontendMonitor#onFrontendSuccess consumptionId changed: $currentConsumptionId to $newConsumptionId")
            reporters.playbackReporter.updateConsumptionId(newConsumptionId)
            domainVendingMachine.updateConsumptionId(newConsumptionId)
            reporters.playbackReporter.produce()
        }

        // The current domain name is compared with the frontend's cdn field, and any difference
        // counts as a CDN switch.
        if (currentDomainName != newCdn) {
            PlayerDLog.devf("SyeFrontendMonitor#onFrontendSuccess CDN changed: $currentDomainName to $newCdn")

            //Reporting CDN Switches
            reporters.aloysiusFailoverReporter.handleLiveStreamingRestartEvent(
                LiveStreamingRestartEvent.newOriginSwitchEvent(
                    newConsumptionId,
                    null,
                    System.currentTimeMillis(),
                    false,
                    null,
                    null,
                    currentConsumptionId,
                    null
                )
            )
            // No player error is attached because this path starts from a success callback.
            eventBus.postEvent(
                SyeFailoverMidStreamEvent(
                    originalPlayerError = null,
                    failedCdn = currentDomainName,
                    newCdn = newCdn,
                    previousConsumptionId = currentConsumptionId,
                    newConsumptionId = newConsumptionId
                )
            )
        }

        // Runs on every success, changed or not, so affinity follows the latest frontend.
        SyeCDNAffinityHolder.setCdnAffinity(cdn = newCdn, pop = frontendInfo.pop)
    }
}
