/*
 * Maps names in the interactor package to classes defined in the use-case and analytics packages.
 * Because they are typealiases, they add no types: a value built under either name is the same
 * class.
 */
package com.norrivan.domain.interactor

/**
 * Parameters the interactors share with the current use cases: one class each, under the name the
 * interactors' callers use.
 */
typealias PlayFlowParams = com.norrivan.domain.useCase.PlayFlowParams
/**
 * Each alias only renames. Moving or renaming the target class breaks the alias and every caller
 * using it at compile time.
 */
typealias GetRecommendationParams = com.norrivan.domain.useCase.GetRecommendationParams
typealias UpdateUserParams = com.norrivan.domain.useCase.UpdateUserParams
typealias SilentLoginParams = com.norrivan.domain.useCase.SilentLoginParams
typealias LoginParams = com.norrivan.domain.useCase.LoginParams
typealias ReleaseOVXLicenseParam = com.norrivan.domain.useCase.ReleaseOVXLicenseParam
typealias DownloadOVXLicenseParams = com.norrivan.domain.useCase.DownloadOVXLicenseParams
typealias PurchaseParams = com.norrivan.domain.useCase.PurchaseParams
typealias GooglePurchaseParams = com.norrivan.domain.useCase.GooglePurchaseParams
typealias GoogleDeferredPurchaseParams = com.norrivan.domain.useCase.GoogleDeferredPurchaseParams

/**
 * The analytics use case under the name the interactors' callers use.
 */
typealias TrackEventInteractor = com.norrivan.presentationcommon.analytics.TrackEvent

/**
 * Use cases the older screens take under the interactor package name.
 */
typealias PlayFlow = com.norrivan.domain.useCase.PlayFlow
/**
 * These aliases name use cases, not interactors. PlayFlowInteractorImpl, for instance, calls
 * PlayFlow inside dataObservable, which expects an ApiResult back.
 */
typealias GetUserStatus = com.norrivan.domain.useCase.GetUserStatus

/**
 * The kinds of item the queue (now My List) holds, with the type string the backend takes.
 */
typealias QueueItemType = com.norrivan.domain.useCase.MyListItemType
