/*
 * Supplies the current Device through a synchronous call that does not suspend.
 */
package com.norrivan.domain.di

import com.norrivan.domain.model.Device

interface DeviceProvider {
    fun get(): Device
}
