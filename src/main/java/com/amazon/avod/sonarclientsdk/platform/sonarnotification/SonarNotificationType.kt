/*
 * Value stored in the _type field of ActiveMonitorBase and MitigationBase.
 */
package com.amazon.avod.sonarclientsdk.platform.sonarnotification

enum class SonarNotificationType {
    ActiveMonitor,
    Mitigation
}
