/*
 * Classifies the screen as phone or tablet by its physical area: pixel width and height divided by
 * each axis's DPI give inches, and their product is compared with ceil of the constant dimensions
 * (19.0). For example, 1080x2400 pixels at 400 DPI gives 2.7 × 6.0 = 16.2, which is PHONE.
 */
package com.norrivan.presentation.support

import android.app.Application
import android.util.DisplayMetrics
import kotlin.math.ceil

class Device {
    companion object {
        private const val SAMSUNG_NOTE_WIDTH = 3.26575
        private const val SAMSUNG_NOTE_HEIGHT = 5.7815
        private val samsungNoteArea = ceil(SAMSUNG_NOTE_WIDTH * SAMSUNG_NOTE_HEIGHT) // 18.880933625
        fun getDeviceFormat(app: Application): DeviceFormat {
            val dm: DisplayMetrics = app.resources.displayMetrics
            val widthPixels: Int = dm.widthPixels
            val heightPixels: Int = dm.heightPixels

            var dpiX: Float = dm.xdpi
            var dpiY: Float = dm.ydpi

            // A zero DPI would make the division yield Infinity and force TABLET, so 250 is used
            // instead.
            dpiX = if (dpiX != 0F) dpiX else 250F
            dpiY = if (dpiY != 0F) dpiY else 250F

            val widthInches = widthPixels / dpiX
            val heightInches = heightPixels / dpiY
            val diagonalInches = widthInches * heightInches
            // The comparison is strictly greater, so an area of exactly 19.0 still counts as
            // PHONE.
            if (diagonalInches > samsungNoteArea) return DeviceFormat.TABLET
            return DeviceFormat.PHONE
        }
    }

    enum class DeviceFormat {
        PHONE, TABLET
    }
}
