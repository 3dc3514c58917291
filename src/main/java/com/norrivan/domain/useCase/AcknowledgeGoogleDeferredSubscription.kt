/*
 * Names the use case that takes GoogleDeferredPurchaseParams and yields a DeviceSession inside
 * ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.DeviceSession

interface AcknowledgeGoogleDeferredSubscription : UseCase<GoogleDeferredPurchaseParams, ApiResult<DeviceSession>>
