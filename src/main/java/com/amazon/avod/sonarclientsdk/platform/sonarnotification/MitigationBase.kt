/*
 * Holds one mitigation's type, category, result, success flag, report id and UX details; only
 * _type is non-null.
 */
package com.amazon.avod.sonarclientsdk.platform.sonarnotification

data class MitigationBase(
    val _type: SonarNotificationType,
    val mitigationType: String?,
    val mitigationCategory: String?,
    val resultType: String?,
    val resultCategory: String?,
    val success: Boolean?,
    val reportId: String?,
    val rootCauseDAG: String?,
    val uxDetails: UxDetails?
)
