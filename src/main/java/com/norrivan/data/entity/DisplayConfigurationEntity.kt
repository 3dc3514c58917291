/*
 * Converts the backend's per-device display settings into the domain DisplayConfiguration for
 * phone, tablet and TV. Each raw string is matched against the value of every enum entry, and a
 * missing or unrecognized string falls back to POSTER or UNIVERSAL.
 */
package com.norrivan.data.entity

import com.norrivan.domain.model.DeviceDisplayConfiguration
import com.norrivan.domain.model.DisplayConfiguration
import com.norrivan.domain.model.DisplayType
import com.norrivan.domain.model.ImageType

/**
 * Callable on a null receiver: the safe calls make every lookup miss, which gives POSTER and
 * UNIVERSAL for all three devices. Each field resolves on its own, so an unknown tablet imageType
 * yields POSTER while a valid tablet displayType is kept.
 */
fun DisplayConfigurationEntity?.toDisplayConfiguration(): DisplayConfiguration {
    val phoneDeviceDisplayConfig = DeviceDisplayConfiguration(
        imageType = ImageType.entries.find { it.value == this?.phone?.imageType } ?: ImageType.POSTER,
            displayType = DisplayType.entries.find { it.value == this?.phone?.displayType }
                ?: DisplayType.UNIVERSAL
    )
    val tabletDeviceDisplayConfig = DeviceDisplayConfiguration(
        imageType = ImageType.entries.find { it.value == this?.tablet?.imageType } ?: ImageType.POSTER,
        displayType = DisplayType.entries.find { it.value == this?.tablet?.displayType }
            ?: DisplayType.UNIVERSAL
    )
    val tvDeviceConfig = DeviceDisplayConfiguration(
        imageType = ImageType.entries.find { it.value == this?.tv?.imageType } ?: ImageType.POSTER,
        displayType = DisplayType.entries.find { it.value == this?.tv?.displayType }
            ?: DisplayType.UNIVERSAL
    )
    return DisplayConfiguration(
        phone = phoneDeviceDisplayConfig,
        tablet = tabletDeviceDisplayConfig,
        tv = tvDeviceConfig
    )
}

/**
 * How a collection or item is drawn on each device kind, as the backend returns it.
 */
data class DisplayConfigurationEntity(
    val phone: DeviceDisplayConfigurationEntity? = null,
    val tablet: DeviceDisplayConfigurationEntity? = null,
    val tv: DeviceDisplayConfigurationEntity? = null
)

data class DeviceDisplayConfigurationEntity(
    val imageType: String? = null,
    val displayType: String? = null
)
