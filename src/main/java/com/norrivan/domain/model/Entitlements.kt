/*
 * Describes whether content is playable and on what terms, with defaults for most fields; only
 * playable and serviceLevel must be given.
 */
package com.norrivan.domain.model

import java.util.Date

data class Entitlements(
    val playable: Boolean,
    val status: EntitlementStatus = EntitlementStatus.OTHER,
    val playNotice: String = "",
    val ovxEnabled: Boolean = false,
    val startDate: Date? = null,
    val endDate: Date? = null,
    val serviceLevel: ServiceLevel,
    val parentalControlRestricted: Boolean = true,
    val moreInfo: String? = "",
    val promotion: Promotion? = null,
)
