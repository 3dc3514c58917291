package com.norrivan.domain.model

/**
 * The session before the first one is created: no token, no user.
 */
fun emptyDeviceSession(): DeviceSession = DeviceSession(sessionToken = "", hasUser = false)
