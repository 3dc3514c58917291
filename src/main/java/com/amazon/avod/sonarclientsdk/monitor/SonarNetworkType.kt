package com.amazon.avod.sonarclientsdk.monitor

/**
 * Used to track network type (mobile, WiFi, ethernet).
 */

enum class SonarNetworkType {
    /**
     * Declaration order fixes ordinal(), so reordering changes any ordinal-based value.
     */
    ETHERNET, WIFI, MOBILE, NO_CONNECTION
}
