/*
 * Declares suspending calls that run a GraphQL mutation or query and return an ApiResult.
 */
package com.norrivan.data

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Query
import com.norrivan.domain.ApiResult

interface EpixApolloClient {
    suspend fun <D : Mutation.Data> executeMutation(mutation: Mutation<D>): ApiResult<D>
    suspend fun <D : Query.Data> executeQuery(query: Query<D>): ApiResult<D>
}
