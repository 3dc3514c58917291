package com.norrivan.domain.interactor

import com.norrivan.domain.Settings

/**
 * Emits the app settings.
 */
interface GetSettingsInteractor : UseCaseInteractor<Settings, Unit>
