/*
 * Carries the single playlist identifier that ReleaseOVXLicense takes as input.
 */
package com.norrivan.domain.useCase

data class ReleaseOVXLicenseParam(
  val playlistId: String,
)
