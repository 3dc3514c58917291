package com.norrivan.data.entity

/**
 * Body of the POST sessions response.
 */
data class DeviceSessionWrapper(val deviceSession: DeviceSessionEntity)
