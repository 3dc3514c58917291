/*
 * Gives the contract for device registration: creating a registration code, and updating the
 * device with a code. Both calls suspend and report their outcome as an ApiResult.
 */
package com.norrivan.domain.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity.Companion.toErrorResponseEntity
import com.norrivan.data.entity.RegistrationCodeCreateEntity
import com.norrivan.data.entity.RegistrationCodeEntity
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.DevicesDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.RegistrationCode
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import kotlinx.coroutines.flow.firstOrNull
import java.io.IOException
import java.security.cert.CertPathValidatorException

interface DevicesRepository {
    /**
     * Success carries Unit, so a caller only tells Success from Error.
     */
    suspend fun update(registrationCode: String): ApiResult<Unit>

    /**
     * Takes no input; the new code comes back inside ApiResult.Success.
     */
    suspend fun createRegistrationCode(): ApiResult<RegistrationCode>
}
