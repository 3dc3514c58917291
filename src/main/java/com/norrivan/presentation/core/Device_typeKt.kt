package com.norrivan.presentation.core

import android.content.Context
import com.norrivan.domain.model.DeviceType
import com.norrivan.presentationcommon.R

/**
 * Anything not flagged as a phone by isPhone is treated as a tablet.
 */
fun getDeviceType(context: Context): DeviceType =
    if (context.resources.getBoolean(R.bool.isPhone)) {
        DeviceType.PHONE
    } else {
        DeviceType.TABLET
    }

/**
 * The same answer in the receiver form the older screens call (context.getDeviceType()).
 */
@JvmName("getDeviceTypeOfReceiver")
fun Context.getDeviceType(): DeviceType = getDeviceType(this)
