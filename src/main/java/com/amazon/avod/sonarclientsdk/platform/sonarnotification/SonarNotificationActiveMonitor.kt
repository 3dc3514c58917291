package com.amazon.avod.sonarclientsdk.platform.sonarnotification

// Data class for the active monitor notification payload
data class SonarNotificationActiveMonitor(
    override val sdkVersion: String,
    override val experimentCohort: String,
    override val triggerType: String,
    override val triggerTimestamp: Long,
    override val consumptionId: String?,
    override val instructionSetId: String,
    val notification: ActiveMonitorBase
) : SonarNotificationBase
