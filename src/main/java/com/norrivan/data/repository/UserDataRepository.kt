/*
 * Turns REST calls made through the user data source and GraphQL calls made through the Apollo
 * client into ApiResult values for the domain layer. Each REST method reads the session token once
 * and sends it with the request. It then sorts the HTTP response: a successful body becomes
 * Success, and a failed one has its error body parsed and mapped by status code to a specific
 * error type. Thrown I/O and certificate-path exceptions become NetworkError, and any other
 * Throwable becomes DefaultError. The GraphQL methods leave transport errors to the client, then
 * turn whichever branch of a response union is populated into a domain model.
 */
package com.norrivan.data.repository

import com.norrivan.data.EpixApolloClient
import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ChangeEmailEntity
import com.norrivan.data.entity.ChangePasswordEntity
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.LoginPayload
import com.norrivan.data.entity.LoginPayloadParams
import com.norrivan.data.entity.LoginRequestBody
import com.norrivan.data.entity.PasswordEntity
import com.norrivan.data.entity.UserSessionWrapper
import com.norrivan.data.entity.UserWrapper
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.UserDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.ChangeEmailResponse
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ChangePasswordResponse
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.LoggedInUser
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.OvxQualityEnum
import com.norrivan.domain.model.ParentalLevelRef
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.model.UserDetails
import com.norrivan.domain.model.deleteAccount.AccountDeletionCopy
import com.norrivan.domain.model.deleteAccount.CancelSubscriptionFirst
import com.norrivan.domain.model.deleteAccount.ConfirmationMessage
import com.norrivan.domain.model.deleteAccount.ContinueAccountDeletionResponse
import com.norrivan.domain.model.deleteAccount.DeleteAccountAction
import com.norrivan.domain.model.deleteAccount.DeleteAccountActionType
import com.norrivan.domain.model.deleteAccount.PreviewDeleteAccountResponse
import com.norrivan.domain.model.deleteAccount.RequestDeleteAccountFailure
import com.norrivan.domain.model.deleteAccount.RequestDeleteAccountResponse
import com.norrivan.domain.model.deleteAccount.RequestDeleteAccountSuccess
import com.norrivan.domain.repository.UserRepository
import com.norrivan.domain.useCase.RegisterPayload
import com.norrivan.domain.useCase.UpdateUserParams
import com.norrivan.epix.now.AppDeviceSettingsQuery
import com.norrivan.epix.now.AppDeviceSettingsUpdateMutation
import com.norrivan.epix.now.PreviewAccountDeletionQuery
import com.norrivan.epix.now.RequestAccountDeletionMutation
import com.norrivan.epix.now.type.OvxVersionEnum
import java.io.IOException
import java.net.HttpURLConnection
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull

/**
 * All collaborators come in through the constructor. The class keeps no mutable fields, so every
 * call reads the session token afresh instead of caching it.
 */
class UserDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val userDataSource: UserDataSource,
    private val epixApolloClient: EpixApolloClient
) : UserRepository {
    /**
     * Fetches the current user over REST and maps the nested user entity to UserDetails. Update,
     * both logins, delete, create, changePassword and changeEmail repeat the same token read,
     * status-code table and catch chain used here, so a change to error handling has to be copied
     * into each of them.
     */
    override suspend fun get(): ApiResult<UserDetails> {
        // firstOrNull collects only the first emission of the token flow and then stops. The call
        // suspends until the store emits once. A null token, or a flow that completes without
        // emitting, still lets the request go out with the fallback value.
        val token = sessionDataStore.sessionToken.firstOrNull() ?: ""
        // The try is an expression: whichever branch or catch runs produces the ApiResult that the
        // chained mapToDomainEntity call then receives.
        return try {
            // The token is passed as a plain argument; how it is attached to the request is
            // decided inside the data source.
            val result = userDataSource.get(token)
            if (result.isSuccessful) {
                val body = result.body()
                if (body == null) ApiResult.Success(Unit as UserWrapper)
                else ApiResult.Success(body)
            } else {
                // string() reads the whole error body. When there is no error body, the chain
                // yields null, model stays null, and every branch below falls back to an empty
                // message list or null fields. An IOException thrown while reading is caught
                // further down as a NetworkError.
                val errorBody = result.errorBody()?.string()
                // Running inside ErrorResponseEntity brings its member extension
                // toErrorResponseEntity into scope for the raw string. Anything that parsing
                // throws is still inside the try and ends up in the catch chain.
                val model = errorBody?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }

                // The status codes are distinct, so branch order does not change the outcome. Any
                // code not listed here, such as 400, 404 or a 5xx, goes to the generic ApiError
                // branch. For example, a 403 whose body carries messages ["m"] becomes
                // UnauthorizedError(messages = ["m"], errors = mapped field errors).
                when (result.code()) {
                    // A 409 keeps only the messages. Any field errors and rate-limit data in the
                    // body are dropped for this code.
                    HttpURLConnection.HTTP_CONFLICT -> {
                        ApiResult.Error(ConflictError(model?.messages ?: emptyList()))
                    }

                    // 401 and 403 share one branch. A caller can tell them apart only through the
                    // messages and mapped errors, not by error type.
                    HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> {
                        ApiResult.Error(
                            UnauthorizedError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    // The literal is needed because HttpURLConnection defines no constant for 422.
                    // The result carries both messages and mapped field errors, the same as the
                    // unauthorized branch.
                    422 -> {
                        ApiResult.Error(
                            AccountMismatchError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    // 429 also has no HttpURLConnection constant. Unlike the other branches, this
                    // one ignores messages and field errors and passes only the toast text and the
                    // rate-limit recovery time. Both are null if the body was missing or did not
                    // parse.
                    429 -> {
                        ApiResult.Error(
                            TooManyRequestsError(
                                model?.toastMessage, model?.rateLimitRecoverTime
                            )
                        )
                    }

                    else -> {
                        // The fallback error is the only one that records request details, namely
                        // the request URL taken from the raw response and the numeric status code,
                        // along with whatever messages and errors were parsed.
                        ApiResult.Error(
                            ApiError(
                                errors = ErrorEntityToErrorMapper.map(model?.errors),
                                messages = model?.messages ?: emptyList(),
                                httpRequestUrl = result.raw().request.url.toString(),
                                httpRequestBody = result.errorBody().toString(),
                                httpResponseCode = result.code()
                            )
                        )
                    }
                }
            }
        } catch (ioException: IOException) {
            // IOException covers failures such as dropped connections and socket timeouts. All of
            // them are reported as a bare NetworkError with no message attached.
            ApiResult.Error(NetworkError())
        } catch (sslException: CertPathValidatorException) {
            // CertPathValidatorException is a GeneralSecurityException, not an IOException, so it
            // needs its own catch. A failed certificate chain check is reported to callers exactly
            // like a network failure.
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            // This catch comes last so that the two narrower catches above take precedence. A
            // Throwable whose message is null is reported with the literal text "Unknown error".
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }.mapToDomainEntity {
            // The lambda receives the success body. The parental level is rebuilt from the
            // entity's name field alone, while the identity and contact fields are copied across
            // unchanged.
            UserDetails(
                userId = it.user.userId,
                parentalLevelRef = ParentalLevelRef(it.user.parentalLevelRef.name),
                username = it.user.username,
                email = it.user.email,
                firstName = it.user.firstName,
                lastName = it.user.lastName,
                zipcode = it.user.zipcode,
            )
        }
    }

    /**
     * Sends the update parameters with the session token. No domain mapping is chained, so the
     * result of the try expression is returned as it is.
     */
    override suspend fun update(updateUserParams: UpdateUserParams): ApiResult<Unit> {
        val token = sessionDataStore.sessionToken.firstOrNull() ?: ""
        return try {
            // The parameters object is passed through as received; this method does no validation
            // or transformation of it.
            val result = userDataSource.update(token, updateUserParams)
            if (result.isSuccessful) {
                val body = result.body()
                // A successful response with no body still counts as success and yields Unit, so
                // an empty reply is not confused with a failure.
                if (body == null) ApiResult.Success(Unit)
                else ApiResult.Success(body)
            } else {
                val errorBody = result.errorBody()?.string()
                val model = errorBody?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }

                // Same status table as get. Since the success type here is Unit, a caller gets
                // useful detail only from the error cases.
                when (result.code()) {
                    HttpURLConnection.HTTP_CONFLICT -> {
                        ApiResult.Error(ConflictError(model?.messages ?: emptyList()))
                    }

                    HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> {
                        ApiResult.Error(
                            UnauthorizedError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    422 -> {
                        ApiResult.Error(
                            AccountMismatchError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    // The rate-limit branch is the one a caller would check to delay a retry,
                    // using the recovery time when it is present.
                    429 -> {
                        ApiResult.Error(
                            TooManyRequestsError(
                                model?.toastMessage,
                                model?.rateLimitRecoverTime
                            )
                        )
                    }

                    else -> {
                        // The URL recorded here comes from the request that produced this failed
                        // response.
                        ApiResult.Error(
                            ApiError(
                                errors = ErrorEntityToErrorMapper.map(model?.errors),
                                messages = model?.messages ?: emptyList(),
                                httpRequestUrl = result.raw().request.url.toString(),
                                httpRequestBody = result.errorBody().toString(),
                                httpResponseCode = result.code()
                            )
                        )
                    }
                }
            }
        } catch (ioException: IOException) {
            // No retry happens at this level; a transport failure goes straight back to the
            // caller.
            ApiResult.Error(NetworkError())
        } catch (sslException: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }
    }

    /**
     * Logs in with email and password. The stored session token is read and sent along with the
     * credentials even though no user is logged in yet. On success, two flags from the returned
     * session become a LoggedInUser.
     */
    override suspend fun login(email: String, password: String): ApiResult<LoggedInUser> {
        val token = sessionDataStore.sessionToken.firstOrNull() ?: ""
        return try {
            // LoginPayload.build assembles the request body from the two credentials, and let
            // hands it straight to the data source.
            val result = LoginPayload.build(email, password).let {
                userDataSource.login(token, it)
            }
            if (result.isSuccessful) {
                val body = result.body()
                if (body == null) ApiResult.Success(Unit as UserSessionWrapper)
                else ApiResult.Success(body)
            } else {
                val errorBody = result.errorBody()?.string()
                val model = errorBody?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }

                // A failed login goes through the same status table. A 422 here becomes
                // AccountMismatchError, the same type the three-argument overload can return.
                when (result.code()) {
                    HttpURLConnection.HTTP_CONFLICT -> {
                        ApiResult.Error(ConflictError(model?.messages ?: emptyList()))
                    }

                    HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> {
                        ApiResult.Error(
                            UnauthorizedError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    422 -> {
                        ApiResult.Error(
                            AccountMismatchError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    // Rate limiting on login returns only the toast text and recovery time, not
                    // the messages list.
                    429 -> {
                        ApiResult.Error(
                            TooManyRequestsError(
                                model?.toastMessage,
                                model?.rateLimitRecoverTime
                            )
                        )
                    }

                    else -> {
                        ApiResult.Error(
                            ApiError(
                                errors = ErrorEntityToErrorMapper.map(model?.errors),
                                messages = model?.messages ?: emptyList(),
                                httpRequestUrl = result.raw().request.url.toString(),
                                httpRequestBody = result.errorBody().toString(),
                                httpResponseCode = result.code()
                            )
                        )
                    }
                }
            }
        } catch (ioException: IOException) {
            // A network failure during login yields NetworkError before any session data is read.
            ApiResult.Error(NetworkError())
        } catch (sslException: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }.mapToDomainEntity {
            // The arguments are positional, so their order must follow the LoggedInUser
            // constructor: ovxEnabled first, then canPurchaseSubscription.
            LoggedInUser(
                it.userSession.ovxEnabled,
                it.userSession.canPurchaseSubscription,
            )
        }
    }

    /**
     * This overload adds a token that is placed in the request body's account field. The stored
     * token is named sessionToken so that it does not shadow the parameter.
     */
    override suspend fun login(email: String, password: String, token: String): ApiResult<LoggedInUser> {
        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""
        return try {
            // The body is built directly rather than through LoginPayload.build: the credentials
            // are nested under user, and the caller's token goes in account.
            val result = LoginRequestBody(
                user = LoginPayloadParams(email, password), account = token
            ).let {
                // The header-level token passed to the data source is the stored sessionToken, not
                // the token parameter, which travels only inside the body.
                userDataSource.login(sessionToken, it)
            }
            if (result.isSuccessful) {
                val body = result.body()
                if (body == null) ApiResult.Success(Unit as UserSessionWrapper)
                else ApiResult.Success(body)
            } else {
                val errorBody = result.errorBody()?.string()
                val model = errorBody?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }

                // The error mapping matches the two-argument login exactly, so both login paths
                // surface the same error types.
                when (result.code()) {
                    HttpURLConnection.HTTP_CONFLICT -> {
                        ApiResult.Error(ConflictError(model?.messages ?: emptyList()))
                    }

                    HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> {
                        ApiResult.Error(
                            UnauthorizedError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    422 -> {
                        ApiResult.Error(
                            AccountMismatchError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    429 -> {
                        ApiResult.Error(
                            TooManyRequestsError(
                                model?.toastMessage,
                                model?.rateLimitRecoverTime
                            )
                        )
                    }

                    else -> {
                        ApiResult.Error(
                            ApiError(
                                errors = ErrorEntityToErrorMapper.map(model?.errors),
                                messages = model?.messages ?: emptyList(),
                                httpRequestUrl = result.raw().request.url.toString(),
                                httpRequestBody = result.errorBody().toString(),
                                httpResponseCode = result.code()
                            )
                        )
                    }
                }
            }
        } catch (ioException: IOException) {
            // As in the other overload, transport failures yield NetworkError with no detail.
            ApiResult.Error(NetworkError())
        } catch (sslException: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }.mapToDomainEntity {
            // Success maps the same two session flags as the two-argument overload.
            LoggedInUser(
                it.userSession.ovxEnabled,
                it.userSession.canPurchaseSubscription,
            )
        }
    }

    /**
     * Deletes the account over REST, sending the password wrapped in PasswordEntity together with
     * the session token. Success carries no data.
     */
    override suspend fun delete(password: String): ApiResult<Unit> {
        val token = sessionDataStore.sessionToken.firstOrNull() ?: ""
        return try {
            // The password is passed as received; this method does not check it.
            val result = PasswordEntity(password).let {
                userDataSource.delete(token, it)
            }
            if (result.isSuccessful) {
                val body = result.body()
                // An empty success body still yields Success(Unit), so a deletion that returns no
                // content is reported as done.
                if (body == null) ApiResult.Success(Unit)
                else ApiResult.Success(body)
            } else {
                val errorBody = result.errorBody()?.string()
                val model = errorBody?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }

                // A wrong password, or a refusal by the server, arrives through this same status
                // table rather than a delete-specific error type.
                when (result.code()) {
                    HttpURLConnection.HTTP_CONFLICT -> {
                        ApiResult.Error(ConflictError(model?.messages ?: emptyList()))
                    }

                    HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> {
                        ApiResult.Error(
                            UnauthorizedError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    // The status-to-type table is identical to get's, so a 422 during deletion is
                    // also reported as AccountMismatchError.
                    422 -> {
                        ApiResult.Error(
                            AccountMismatchError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    429 -> {
                        ApiResult.Error(
                            TooManyRequestsError(
                                model?.toastMessage,
                                model?.rateLimitRecoverTime
                            )
                        )
                    }

                    else -> {
                        // Any unlisted status still produces ApiError with the request URL and
                        // status code.
                        ApiResult.Error(
                            ApiError(
                                errors = ErrorEntityToErrorMapper.map(model?.errors),
                                messages = model?.messages ?: emptyList(),
                                httpRequestUrl = result.raw().request.url.toString(),
                                httpRequestBody = result.errorBody().toString(),
                                httpResponseCode = result.code()
                            )
                        )
                    }
                }
            }
        } catch (ioException: IOException) {
            ApiResult.Error(NetworkError())
        } catch (sslException: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            // Errors thrown while building the request or reading the response end up here as
            // DefaultError.
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }
    }

    /**
     * Runs a GraphQL query. Transport and GraphQL errors are whatever executeQuery already put in
     * its ApiResult. The lambda only decides which of the two union members the server returned
     * and builds the matching domain response.
     */
    override suspend fun previewAccountDeletion(): ApiResult<PreviewDeleteAccountResponse> {
        return epixApolloClient.executeQuery(PreviewAccountDeletionQuery())
            .mapToDomainEntity { response ->
                val union = response.previewAccountDeletion.previewAccountDeletionUnion
                // With Apollo inline fragments on a union, at most the member matching the
                // returned type is non-null, and the other stays null.
                val onCancelSubscriptionFirst = union.onCancelSubscriptionFirst
                val onContinueAccountDeletion = union.onContinueAccountDeletion
                // CancelSubscriptionFirst is checked first, so it would win if both members were
                // somehow populated.
                when {
                    onCancelSubscriptionFirst != null -> {
                        val cancelSubscriptionFirst = onCancelSubscriptionFirst.cancelSubscriptionFirst
                        // Each action's type is turned into an enum entry by upper-casing the
                        // server string and matching it against each entry's toString. For
                        // example, "cancel" becomes "CANCEL" and matches only if such an entry
                        // exists. A null type or an unmatched string becomes UNKNOWN. The primary
                        // action is optional, while secondaryActions is mapped one to one.
                        CancelSubscriptionFirst(
                            title = cancelSubscriptionFirst.title,
                            disclaimer = cancelSubscriptionFirst.disclaimer,
                            primaryAction = cancelSubscriptionFirst.primaryAction?.let { action ->
                                DeleteAccountAction(
                                    DeleteAccountActionType.entries.find { type ->
                                        type.toString() == action.type?.uppercase()
                                    } ?: DeleteAccountActionType.UNKNOWN,
                                    action.cta
                                )
                            },
                            secondaryActions = cancelSubscriptionFirst.secondaryActions.map { action ->
                                DeleteAccountAction(
                                    DeleteAccountActionType.entries.find { type ->
                                        type.toString() == action.type?.uppercase()
                                    } ?: DeleteAccountActionType.UNKNOWN,
                                    action.cta
                                )
                            }
                        )
                    }

                    // In the continue branch, the deletion copy and the confirmation message are
                    // both optional, and each is built only when the server sent it. The same
                    // upper-case enum matching is applied to every action inside them.
                    onContinueAccountDeletion != null -> {
                        val continueAccountDeletion = onContinueAccountDeletion.continueAccountDeletion
                        // Note that ConfirmationMessage receives its list under the name
                        // secondaryAction, while AccountDeletionCopy uses secondaryActions.
                        ContinueAccountDeletionResponse(
                            accountDeletionCopy = continueAccountDeletion.accountDeletionCopy?.let { copy ->
                                AccountDeletionCopy(
                                    title = copy.title,
                                    disclaimer = copy.disclaimer,
                                    primaryAction = copy.primaryAction?.let { action ->
                                        DeleteAccountAction(
                                            DeleteAccountActionType.entries.find { type ->
                                                type.toString() == action.type?.uppercase()
                                            } ?: DeleteAccountActionType.UNKNOWN,
                                            action.cta
                                        )
                                    },
                                    secondaryActions = copy.secondaryActions.map { action ->
                                        DeleteAccountAction(
                                            DeleteAccountActionType.entries.find { type ->
                                                type.toString() == action.type?.uppercase()
                                            } ?: DeleteAccountActionType.UNKNOWN,
                                            action.cta
                                        )
                                    }
                                )
                            },
                            confirmationMessage = continueAccountDeletion.confirmationMessage?.let { message ->
                                ConfirmationMessage(
                                    title = message.title,
                                    disclaimer = message.disclaimer,
                                    primaryAction = message.primaryAction?.let { action ->
                                        DeleteAccountAction(
                                            DeleteAccountActionType.entries.find { type ->
                                                type.toString() == action.type?.uppercase()
                                            } ?: DeleteAccountActionType.UNKNOWN,
                                            action.cta
                                        )
                                    },
                                    secondaryAction = message.secondaryActions.map { action ->
                                        DeleteAccountAction(
                                            DeleteAccountActionType.entries.find { type ->
                                                type.toString() == action.type?.uppercase()
                                            } ?: DeleteAccountActionType.UNKNOWN,
                                            action.cta
                                        )
                                    }
                                )
                            }
                        )
                    }

                    else -> {
                        // A union member that neither branch handles makes the mapping lambda
                        // throw. This method has no try around it.
                        throw UnsupportedOperationException("Not implemented")
                    }
                }
            }
    }

    /**
     * Runs the deletion mutation through the Apollo client. Both the top-level field and its union
     * are read with safe calls, so a null field leaves both members null and falls through to the
     * else branch.
     */
    override suspend fun requestAccountDeletion(): ApiResult<RequestDeleteAccountResponse> {
        return epixApolloClient.executeMutation(RequestAccountDeletionMutation())
            .mapToDomainEntity { response ->
                val union = response.requestAccountDeletion?.requestAccountDeletionUnion
                val onSuccess = union?.onSuccess
                val onFailResult = union?.onFailResult
                when {
                    // Success keeps the title and disclaimer, and only the cta of the optional
                    // primary action, which is null when there is no primary action.
                    onSuccess != null -> {
                        RequestDeleteAccountSuccess(
                            title = onSuccess.success.title,
                            disclaimer = onSuccess.success.disclaimer,
                            primaryActionCTA = onSuccess.success.primaryAction?.cta
                        )
                    }

                    // Failure carries only the server's reason; no actions or copy are mapped.
                    onFailResult != null -> {
                        RequestDeleteAccountFailure(
                            reason = onFailResult.failResult.reason,
                        )
                    }

                    else -> {
                        // Reached when the field is null or the union holds a member not handled
                        // here; the exception is thrown from inside the mapping lambda.
                        throw UnsupportedOperationException("Not Implemented")
                    }
                }
            }
    }

    /**
     * Registers a new user with the given payload and the current session token. Success carries
     * no data, and failures use the shared status table.
     */
    override suspend fun create(createUserRequest: RegisterPayload): ApiResult<Unit> {
        val token = sessionDataStore.sessionToken.firstOrNull() ?: ""
        return try {
            // The payload goes to the data source as it is; field validation happens elsewhere, or
            // on the server.
            val result = userDataSource.create(token, createUserRequest)
            if (result.isSuccessful) {
                val body = result.body()
                // A successful registration with an empty body yields Success(Unit).
                if (body == null) ApiResult.Success(Unit)
                else ApiResult.Success(body)
            } else {
                val errorBody = result.errorBody()?.string()
                val model = errorBody?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }

                // A 409 during registration becomes ConflictError with the server's messages.
                when (result.code()) {
                    HttpURLConnection.HTTP_CONFLICT -> {
                        ApiResult.Error(ConflictError(model?.messages ?: emptyList()))
                    }

                    HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> {
                        ApiResult.Error(
                            UnauthorizedError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    // The 422 branch maps field-level errors through ErrorEntityToErrorMapper, so
                    // validation details can reach the caller.
                    422 -> {
                        ApiResult.Error(
                            AccountMismatchError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    429 -> {
                        ApiResult.Error(
                            TooManyRequestsError(
                                model?.toastMessage,
                                model?.rateLimitRecoverTime
                            )
                        )
                    }

                    else -> {
                        ApiResult.Error(
                            ApiError(
                                errors = ErrorEntityToErrorMapper.map(model?.errors),
                                messages = model?.messages ?: emptyList(),
                                httpRequestUrl = result.raw().request.url.toString(),
                                httpRequestBody = result.errorBody().toString(),
                                httpResponseCode = result.code()
                            )
                        )
                    }
                }
            }
        } catch (ioException: IOException) {
            // Network and certificate failures are reported the same way during registration as
            // elsewhere.
            ApiResult.Error(NetworkError())
        } catch (sslException: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }
    }

    /**
     * Requests a password change using only the session token; no password is sent in this call.
     * On success, the server's message is exposed as ChangePasswordResponse.
     */
    override suspend fun changePassword(): ApiResult<ChangePasswordResponse> {
        val token = sessionDataStore.sessionToken.firstOrNull() ?: ""
        return try {
            // The data source receives only the token.
            val result = userDataSource.changePassword(token)
            if (result.isSuccessful) {
                val body = result.body()
                if (body == null) ApiResult.Success(Unit as ChangePasswordEntity)
                else ApiResult.Success(body)
            } else {
                val errorBody = result.errorBody()?.string()
                val model = errorBody?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }

                // Shared status table; a rate-limited request comes back as TooManyRequestsError.
                when (result.code()) {
                    HttpURLConnection.HTTP_CONFLICT -> {
                        ApiResult.Error(ConflictError(model?.messages ?: emptyList()))
                    }

                    HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> {
                        ApiResult.Error(
                            UnauthorizedError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    422 -> {
                        ApiResult.Error(
                            AccountMismatchError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    429 -> {
                        ApiResult.Error(
                            TooManyRequestsError(
                                model?.toastMessage,
                                model?.rateLimitRecoverTime
                            )
                        )
                    }

                    else -> {
                        ApiResult.Error(
                            ApiError(
                                errors = ErrorEntityToErrorMapper.map(model?.errors),
                                messages = model?.messages ?: emptyList(),
                                httpRequestUrl = result.raw().request.url.toString(),
                                httpRequestBody = result.errorBody().toString(),
                                httpResponseCode = result.code()
                            )
                        )
                    }
                }
            }
        } catch (ioException: IOException) {
            ApiResult.Error(NetworkError())
        } catch (sslException: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }.mapToDomainEntity {
            // Only the message field of the success body reaches the domain model.
            ChangePasswordResponse(
                message = it.message,
            )
        }
    }

    /**
     * Requests an email change using only the session token. It mirrors changePassword, with a
     * different entity and response type.
     */
    override suspend fun changeEmail(): ApiResult<ChangeEmailResponse> {
        val token = sessionDataStore.sessionToken.firstOrNull() ?: ""
        return try {
            // As with changePassword, no new address is sent in this call.
            val result = userDataSource.changeEmail(token)
            if (result.isSuccessful) {
                val body = result.body()
                if (body == null) ApiResult.Success(Unit as ChangeEmailEntity)
                else ApiResult.Success(body)
            } else {
                val errorBody = result.errorBody()?.string()
                val model = errorBody?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }

                // Failures follow the same status table as every other REST method in this class.
                when (result.code()) {
                    HttpURLConnection.HTTP_CONFLICT -> {
                        ApiResult.Error(ConflictError(model?.messages ?: emptyList()))
                    }

                    HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> {
                        ApiResult.Error(
                            UnauthorizedError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    422 -> {
                        ApiResult.Error(
                            AccountMismatchError(
                                messages = model?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(model?.errors)
                            )
                        )
                    }

                    429 -> {
                        ApiResult.Error(
                            TooManyRequestsError(
                                model?.toastMessage,
                                model?.rateLimitRecoverTime
                            )
                        )
                    }

                    else -> {
                        ApiResult.Error(
                            ApiError(
                                errors = ErrorEntityToErrorMapper.map(model?.errors),
                                messages = model?.messages ?: emptyList(),
                                httpRequestUrl = result.raw().request.url.toString(),
                                httpRequestBody = result.errorBody().toString(),
                                httpResponseCode = result.code()
                            )
                        )
                    }
                }
            }
        } catch (ioException: IOException) {
            ApiResult.Error(NetworkError())
        } catch (sslException: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }.mapToDomainEntity {
            // The server's message is copied into ChangeEmailResponse; no other field is mapped.
            ChangeEmailResponse(
                message = it.message,
            )
        }
    }

    /**
     * Reads the device settings over GraphQL and reduces the ovxVersion field to the domain enum.
     * SD and HD map directly, and any other value becomes UNKNOWN.
     */
    override suspend fun getUserOvxVersion(): ApiResult<OvxQualityEnum> {
        return epixApolloClient.executeQuery(AppDeviceSettingsQuery()).mapToDomainEntity {
            // The when statement is exhaustive through else, so new server values cannot make this
            // lambda fail.
            when (it.appDeviceSettings.ovxVersion) {
                OvxVersionEnum.SD -> OvxQualityEnum.SD
                OvxVersionEnum.HD -> OvxQualityEnum.HD
                else -> OvxQualityEnum.UNKNOWN
            }
        }
    }

    /**
     * Writes the setting back as a mutation. true sends HD and false sends SD, so UNKNOWN can
     * never be written from here.
     */
    override suspend fun setUserOvxVersion(isOvxQualityHD: Boolean): ApiResult<Unit> {
        val ove = if (isOvxQualityHD) OvxVersionEnum.HD else OvxVersionEnum.SD
        // The empty mapping lambda discards the mutation's payload and turns a successful result
        // into Unit. Errors come only from executeMutation.
        return epixApolloClient.executeMutation(
            AppDeviceSettingsUpdateMutation(ove)
        ).mapToDomainEntity { }
    }
}
