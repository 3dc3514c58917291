/*
 * Interactor contract with Unit params and Unit result, implemented by
 * PopulatePlaylistIdForDownloadItems.
 */
package com.norrivan.domain.interactor

interface PopulatePlaylistIdForDownloadItemsInteractor : UseCaseInteractor<Unit, Unit>
