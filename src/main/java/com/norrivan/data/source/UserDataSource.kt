/*
 * Declares Retrofit calls for the user account, each sent with X-Session-Token: two login
 * variants, registration, profile read and update, password and email change tokens, and deletion.
 * Login returns a UserSessionWrapper and get returns a UserWrapper. The token calls return their
 * own entities, while the rest discard the response body.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.ChangeEmailEntity
import com.norrivan.data.entity.ChangePasswordEntity
import com.norrivan.data.entity.LoginPayload
import com.norrivan.data.entity.LoginRequestBody
import com.norrivan.data.entity.PasswordEntity
import com.norrivan.data.entity.UserSessionWrapper
import com.norrivan.data.entity.UserWrapper
import com.norrivan.domain.useCase.RegisterPayload
import com.norrivan.domain.useCase.UpdateUserParams
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST

interface UserDataSource {
    @Headers("Accept: application/json")
    @POST("login")
    suspend fun login(
        @Header("X-Session-Token") sessionToken: String,
        @Body loginRequestBody: LoginRequestBody
    ): Response<UserSessionWrapper>

    /**
     * Overloads login. Kotlin picks this one when the body is a LoginPayload and the one above
     * when it is a LoginRequestBody, and that choice decides which path is called.
     */
    @Headers("Accept: application/json")
    @POST("epix_user_session")
    suspend fun login(
        @Header("X-Session-Token") sessionToken: String,
        @Body user: LoginPayload
    ): Response<UserSessionWrapper>

    @Headers("Accept: application/json")
    @POST("users")
    suspend fun create(
        @Header("X-Session-Token") sessionToken: String,
        @Body user: RegisterPayload
    ): Response<Unit>

    @Headers("Accept: application/json")
    @PATCH("user")
    suspend fun update(
        @Header("X-Session-Token") sessionToken: String,
        @Body user: UpdateUserParams
    ): Response<Unit>

    @GET("user")
    @Headers("Accept: application/json")
    suspend fun get(
        @Header("X-Session-Token") sessionToken: String
    ): Response<UserWrapper>

    /**
     * Like changeEmail below, this is a POST with no body whose reply is parsed into its own
     * entity.
     */
    @Headers("Accept: application/json")
    @POST("user/password_change_tokens")
    suspend fun changePassword(
        @Header("X-Session-Token") sessionToken: String
    ) : Response<ChangePasswordEntity>

    @Headers("Accept: application/json")
    @POST("user/email_change_tokens")
    suspend fun changeEmail(
        @Header("X-Session-Token") sessionToken: String
    ) : Response<ChangeEmailEntity>

    @Headers("Accept: application/json")
    @HTTP(method = "DELETE", path = "user", hasBody = true)
    suspend fun delete(
        @Header("X-Session-Token") sessionToken: String,
        @Body password: PasswordEntity
    ) : Response<Unit>
}
