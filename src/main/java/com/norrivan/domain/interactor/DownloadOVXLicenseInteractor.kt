package com.norrivan.domain.interactor

import com.norrivan.domain.model.OVXLicense

/**
 * Fetches the offline licence of a download.
 */
interface DownloadOVXLicenseInteractor : UseCaseInteractor<OVXLicense, DownloadOVXLicenseParams>
