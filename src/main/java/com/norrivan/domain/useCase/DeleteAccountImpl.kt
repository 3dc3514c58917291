/*
 * Deletes an account by passing the String parameter straight to UserRepository.delete and
 * returning its ApiResult unchanged.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.UserRepository

class DeleteAccountImpl(
	private val userRepository: UserRepository,
	getSession: GetSession
) : UseCaseImpl<String, ApiResult<Unit>>(getSession), DeleteAccount {
	override suspend fun execute(params: String): ApiResult<Unit> {
		return userRepository.delete(params)
	}
}
