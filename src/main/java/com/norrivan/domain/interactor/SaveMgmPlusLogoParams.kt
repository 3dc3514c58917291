package com.norrivan.domain.interactor

/**
 * The logo url to keep in the preferences.
 */
data class SaveMgmPlusLogoParams(val logoUrl: String?)
