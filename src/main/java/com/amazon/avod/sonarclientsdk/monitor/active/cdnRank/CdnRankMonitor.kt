package com.amazon.avod.sonarclientsdk.monitor.active.cdnRank

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.controller.SonarCdnRankController
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActiveMonitor
import com.amazon.pvsonaractionservice.ActionReport
import com.amazon.pvsonaractionservice.CdnInfo
import com.amazon.pvsonaractionservice.CdnRankAction
import com.amazon.pvsonaractionservice.CdnRankActionReport
import com.google.common.collect.ImmutableList
import javax.inject.Inject

/**
 * This action tells the client to report the last N fragments it has downloaded, along with information about the fragment's download
 * and the CDN host that was used.
 */
class CdnRankMonitor @Inject constructor(
        private val cdnRank: SonarCdnRankController
): ActiveMonitor<CdnRankAction, ActionReport> {

    /**
     * Asks the controller for up to fragmentCountPerCdn history fragments per CDN and flattens
     * their CDN info into one report.
     */
    override fun act(action: CdnRankAction, sonarContext: SonarInternalContext, sonarConfig: SonarConfigInterface): ActionReport {

        // retrieve the CDN selection history specified in the request
        val fragmentsFromHistory = cdnRank.getFragmentsFromHistory(action.fragmentCountPerCdn)

        // collect the CDN info of every fragment from the history
        val cdnInfoHistory = arrayListOf<CdnInfo>()

        // Keeps the history order; one fragment may add several CdnInfo entries, and an empty
        // history yields a report with an empty list.
        fragmentsFromHistory.forEach { curEvent ->
            val curHistoryCdns = cdnRank.processCdnUrls(curEvent)
            cdnInfoHistory.addAll(curHistoryCdns)
        }

        // The accumulated list is copied into an immutable list before it goes into the report.
        return createCdnRankActionReport(action, ImmutableList.copyOf(cdnInfoHistory))
    }

    private fun createCdnRankActionReport(cdnRankAction: CdnRankAction, cdnInfoHistory: ImmutableList<CdnInfo>): ActionReport {
        val cdnRankActionReport: CdnRankActionReport = CdnRankActionReport.Builder().apply {
            // Echoes the action id so the report can be matched to the action that asked for it.
            id = cdnRankAction.id
            this.cdnInfoHistory = cdnInfoHistory
        }.build()
        return ActionReport.Builder().apply {
            cdnRank = cdnRankActionReport
        }.build()
    }
}
