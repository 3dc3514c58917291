/*
 * Use case that hands a Boolean to UserRepository.setUserOvxVersion; GetSession goes only to the
 * UseCaseImpl base class.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.repository.UserRepository

class SetUserOvxVersionImpl(
    val userRepository: UserRepository,
    getSession: GetSession
) : UseCaseImpl<Boolean, Unit>(getSession), SetUserOvxVersion {


    /**
     * The flag is passed to the repository unchanged, with no checks.
     */
    override suspend fun execute(params: Boolean) {
        userRepository.setUserOvxVersion(params)
    }
}
