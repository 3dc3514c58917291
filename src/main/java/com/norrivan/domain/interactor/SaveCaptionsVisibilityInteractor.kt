package com.norrivan.domain.interactor

/**
 * Stores whether captions show.
 */
interface SaveCaptionsVisibilityInteractor : UseCaseInteractor<Unit, Boolean>
