/*
 * Envelope fields that both payload data classes override beside their own notification body; only
 * consumptionId is nullable.
 */
package com.amazon.avod.sonarclientsdk.platform.sonarnotification

// Base interface for Sonar notifications
interface SonarNotificationBase {
    val sdkVersion: String
    val experimentCohort: String
    val triggerType: String
    val triggerTimestamp: Long
    val consumptionId: String?
    val instructionSetId: String
}
