package com.norrivan.domain.interactor

import com.norrivan.domain.model.Preferences

/**
 * Emits the stored preferences.
 */
interface GetPreferencesInteractor : UseCaseInteractor<Preferences, Unit>
