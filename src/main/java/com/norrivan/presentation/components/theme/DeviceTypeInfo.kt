/*
 * Five device categories that getDeviceType picks from screen width and orientation.
 */
package com.norrivan.presentation.components.theme

enum class DeviceTypeInfo {
    PHONE,
    TABLET_PORTRAIT,
    TABLET_LANDSCAPE,
    LAPTOP,
    SMALL_PHONE
}
