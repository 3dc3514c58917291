/*
 * Shared string tags that the StartSession, StopSession and UpdateSession clients write into
 * StreamInfoData.
 */
@file:JvmName("UpdateSessionServiceClientKt")

package com.amazon.avod.pesv2.service

const val VOD_TIME_FORMAT = "ISO8601DURATION"

const val LIVE_TIME_FORMAT = "ISO8601DATETIME"

const val AUTOPLAY = "AUTOPLAY"

const val RAPIDRECAP = "RAPIDRECAP"
