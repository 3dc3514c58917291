/*
 * Signs a user in: execute passes email, password and integrity token to the user repository and
 * returns its result as is. The same GetSession is given to the UseCaseImpl base and used for
 * invalidation.
 */
package com.norrivan.domain

import com.norrivan.domain.model.LoggedInUser
import com.norrivan.domain.repository.UserRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

/**
 * Posts the credentials with the integrity token. A successful login changes the server session,
 * so the cached session is invalidated and the next request fetches the signed-in one.
 */
class LoginWithIntegrityTokenImpl(
    private val userRepository: UserRepository,
    private val getSession: GetSession,
) : UseCaseImpl<LoginWithIntegrityTokenParams, ApiResult<LoggedInUser>>(getSession), LoginWithIntegrityToken {

    override suspend fun execute(params: LoginWithIntegrityTokenParams): ApiResult<LoggedInUser> {
        val loginResult = userRepository.login(params.email, params.password, params.integrityToken)
        // A failed login leaves the cached session in place, so the pre-login session keeps
        // serving later requests.
        if (loginResult is ApiResult.Success) {
            getSession.invalidate()
        }
        return loginResult
    }
}
