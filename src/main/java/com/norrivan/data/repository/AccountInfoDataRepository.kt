/*
 * Runs the account info GraphQL query through the Apollo client and converts the response into a
 * domain AccountInfo. The conversion lambda goes to mapToDomainEntity, and the result stays
 * wrapped in ApiResult. Each required action is copied field by field, and its enum type is
 * converted to a domain RequiredActionType.
 */
package com.norrivan.data.repository

import com.norrivan.data.EpixApolloClient
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountInfo
import com.norrivan.domain.model.RequiredAction
import com.norrivan.domain.model.RequiredActionType
import com.norrivan.domain.repository.AccountInfoRepository
import com.norrivan.epix.now.AccountInfoQuery
import com.norrivan.epix.now.type.AccountInfoRequiredUserActionTypeEnum

class AccountInfoDataRepository(
    private val epixApolloClient: EpixApolloClient,
) : AccountInfoRepository {

    override suspend fun getAccountInfo(): ApiResult<AccountInfo> {
        return epixApolloClient.executeQuery(AccountInfoQuery()).mapToDomainEntity {
            return@mapToDomainEntity AccountInfo(
                requiredActions = it.accountInfo.requiredActions?.map { action ->
                    RequiredAction(
                        type = action.type.toDomainActionType(),
                        title = action.title,
                        description = action.description,
                        cta = action.cta
                    )
                } ?: emptyList()
            )
        }
    }

    private fun AccountInfoRequiredUserActionTypeEnum.toDomainActionType(): RequiredActionType {
        // Only verify_email has a domain counterpart, and every other enum value maps to UNKNOWN.
        return when(this) {
            AccountInfoRequiredUserActionTypeEnum.verify_email -> RequiredActionType.VERIFY_EMAIL
            else -> RequiredActionType.UNKNOWN
        }
    }
}
