package com.norrivan.data.entity

/**
 * Body of the GET settings response.
 */
data class SettingsWrapper(val settings: SettingsEntity)
