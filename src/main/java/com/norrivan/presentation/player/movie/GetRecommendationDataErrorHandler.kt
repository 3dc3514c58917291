/*
 * Usable wherever a (Throwable) -> Unit is expected; each throwable goes straight to
 * errorHandler.onError.
 */
package com.norrivan.presentation.player.movie

import com.norrivan.presentationcommon.core.ErrorHandler

class GetRecommendationDataErrorHandler(private val errorHandler: ErrorHandler) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
