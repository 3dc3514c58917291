package com.norrivan.domain.interactor

import com.norrivan.domain.model.ParentalLevelsCollection

/**
 * Emits the parental levels a user can choose.
 */
interface ParentalLevelInteractor : UseCaseInteractor<ParentalLevelsCollection, Unit>
