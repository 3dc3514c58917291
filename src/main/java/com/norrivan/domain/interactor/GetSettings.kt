/*
 * Converts the use case's settings model into the older Settings class, field by field.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.Settings
import com.norrivan.domain.StatusValueType
import com.norrivan.domain.useCase.GetSettings as GetSettingsUseCase
import io.reactivex.Observable

/**
 * The Rx form of the GetSettings use case, in the older screens' Settings.
 */
class GetSettings(
    private val useCase: GetSettingsUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<Settings, Unit>(schedulerProvider.executionScheduler), GetSettingsInteractor {

    override fun observable(params: Unit): Observable<Settings> =
        dataObservable { useCase(params) }.map {
            // The status is converted by name through valueOf, which throws
            // IllegalArgumentException if StatusValueType lacks that name. The arguments are
            // positional, so their order must match the Settings constructor exactly.
            Settings(StatusValueType.valueOf(it.statusValue.name), it.statusMessage, it.image, it.landscapeImage,
                it.marketingCopy, it.legalCopy, it.logoSecondary, it.logoPrimary, it.parentalControlUrl, it.profileUrl,
                it.connectYourTvUrl, it.termsOfUse, it.privacyPolicy, it.copyright, it.forgotPasswordUrl,
                it.startupVideoUrl, it.startupButtonCta)
        }
}
