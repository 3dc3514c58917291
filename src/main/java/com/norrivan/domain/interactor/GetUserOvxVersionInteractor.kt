package com.norrivan.domain.interactor

import com.norrivan.domain.model.OvxQualityEnum

/**
 * Emits the download quality the user chose.
 */
interface GetUserOvxVersionInteractor : UseCaseInteractor<OvxQualityEnum, Unit>
