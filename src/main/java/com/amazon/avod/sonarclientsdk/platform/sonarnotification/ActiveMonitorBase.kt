/*
 * Holds one active monitor run's type, name, nullable success flag, and start and end timestamps.
 */
package com.amazon.avod.sonarclientsdk.platform.sonarnotification

data class ActiveMonitorBase(
    val _type: SonarNotificationType,
    val monitorType: MonitorType,
    val monitorName: String?,
    val success: Boolean?,
    val startTimestamp: Long?,
    val endTimestamp: Long?
)
