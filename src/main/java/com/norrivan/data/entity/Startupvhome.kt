package com.norrivan.data.entity

/**
 * Experiment that sends a non-subscriber straight to the home screen when screen is "home".
 */
data class Startupvhome(val screen: String? = null)
