package com.amazon.avod.sonarclientsdk.internal

/**
 * A base interface for Sonar components that can be enabled or disabled
 */
interface SonarInterruptibleComponent : SonarComponent {

    /**
     * Enables the service
     */
    fun enable()

    /**
     * Disables the service
     */
    fun disable()
}
