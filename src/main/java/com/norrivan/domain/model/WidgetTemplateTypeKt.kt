/*
 * Resolves a nullable string to the template with an exactly matching value, or UNKNOWN if none
 * matches.
 */
@file:JvmName("WidgetTemplateTypeKt")

package com.norrivan.domain.model

fun String?.toWidgetTemplate(): WidgetTemplateType {
    // The match is case-sensitive: "promotional_banner" gives BANNER_WIDGET, while null or
    // "Promotional_Banner" gives UNKNOWN.
    return WidgetTemplateType.entries.find { it.value == this } ?: WidgetTemplateType.UNKNOWN
}
