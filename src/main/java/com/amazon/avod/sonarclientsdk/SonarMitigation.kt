/*
 * Describes a mitigation, SwitchCDN or UpdateHeuristicSettings, with optional details text.
 */
package com.amazon.avod.sonarclientsdk

interface SonarMitigation {
    enum class SonarMitigationType {
        SwitchCDN, UpdateHeuristicSettings
    }

    val type: SonarMitigationType

    val details: String?
}
