/*
 * Interactor contract taking a ReleaseOVXLicenseParam and producing a Unit result.
 */
package com.norrivan.domain.interactor

interface ReleaseOVXLicenseInteractor : UseCaseInteractor<Unit, ReleaseOVXLicenseParam>
