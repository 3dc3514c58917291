/*
 * Byte size and decimal SI prefix constants shared for unit conversions.
 */
package com.amazon.avod.content.dash.quality.heuristic.util

internal const val BITS_IN_BYTE = 8

/** Unit prefixes */
internal const val MEGA = 1_000_000.0

internal const val KILO = 1_000.0

internal const val MiLLI = 1e-3

internal const val MICRO = 1e-6

internal const val NANO = 1e-9
