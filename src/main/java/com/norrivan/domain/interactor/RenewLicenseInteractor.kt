/*
 * Interactor contract that takes a DownloadItem and yields a DownloadItem.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.model.DownloadItem

interface RenewLicenseInteractor : UseCaseInteractor<DownloadItem, DownloadItem>
