/*
 * Sorts a device into a DeviceTypeInfo using the Configuration's smallest screen width in dp and
 * its orientation. The width limits are tested from smallest to largest, so the first one that
 * fits decides the category. Orientation matters only in the tablet range. The predicates below
 * group the categories into phone and tablet. The extension, property and plain-function forms all
 * lead back to those same checks.
 */
package com.norrivan.presentation.components.theme

import android.content.res.Configuration
import androidx.compose.ui.unit.dp

// Breakpoints based on smallestScreenWidthDp
@Suppress("MagicNumber")
val SmallPhoneMaxWidth = 360.dp   // Compact (phone)
@Suppress("MagicNumber")
val PhoneMaxWidth = 599.dp   // Medium (phone)
@Suppress("MagicNumber")
val TabletMaxWidth = 1239.dp  // Large (tablet)
// Width greater than TabletMaxWidth: Laptop

fun getDeviceType(configuration: Configuration): DeviceTypeInfo {
    // smallestScreenWidthDp does not change when the device rotates, so an 800 dp device is in the
    // tablet range in either orientation.
    val screenWidth = configuration.smallestScreenWidthDp.dp
    val orientation = configuration.orientation

    return when {
        // The limits are inclusive, so exactly 360 dp is SMALL_PHONE and 361 dp is PHONE.
        screenWidth <= SmallPhoneMaxWidth -> {
            DeviceTypeInfo.SMALL_PHONE
        }

        screenWidth <= PhoneMaxWidth -> {
            DeviceTypeInfo.PHONE
        }

        screenWidth <= TabletMaxWidth && orientation == Configuration.ORIENTATION_PORTRAIT -> {
            DeviceTypeInfo.TABLET_PORTRAIT
        }

        // If a tablet-range width has an orientation that is neither portrait nor landscape, it
        // falls through to LAPTOP.
        screenWidth <= TabletMaxWidth && orientation == Configuration.ORIENTATION_LANDSCAPE -> {
            DeviceTypeInfo.TABLET_LANDSCAPE
        }

        else -> {
            DeviceTypeInfo.LAPTOP
        }
    }
}

fun DeviceTypeInfo.isCompactScreen(): Boolean = this == DeviceTypeInfo.SMALL_PHONE

fun DeviceTypeInfo.isMediumScreen(): Boolean = this == DeviceTypeInfo.PHONE

// The extension, property and plain forms below share JVM signatures, so each extension form gets
// its own JVM name.
@JvmName("isPhoneExtension")
fun DeviceTypeInfo.isPhone(): Boolean = isCompactScreen() || isMediumScreen()

/**
 * LAPTOP is neither large nor phone, so it fails every predicate here.
 */
fun DeviceTypeInfo.isLargeScreen(): Boolean =
    this == DeviceTypeInfo.TABLET_PORTRAIT || this == DeviceTypeInfo.TABLET_LANDSCAPE

@JvmName("isTabletExtension")
fun DeviceTypeInfo.isTablet(): Boolean = isLargeScreen()

@JvmName("getDeviceTypeExtension")
fun Configuration.getDeviceType(): DeviceTypeInfo = getDeviceType(this)

@get:JvmName("isPhoneProperty")
val DeviceTypeInfo.isPhone: Boolean get() = isPhone()

fun isPhone(deviceType: DeviceTypeInfo): Boolean = deviceType.isPhone()

fun isTablet(deviceType: DeviceTypeInfo): Boolean = deviceType.isTablet()
