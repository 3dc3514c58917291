/*
 * Formats a frontend's domain, url, consumption id, cdn and pop for logging.
 */
@file:JvmName("SyeFrontendMonitorKt")

package com.amazon.avod.playback.sye.domain

import com.amazon.sye.FrontendInfo

fun FrontendInfo.details(): String {
    return "$domainName, $url, $consumptionId, $cdn, $pop"
}
