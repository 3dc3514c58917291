/*
 * Declares the play use case, which maps PlayFlowParams to an ApiResult wrapping a PlayFlowAction.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.playFlowActions.PlayFlowAction

interface PlayFlow : UseCase<PlayFlowParams, ApiResult<PlayFlowAction>>
