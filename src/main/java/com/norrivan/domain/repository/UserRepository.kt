/*
 * Declares account operations: login, registration, deletion, credential changes, profile reads
 * and updates, and a quality setting. Each call suspends and returns an ApiResult.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult
import com.norrivan.domain.ChangeEmailResponse
import com.norrivan.domain.model.ChangePasswordResponse
import com.norrivan.domain.model.LoggedInUser
import com.norrivan.domain.model.OvxQualityEnum
import com.norrivan.domain.model.UserDetails
import com.norrivan.domain.model.deleteAccount.PreviewDeleteAccountResponse
import com.norrivan.domain.model.deleteAccount.RequestDeleteAccountResponse
import com.norrivan.domain.useCase.RegisterPayload
import com.norrivan.domain.useCase.UpdateUserParams

interface UserRepository {
    suspend fun login(email: String, password: String): ApiResult<LoggedInUser>
    /**
     * This overload adds a token to the email and password, and it is picked only when a token is
     * passed.
     */
    suspend fun login(
        email: String,
        password: String,
        token: String,
    ): ApiResult<LoggedInUser>

    suspend fun create(createUserRequest: RegisterPayload): ApiResult<Unit>

    suspend fun delete(password: String): ApiResult<Unit>
    /**
     * Preview and request take no arguments, unlike delete above, which needs the password.
     */
    suspend fun previewAccountDeletion(): ApiResult<PreviewDeleteAccountResponse>
    suspend fun requestAccountDeletion(): ApiResult<RequestDeleteAccountResponse>
    suspend fun changePassword(): ApiResult<ChangePasswordResponse>
    suspend fun changeEmail(): ApiResult<ChangeEmailResponse>
    suspend fun get(): ApiResult<UserDetails>
    suspend fun update(
        updateUserParams: UpdateUserParams,
    ): ApiResult<Unit>

    suspend fun getUserOvxVersion(): ApiResult<OvxQualityEnum>

    /**
     * The setter takes a Boolean, while the getter above returns OvxQualityEnum, so callers must
     * convert between the two types.
     */
    suspend fun setUserOvxVersion(isOvxQualityHD: Boolean): ApiResult<Unit>

}
