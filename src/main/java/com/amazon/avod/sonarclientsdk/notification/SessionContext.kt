/*
 * Holds one flag telling whether the current session is live.
 */
package com.amazon.avod.sonarclientsdk.notification

data class SessionContext(val isLive: Boolean)
