/*
 * Maps strings to display and image types, falling back to UNIVERSAL and POSTER for null or
 * unmatched input.
 */
@file:JvmName("DisplayConfigurationKt")

package com.norrivan.domain.model

fun String?.toDisplayType() = DisplayType.entries.firstOrNull { it.value == this } ?: DisplayType.UNIVERSAL

fun String?.toImageType() = ImageType.entries.firstOrNull { it.value == this } ?: ImageType.POSTER
