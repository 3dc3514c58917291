/*
 * Creates and deletes device sessions on a remote service and keeps the resulting session token in
 * local storage. Each create variant builds a SessionEntity from the API key, the device, optional
 * age assurance and one credential field (Google sign-in, Amazon sign-in, Belsario token, Amazon
 * receipt, Google purchase, or Google frictionless subscription). It sends the entity through
 * SessionDataSource.create and turns the HTTP outcome into an ApiResult. Non-2xx responses are
 * sorted by status code into typed domain errors, and thrown exceptions become NetworkError or
 * DefaultError. Successful wrappers are converted by toDeviceSession before the token is written
 * to SessionDataStore, which delete later reads to authorize its call.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.AmazonReceiptEntity
import com.norrivan.data.entity.AmazonSignInEntity
import com.norrivan.data.entity.DeviceSessionWrapper
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.GoogleFrictionlessSubscriptionEntity
import com.norrivan.data.entity.GooglePurchaseEntity
import com.norrivan.data.entity.GoogleSignInEntity
import com.norrivan.data.entity.SessionEntity
import com.norrivan.data.entity.BelsarioTokenEntity
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.entity.toAgeAssuranceAndroidEntity
import com.norrivan.data.source.SessionDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.AgeAssurance
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.Device
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.Logos
import com.norrivan.domain.model.Mso
import com.norrivan.domain.model.MsoOptions
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.repository.SessionRepository

import java.io.IOException
import java.security.cert.CertPathValidatorException

import kotlinx.coroutines.flow.firstOrNull

/**
 * Pairs the remote source used for every HTTP call with the store that persists the session token;
 * the token the create methods write there is the one delete reads back.
 */
