/*
 * Use case contract mapping DownloadOVXLicenseParams to an OVXLicense result.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.model.OVXLicense

interface DownloadOVXLicense : UseCase<DownloadOVXLicenseParams, OVXLicense>
