package com.norrivan.domain.model

/**
 * Types of devices.
 */
enum class DeviceType {
    /**
     * Adding a value makes every exhaustive when expression over DeviceType fail to compile until
     * it is handled.
     */
    PHONE, TABLET, TV
}