class SessionDataRepository(
    private val sessionDataSource: SessionDataSource,
    private val sessionDataStore: SessionDataStore
) : SessionRepository {

    /**
     * Sends a Google ID token as the credential. The result is Success with a DeviceSession only
     * for a 2xx response; every other path yields ApiResult.Error and leaves the stored token
     * untouched.
     */
    override suspend fun createWithGoogle(
        apiKey: String,
        device: Device,
        ageAssurance: AgeAssurance?,
        idToken: String
    ): ApiResult<DeviceSession> {
        // The try expression's value is the ApiResult itself, so every branch, the catch clauses
        // included, must end in an ApiResult rather than returning early.
        val apiResult = try {
            // Only googleSignIn is set among the credential fields; ageAssurance is converted to
            // its Android entity when present and sent as null otherwise.
            val response = sessionDataSource.create(
                SessionEntity(
                    apikey = apiKey,
                    device = device,
                    googleSignIn = GoogleSignInEntity(idToken = idToken),
                    ageAssurance = ageAssurance?.toAgeAssuranceAndroidEntity()
                )
            )
            // isSuccessful is true for status codes 200 through 299; redirects and all 4xx and 5xx
            // codes go to the error branch.
            if (response.isSuccessful) {
                ApiResult.Success(response.body() ?: Unit as DeviceSessionWrapper)
            } else {
                // string() reads the whole error body. A missing error body leaves errorMessage
                // null, which makes errorResponseEntity null, so each error below falls back to
                // empty messages and null rate-limit fields.
                val errorMessage = response.errorBody()?.string()
                // run opens ErrorResponseEntity's scope so that its toErrorResponseEntity
                // extension can convert the raw error text into the entity supplying messages,
                // errors and rate-limit fields.
                val errorResponseEntity = errorMessage?.let { ErrorResponseEntity.run { errorMessage.toErrorResponseEntity() } }
                // The status code alone picks the error type. For example, 403 becomes
                // UnauthorizedError just as 401 does, while 500 falls to the else branch and
                // becomes ApiError carrying the request URL and code 500.
                when (val statusCode = response.code()) {
                    401, 403 -> ApiResult.Error(UnauthorizedError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    // ConflictError keeps only the messages; any field errors in the body are not
                    // passed on.
                    409 -> ApiResult.Error(ConflictError(
                        messages = errorResponseEntity?.messages ?: emptyList()
                    ))
                    // 422 maps to AccountMismatchError with both the messages and the mapped field
                    // errors.
                    422 -> ApiResult.Error(AccountMismatchError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    // 429 carries no messages, only the toast text and the recovery time read from
                    // the body.
                    429 -> ApiResult.Error(TooManyRequestsError(
                        toastMessage = errorResponseEntity?.toastMessage,
                        rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime
                    ))
                    else -> ApiResult.Error(ApiError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                        httpRequestUrl = response.raw().request.url.toString(),
                        httpRequestBody = response.errorBody().toString(),
                        httpResponseCode = statusCode,
                    ))
                }
            }
        } catch (error: IOException) {
            // IOException covers transport failures such as timeouts or lost connectivity, all
            // reported as a NetworkError with no detail.
            ApiResult.Error(NetworkError())
        } catch (error: CertPathValidatorException) {
            // CertPathValidatorException is a GeneralSecurityException, not an IOException, so it
            // needs its own clause to be reported as NetworkError instead of falling through to
            // DefaultError.
            ApiResult.Error(NetworkError())
        } catch (error: Throwable) {
            // Any other exception from the call or the conversions above becomes DefaultError with
            // the throwable's message, or the fixed fallback text when that message is null.
            ApiResult.Error(DefaultError(message = error.message ?: "Unknown error"))
        }

        // The lambda turns the DeviceSessionWrapper into the domain DeviceSession; the token saved
        // below is read from this converted value, so conversion must come first.
        val result = apiResult.mapToDomainEntity {
            it.toDeviceSession()
        }

        // This method writes the store only on Success, so a failed attempt never overwrites a
        // token saved by an earlier session.
        if (result is ApiResult.Success) {
            sessionDataStore.saveSessionToken(result.data.sessionToken)
        }

        return result
    }

    /**
     * Sends an Amazon access token as the credential; the request, status-code mapping and
     * save-on-success steps match the Google sign-in variant.
     */
    override suspend fun createWithAmazon(
        apiKey: String,
        device: Device,
        ageAssurance: AgeAssurance?,
        accessToken: String
    ): ApiResult<DeviceSession> {
        val apiResult = try {
            // Only amazonSignIn is set among the credential fields.
            val response = sessionDataSource.create(
                SessionEntity(
                    apikey = apiKey,
                    device = device,
                    amazonSignIn = AmazonSignInEntity(accessToken = accessToken),
                    ageAssurance = ageAssurance?.toAgeAssuranceAndroidEntity()
                )
            )
            if (response.isSuccessful) {
                ApiResult.Success(response.body() ?: Unit as DeviceSessionWrapper)
            } else {
                // As in the Google variant, a missing error body leads to empty messages in
                // whichever error is chosen.
                val errorMessage = response.errorBody()?.string()
                val errorResponseEntity = errorMessage?.let { ErrorResponseEntity.run { errorMessage.toErrorResponseEntity() } }
                when (val statusCode = response.code()) {
                    401, 403 -> ApiResult.Error(UnauthorizedError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    409 -> ApiResult.Error(ConflictError(
                        messages = errorResponseEntity?.messages ?: emptyList()
                    ))
                    422 -> ApiResult.Error(AccountMismatchError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    429 -> ApiResult.Error(TooManyRequestsError(
                        toastMessage = errorResponseEntity?.toastMessage,
                        rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime
                    ))
                    else -> ApiResult.Error(ApiError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                        httpRequestUrl = response.raw().request.url.toString(),
                        httpRequestBody = response.errorBody().toString(),
                        httpResponseCode = statusCode,
                    ))
                }
            }
        } catch (error: IOException) {
            // Network and certificate-path failures both collapse to NetworkError, so callers
            // cannot tell the two apart.
            ApiResult.Error(NetworkError())
        } catch (error: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (error: Throwable) {
            ApiResult.Error(DefaultError(message = error.message ?: "Unknown error"))
        }

        val result = apiResult.mapToDomainEntity {
            it.toDeviceSession()
        }

        if (result is ApiResult.Success) {
            // The Amazon-backed session token replaces any stored token, and only after a
            // successful conversion.
            sessionDataStore.saveSessionToken(result.data.sessionToken)
        }

        return result
    }

    /**
     * Creates a session from a Belsario token. Apart from the credential field, the flow is
     * identical to createWithGoogle.
     */
    override suspend fun createWithBelsarioToken(
        apiKey: String,
        device: Device,
        ageAssurance: AgeAssurance?,
        token: String
    ): ApiResult<DeviceSession> {
        // The result of the try is an ApiResult, built exactly as in the other variants.
        val apiResult = try {
            // Only the belsario field carries a credential; the key, device and age assurance are
            // sent the same way as elsewhere.
            val response = sessionDataSource.create(
                SessionEntity(
                    apikey = apiKey,
                    device = device,
                    belsario = BelsarioTokenEntity(token = token),
                    ageAssurance = ageAssurance?.toAgeAssuranceAndroidEntity()
                )
            )
            if (response.isSuccessful) {
                ApiResult.Success(response.body() ?: Unit as DeviceSessionWrapper)
            } else {
                val errorMessage = response.errorBody()?.string()
                val errorResponseEntity = errorMessage?.let { ErrorResponseEntity.run { errorMessage.toErrorResponseEntity() } }
                when (val statusCode = response.code()) {
                    401, 403 -> ApiResult.Error(UnauthorizedError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    409 -> ApiResult.Error(ConflictError(
                        messages = errorResponseEntity?.messages ?: emptyList()
                    ))
                    422 -> ApiResult.Error(AccountMismatchError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    429 -> ApiResult.Error(TooManyRequestsError(
                        toastMessage = errorResponseEntity?.toastMessage,
                        rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime
                    ))
                    else -> ApiResult.Error(ApiError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                        httpRequestUrl = response.raw().request.url.toString(),
                        httpRequestBody = response.errorBody().toString(),
                        httpResponseCode = statusCode,
                    ))
                }
            }
        } catch (error: IOException) {
            ApiResult.Error(NetworkError())
        } catch (error: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (error: Throwable) {
            ApiResult.Error(DefaultError(message = error.message ?: "Unknown error"))
        }

        val result = apiResult.mapToDomainEntity {
            it.toDeviceSession()
        }

        if (result is ApiResult.Success) {
            // A successful Belsario session stores its token the same way, so a later delete uses
            // it.
            sessionDataStore.saveSessionToken(result.data.sessionToken)
        }

        return result
    }

    /**
     * Overload that starts a session from an Amazon purchase receipt, sending the user ID and
     * receipt ID together as one AmazonReceiptEntity.
     */
    override suspend fun create(
        apiKey: String,
        device: Device,
        ageAssurance: AgeAssurance?,
        userId: String,
        receiptId: String
    ): ApiResult<DeviceSession> {
        val apiResult = try {
            // Both receipt fields are passed as given; no empty check is applied, unlike the
            // Google purchase overload.
            val response = sessionDataSource.create(
                SessionEntity(
                    apikey = apiKey,
                    device = device,
                    amazonReceipt = AmazonReceiptEntity(
                        userId = userId,
                        receiptId = receiptId,
                    ),
                    ageAssurance = ageAssurance?.toAgeAssuranceAndroidEntity()
                )
            )
            if (response.isSuccessful) {
                ApiResult.Success(response.body() ?: Unit as DeviceSessionWrapper)
            } else {
                val errorMessage = response.errorBody()?.string()
                val errorResponseEntity = errorMessage?.let { ErrorResponseEntity.run { errorMessage.toErrorResponseEntity() } }
                when (val statusCode = response.code()) {
                    401, 403 -> ApiResult.Error(UnauthorizedError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    409 -> ApiResult.Error(ConflictError(
                        messages = errorResponseEntity?.messages ?: emptyList()
                    ))
                    422 -> ApiResult.Error(AccountMismatchError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    429 -> ApiResult.Error(TooManyRequestsError(
                        toastMessage = errorResponseEntity?.toastMessage,
                        rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime
                    ))
                    else -> ApiResult.Error(ApiError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                        httpRequestUrl = response.raw().request.url.toString(),
                        httpRequestBody = response.errorBody().toString(),
                        httpResponseCode = statusCode,
                    ))
                }
            }
        } catch (error: IOException) {
            ApiResult.Error(NetworkError())
        } catch (error: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (error: Throwable) {
            ApiResult.Error(DefaultError(message = error.message ?: "Unknown error"))
        }

        val result = apiResult.mapToDomainEntity {
            it.toDeviceSession()
        }

        if (result is ApiResult.Success) {
            // The receipt-based session token is saved only after the wrapper converts
            // successfully.
            sessionDataStore.saveSessionToken(result.data.sessionToken)
        }

        return result
    }

    /**
     * Overload for a Google Play subscription purchase, whose credential comes from
     * buildGooglePurchaseEntity and may therefore be absent.
     */
    override suspend fun create(
        apiKey: String,
        device: Device,
        ageAssurance: AgeAssurance?,
        packageName: String,
        subscriptionId: String,
        purchaseToken: String
    ): ApiResult<DeviceSession> {
        val apiResult = try {
            // If any of the three purchase strings is empty, googlePurchase is null and the
            // request still goes out, just with no purchase credential in it.
            val response = sessionDataSource.create(
                SessionEntity(
                    apikey = apiKey,
                    device = device,
                    googlePurchase = buildGooglePurchaseEntity(
                        packageName = packageName,
                        subscriptionId = subscriptionId,
                        purchaseToken = purchaseToken
                    ),
                    ageAssurance = ageAssurance?.toAgeAssuranceAndroidEntity()
                )
            )
            if (response.isSuccessful) {
                ApiResult.Success(response.body() ?: Unit as DeviceSessionWrapper)
            } else {
                val errorMessage = response.errorBody()?.string()
                val errorResponseEntity = errorMessage?.let { ErrorResponseEntity.run { errorMessage.toErrorResponseEntity() } }
                when (val statusCode = response.code()) {
                    401, 403 -> ApiResult.Error(UnauthorizedError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    409 -> ApiResult.Error(ConflictError(
                        messages = errorResponseEntity?.messages ?: emptyList()
                    ))
                    422 -> ApiResult.Error(AccountMismatchError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    429 -> ApiResult.Error(TooManyRequestsError(
                        toastMessage = errorResponseEntity?.toastMessage,
                        rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime
                    ))
                    else -> ApiResult.Error(ApiError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                        httpRequestUrl = response.raw().request.url.toString(),
                        httpRequestBody = response.errorBody().toString(),
                        httpResponseCode = statusCode,
                    ))
                }
            }
        } catch (error: IOException) {
            ApiResult.Error(NetworkError())
        } catch (error: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (error: Throwable) {
            ApiResult.Error(DefaultError(message = error.message ?: "Unknown error"))
        }

        val result = apiResult.mapToDomainEntity {
            it.toDeviceSession()
        }

        if (result is ApiResult.Success) {
            // As with the other overloads, the stored token changes only when this purchase-based
            // session succeeds.
            sessionDataStore.saveSessionToken(result.data.sessionToken)
        }

        return result
    }

    /**
     * Overload that sends a Google purchase together with an ID token as one
     * GoogleFrictionlessSubscriptionEntity; unlike the purchase-only overload, that entity is
     * always built, even from empty strings.
     */
    override suspend fun create(
        apiKey: String,
        device: Device,
        ageAssurance: AgeAssurance?,
        packageName: String,
        subscriptionId: String,
        purchaseToken: String,
        idToken: String
    ): ApiResult<DeviceSession> {
        val apiResult = try {
            // googleFrictionlessSubscription is the only credential field set here.
            val response = sessionDataSource.create(
                SessionEntity(
                    apikey = apiKey,
                    device = device,
                    googleFrictionlessSubscription = buildGoogleFrictionlessSubscription(
                        packageName = packageName,
                        subscriptionId = subscriptionId,
                        purchaseToken = purchaseToken,
                        idToken = idToken
                    ),
                    ageAssurance = ageAssurance?.toAgeAssuranceAndroidEntity()
                )
            )
            if (response.isSuccessful) {
                ApiResult.Success(response.body() ?: Unit as DeviceSessionWrapper)
            } else {
                val errorMessage = response.errorBody()?.string()
                val errorResponseEntity = errorMessage?.let { ErrorResponseEntity.run { errorMessage.toErrorResponseEntity() } }
                when (val statusCode = response.code()) {
                    401, 403 -> ApiResult.Error(UnauthorizedError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    409 -> ApiResult.Error(ConflictError(
                        messages = errorResponseEntity?.messages ?: emptyList()
                    ))
                    422 -> ApiResult.Error(AccountMismatchError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    429 -> ApiResult.Error(TooManyRequestsError(
                        toastMessage = errorResponseEntity?.toastMessage,
                        rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime
                    ))
                    else -> ApiResult.Error(ApiError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                        httpRequestUrl = response.raw().request.url.toString(),
                        httpRequestBody = response.errorBody().toString(),
                        httpResponseCode = statusCode,
                    ))
                }
            }
        } catch (error: IOException) {
            ApiResult.Error(NetworkError())
        } catch (error: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (error: Throwable) {
            ApiResult.Error(DefaultError(message = error.message ?: "Unknown error"))
        }

        val result = apiResult.mapToDomainEntity {
            it.toDeviceSession()
        }

        if (result is ApiResult.Success) {
            // The frictionless session's token is stored on success, like every other create path.
            sessionDataStore.saveSessionToken(result.data.sessionToken)
        }

        return result
    }

    /**
     * Ends the current session using the stored token. It does not clear or change the stored
     * token afterwards, whatever the outcome.
     */
    override suspend fun delete(): ApiResult<Unit> {
        // firstOrNull takes the first value the token flow emits; a null result is replaced by an
        // empty string, so the delete call is still made when no token was saved.
        val accessToken = sessionDataStore.sessionToken.firstOrNull() ?: ""
        return try {
            // The token is passed straight to the data source, which is responsible for placing it
            // in the request.
            val response = sessionDataSource.delete(accessToken)
            if (response.isSuccessful) {
                // A 2xx response with no body still counts as Success carrying Unit.
                ApiResult.Success(response.body() ?: Unit)
            } else {
                // Error handling repeats the create methods: the same status codes map to the same
                // error types.
                val errorMessage = response.errorBody()?.string()
                val errorResponseEntity = errorMessage?.let { ErrorResponseEntity.run { errorMessage.toErrorResponseEntity() } }
                when (val statusCode = response.code()) {
                    401, 403 -> ApiResult.Error(UnauthorizedError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    409 -> ApiResult.Error(ConflictError(
                        messages = errorResponseEntity?.messages ?: emptyList()
                    ))
                    422 -> ApiResult.Error(AccountMismatchError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    ))
                    429 -> ApiResult.Error(TooManyRequestsError(
                        toastMessage = errorResponseEntity?.toastMessage,
                        rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime
                    ))
                    else -> ApiResult.Error(ApiError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                        httpRequestUrl = response.raw().request.url.toString(),
                        httpRequestBody = response.errorBody().toString(),
                        httpResponseCode = statusCode,
                    ))
                }
            }
        } catch (error: IOException) {
            // As in the create methods, transport failures surface only as NetworkError.
            ApiResult.Error(NetworkError())
        } catch (error: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (error: Throwable) {
            // Remaining exceptions become DefaultError with the throwable's message or the fixed
            // fallback text.
            ApiResult.Error(DefaultError(message = error.message ?: "Unknown error"))
        }
    }

    /**
     * Copies the data-layer Mso field by field into the domain Mso, rebuilding Logos and
     * MsoOptions from their nested values; logos and options are read directly, and the Mso itself
     * is the only optional part, handled at the call site.
     */
    private fun com.norrivan.data.entity.Mso.toDomain(): Mso {
        return Mso(
            name = name,
            longName = longName,
            url = url,
            logos = Logos(
                large = logos.large,
                medium = logos.medium,
                small = logos.small
            ),
            options = MsoOptions(showLogo = options.showLogo)
        )
    }

    /**
     * Flattens the nested deviceSession and its optional user into one DeviceSession, filling
     * defaults where values are missing. Example: with user null, hasUser is false, userId and
     * email are null, amazonProfileId and the disclaimer are empty strings, requiresResetPassword
     * and ovxEnabled are false, and canPurchaseSubscription is true.
     */
    private fun DeviceSessionWrapper.toDeviceSession(): DeviceSession {
        // canPurchaseSubscription is the one flag that defaults to true; ageRestricted,
        // requiresResetPassword and ovxEnabled default to false, the tokens and identifiers
        // default to empty strings, while userId, brazeUserId, email, entitlementStatus,
        // service_level, entitled and mso stay nullable.
        return DeviceSession(
            sessionToken = deviceSession.sessionToken,
            guid = deviceSession.guid,
            hasUser = deviceSession.user != null,
            userId = deviceSession.user?.userId,
            bitmovinUserId = deviceSession.bitmovinUserId ?: "",
            amazonProfileId = deviceSession.user?.amazonProfileId ?: "",
            brazeToken = deviceSession.brazeToken ?: "",
            brazeUserId = deviceSession.brazeUserId,
            oneTrustToken = deviceSession.onetrustToken ?: "",
            oneTrustIdentifier = deviceSession.onetrustIdentifier ?: "",
            mso = deviceSession.mso?.toDomain(),
            email = deviceSession.user?.email,
            entitlementStatus = deviceSession.user?.entitlementStatus,
            deleteAccountDisclaimerMessage = deviceSession.user?.deleteAccountInfo?.disclaimer ?: "",
            service_level = deviceSession.user?.service_level,
            entitled = deviceSession.user?.entitled,
            requiresResetPassword = deviceSession.user?.requiresResetPassword ?: false,
            ovxEnabled = deviceSession.user?.ovxEnabled ?: false,
            canPurchaseSubscription = deviceSession.user?.canPurchaseSubscription ?: true,
            ageRestricted = deviceSession.ageRestricted ?: false
        )
    }

    /**
     * Returns null unless all three strings are non-empty. Example: packageName and subscriptionId
     * set but purchaseToken empty gives null, and the empty defaults give null too.
     */
    private fun buildGooglePurchaseEntity(
        packageName: String = "",
        subscriptionId: String = "",
        purchaseToken: String = "",
    ): GooglePurchaseEntity? {
        // A single empty value is enough to drop the whole purchase credential from the request.
        return if (packageName.isEmpty() || subscriptionId.isEmpty() || purchaseToken.isEmpty())
            null
        else
            GooglePurchaseEntity(
                packageName = packageName,
                subscriptionId = subscriptionId,
                purchaseToken = purchaseToken
            )
    }

    /**
     * Wraps the four values with no validation, so empty strings pass through unchanged into the
     * request.
     */
    private fun buildGoogleFrictionlessSubscription(
        packageName: String,
        subscriptionId: String,
        purchaseToken: String,
        idToken: String,
    ): GoogleFrictionlessSubscriptionEntity {
        return GoogleFrictionlessSubscriptionEntity(
            packageName = packageName,
            subscriptionId = subscriptionId,
            purchaseToken = purchaseToken,
            idToken = idToken
        )
    }
}
