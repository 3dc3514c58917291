/*
 * Names the kind of probe recorded in ActiveMonitorBase.monitorType.
 */
package com.amazon.avod.sonarclientsdk.platform.sonarnotification

enum class MonitorType {
    HTTP,
    Ping,
    Traceroute
}
