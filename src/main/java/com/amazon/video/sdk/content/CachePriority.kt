/*
 * Each priority carries a numeric level from 3 down to 1, read through getLevel.
 */
package com.amazon.video.sdk.content

/**
 * Priority of a cache request, declared from highest to lowest. A higher level is served first.
 */
enum class CachePriority(private val level: Int) {
    HIGH(3),
    MEDIUM(2),
    LOW(1);

    fun getLevel(): Int = level
}
