package com.norrivan.domain.model

/**
 * Every field has a default, so Device() describes an android phone with zero display width,
 * height and dpi.
 */
data class Device(
    val guid: String = "",
    val vendorId: String = "",
    val format: String = "phone",
    /**
     * this is the device model name
     */
    val model: String = "",
    /**
     * this must refer to the platform, e.g. "android"
     */
    val os: String = "android",
    /**
     * this is the platform version
     */
    val osVersion: String = "",
    /**
     * this is the version of the application
     */
    val appVersion:String = "",
    /**
     * this is the device manufacturer
     */
    val manufacturer: String = "",
    val device:String = "android",
    val displayWidth: Int = 0,
    val displayHeight: Int = 0,
    val dpi:Int = 0
)
