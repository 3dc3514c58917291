/*
 * Keeps the troubleshooting entries from the bootstrap response, indexed by error code, and
 * answers lookups for one code at a time. process has to run before getTroubleshootingByErrorCode
 * can find anything. Until then, or when the response has no troubleshooting section, every lookup
 * returns an entry with the requested code and no options.
 */
package com.amazon.avod.sonarclientsdk.troubleshooting

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarComponent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.pvsonaractionservice.CustomerTroubleshooting
import com.google.common.annotations.VisibleForTesting
import com.google.common.collect.ImmutableList

class TroubleshootingResolver : SonarComponent {
    /**
     * Each constant carries the string code that troubleshooting entries are keyed by. This class
     * itself looks codes up only by plain strings.
     */
    enum class Error(
        val errorCode: String,
    ) {
        NETWORK_OUTAGE("3900"),
        WIFI_SIGNAL("3901"),
        CONNECTION_CHANGED("3902"),
        NETWORK_AUTHENTICATION("3903"),
        RESOURCES_CPU_MOBILE("3904"),
        RESOURCES_MEMORY("3905"),
        RESOURCES_BATTERY("3906"),
        NETWORK_LATENCY("3907"),
        FIREWALL_ADBLOCK("3908"),
        NETWORK_UNSTABLE_WIFI("3909"),
        NETWORK_BANDWIDTH("3910"),
        NETWORK_UNSTABLE_MOBILE("3911"),
        RESOURCES_CPU_NON_MOBILE("3912"),
        POWER_SAVER_MODE("3913"),
        THERMAL_ISSUE("3914"),
    }

    @VisibleForTesting
    var troubleshootingMap: Map<String, CustomerTroubleshooting> = mapOf()

    override fun process(sonarContext: SonarInternalContext) {
        val troubleshootingResponse = sonarContext.bootstrapResponse.troubleshooting
        // A missing troubleshooting section leaves the previous map in place rather than emptying
        // it.
        if (!troubleshootingResponse.isPresent) {
            return
        }
        // associateBy keeps the last entry for a repeated error code, so if two entries both use
        // "3901", the later one wins.
        troubleshootingMap = troubleshootingResponse.get().associateBy { it.errorCode }
    }

    fun getTroubleshootingByErrorCode(errorCode: String): CustomerTroubleshooting {
        // Falls back to a troubleshooting without options for unknown error codes
        val defaultTroubleshooting =
            CustomerTroubleshooting
                .Builder()
                .apply {
                    this.errorCode = errorCode
                    this.options = ImmutableList.of()
                }.build()

        // The fallback is built on every call, even when the map already holds the code.
        return troubleshootingMap[errorCode] ?: defaultTroubleshooting
    }

    override fun removeInstance() {}

    override fun updatePreferences(sonarConfig: SonarConfigInterface) {}
}
