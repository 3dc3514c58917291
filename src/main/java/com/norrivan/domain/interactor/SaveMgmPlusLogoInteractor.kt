package com.norrivan.domain.interactor

/**
 * Stores the logo url in the preferences.
 */
interface SaveMgmPlusLogoInteractor : UseCaseInteractor<Unit, SaveMgmPlusLogoParams>
