/*
 * Fetches the app settings with the stored session token and turns the HTTP outcome into an
 * ApiResult. The outcome is a success wrapper, a typed error chosen by status code, or a network
 * or default error from a thrown exception. A successful result is then mapped into the flat
 * domain Settings model, with missing values filled with defaults. The companion constants drive
 * the status-code branching, and the top-level convertFlag turns the string flags into Booleans.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.SettingsWrapper
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.SettingsDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.Settings
import com.norrivan.domain.model.StatusValueType
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.repository.SettingsRepository

import java.io.IOException
import java.net.HttpURLConnection
import java.security.cert.CertPathValidatorException

import kotlinx.coroutines.flow.firstOrNull

class SettingsDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val settingsDataSource: SettingsDataSource,
) : SettingsRepository {
    override suspend fun get(): ApiResult<Settings> {
        val result = try {
            // firstOrNull suspends for the first value the token flow emits. A flow that completes
            // without emitting, or emits null, makes the token an empty string, so the request is
            // still sent.
            val sessionToken = sessionDataStore.sessionToken.firstOrNull().orEmpty()
            val response = settingsDataSource.get(sessionToken)
            // isSuccessful is true for any 2xx status code; every other code takes the error
            // branch below.
            if (response.isSuccessful) {
                val settings = response.body() ?: Unit as SettingsWrapper
                ApiResult.Success(settings)
            } else {
                val errorResponseEntity =
                    response.errorBody()?.string()?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }
                // Status codes select the domain error type: a 401 and a 403 both give
                // UnauthorizedError with the same message and error lists.
                val error = when (val code = response.code()) {
                    HTTP_UNAUTHORIZED, HTTP_FORBIDDEN -> {
                        UnauthorizedError(
                            messages = errorResponseEntity?.messages.orEmpty(),
                            errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                        )
                    }

                    // A 409 carries only the message list, without field errors.
                    HTTP_CONFLICT -> {
                        ConflictError(messages = errorResponseEntity?.messages.orEmpty())
                    }

                    // A 422 gives AccountMismatchError, built from the same fields as the
                    // unauthorized case.
                    HTTP_ACCOUNT_MISMATCH -> {
                        AccountMismatchError(
                            messages = errorResponseEntity?.messages.orEmpty(),
                            errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                        )
                    }

                    // A 429 carries the toast text and the rate-limit recovery time instead of
                    // message lists; both stay null when the body could not be parsed.
                    HTTP_TOO_MANY_REQUESTS -> {
                        TooManyRequestsError(
                            toastMessage = errorResponseEntity?.toastMessage,
                            rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime
                        )
                    }

                    else -> {
                        // Any other code, for example 500 or 404, becomes a generic ApiError that
                        // also records the numeric code and the request URL.
                        ApiError(
                            messages = errorResponseEntity?.messages.orEmpty(),
                            errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                            httpResponseCode = code,
                            httpRequestBody = response.errorBody().toString(),
                            httpRequestUrl = response.raw().request.url.toString(),
                        )
                    }
                }
                ApiResult.Error(error)
            }
        } catch (exception: IOException) {
            ApiResult.Error(NetworkError())
        } catch (exception: CertPathValidatorException) {
            ApiResult.Error(
                NetworkError()
            )
        } catch (ex: Throwable) {
            ApiResult.Error(DefaultError(message = ex.message ?: "Unknown error"))
        }
        // Each Settings field is read from the wrapper's nested settings. The home-screen choice
        // looks only at the first experiment: it is true just when that experiment's startupvhome
        // screen equals "home". An empty experiment list gives false.
        return result.mapToDomainEntity {
            // A missing status counts as "operational". The value is uppercased to match the enum
            // constant names, so "operational" becomes OPERATIONAL; an unknown value counts as
            // NOT_SUPPORTED. Missing text and URL fields become "".
            Settings(
                statusValue = StatusValueType.values().firstOrNull { type ->
                    type.name == (it.settings.status?.value ?: "operational").uppercase()
                } ?: StatusValueType.NOT_SUPPORTED,
                statusMessage = it.settings.status?.message ?: "",
                image = it.settings.configuration.startupImage._9_16?.xlarge
                    ?: "",
                landscapeImage = it.settings.configuration.startupImage._16_9?.xlarge
                    ?: "",
                marketingCopy = it.settings.startupMarketingCopy ?: "",
                legalCopy = it.settings.startupLegalCopy ?: "",
                logoSecondary = it.settings.logoSecondary ?: "",
                logoPrimary = it.settings.logoPrimary ?: "",
                parentalControlUrl = it.settings.webParentalControlsUrl ?: "",
                profileUrl = it.settings.webProfileUrl ?: "",
                connectYourTvUrl = it.settings.webActivationUrl ?: "",
                termsOfUse = it.settings.legal.termsOfUse ?: "",
                privacyPolicy = it.settings.legal.privacyPolicy ?: "",
                copyright = it.settings.legal.copyright ?: "",
                faqsUrl = it.settings.help.faq ?: "",
                forgotPasswordUrl = it.settings.webForgotPasswordUrl ?: "",
                startupVideoUrl = it.settings.startupVideoUrl,
                startupButtonCta = it.settings.subscribeCta,
                activateDeviceImage = it.settings.loginImageV2,
                legalTermsOfUseCopy = it.settings.legalTermsOfUseCopy ?: "",
                legalPrivacyPolicyCopy = it.settings.legalPrivacyPolicyCopy ?: "",
                shouldTakeUserToHomeScreen = it.settings.experiments.firstOrNull()?.startupvhome?.screen == "home",
                passwordPolicy = it.settings.policy.password.orEmpty(),
                enableInAppReview = convertFlag(it.settings.enableInAppReview),
                enableInstituteBadgePage = convertFlag(it.settings.instituteBadgePageSettings),
                enableKochavaDeeplink = convertFlag(it.settings.kochavaDeeplinkEnabled),
                enableAiPicks = convertFlag(it.settings.enableAiPicks)
            )
        }
    }

    /**
     * Status codes matched by the when in get; 422 and 429 are written as literals.
     */
    companion object {
        private const val HTTP_UNAUTHORIZED = HttpURLConnection.HTTP_UNAUTHORIZED
        private const val HTTP_FORBIDDEN = HttpURLConnection.HTTP_FORBIDDEN
        private const val HTTP_CONFLICT = 409
        private const val HTTP_ACCOUNT_MISMATCH = 422
        private const val HTTP_TOO_MANY_REQUESTS = 429
    }
}

/**
 * Case-sensitive and exact: only "1" or "true" give true, so "TRUE", "yes", "0" and null all give
 * false.
 */
private fun convertFlag(flag: String?): Boolean = when (flag) {
    "1", "true" -> true
    else -> false
}
