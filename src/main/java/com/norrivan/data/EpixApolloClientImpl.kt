/*
 * Runs GraphQL mutations and queries through an ApolloClient and turns each ApolloResponse into an
 * ApiResult. Both public methods execute the operation and pass the response to getData. getData
 * checks the exception first, then the data and the GraphQL errors. Exceptions are mapped by type
 * and HTTP status, and DefaultError is the final fallback.
 */
package com.norrivan.data

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.exception.ApolloException
import com.apollographql.apollo.exception.ApolloHttpException
import com.apollographql.apollo.exception.ApolloNetworkException
import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.UnauthorizedError

class EpixApolloClientImpl(
    private val apolloClient: ApolloClient,
) : EpixApolloClient {

    override suspend fun <D : Mutation.Data> executeMutation(mutation: Mutation<D>): ApiResult<D> {
        return getData(apolloClient.mutation(mutation).execute())
    }

    override suspend fun <D : Query.Data> executeQuery(query: Query<D>): ApiResult<D> {
        return getData(apolloClient.query(query).execute())
    }

    private fun <D : Operation.Data> getData(response: ApolloResponse<D>): ApiResult<D> {
        val data = response.data
        val errors = response.errors
        val exception = response.exception

        return when {
            // A set exception takes priority over any data or errors in the same response.
            exception != null -> handleApolloException(exception)

            !errors.isNullOrEmpty() || data == null -> {
                // Data that arrives together with GraphQL errors still counts as a success, and
                // the errors are dropped.
                if (data != null) {
                    ApiResult.Success(data)
                } else {
                    // When errors is also null this gives null, and the trailing elvis turns that
                    // into DefaultError. An empty error list gives an ApiError with no messages.
                    errors?.let { errors -> ApiResult.Error(ApiError(messages = errors.map { it.message })) }
                }
            }

            else -> ApiResult.Success(data)
        } ?: ApiResult.Error(DefaultError("Unknown error"))
    }

    private fun handleApolloException(
        exception: ApolloException,
    ): ApiResult.Error {
        val error = when (exception) {
            is ApolloHttpException -> if (exception.statusCode == 401) {
                UnauthorizedError(messages = listOf(exception.message ?: ""), emptyList())
            } else {
                ApiError(
                    messages = listOf(exception.message ?: ""),
                    httpRequestBody = exception.body?.readUtf8(),
                    httpResponseCode = exception.statusCode
                )
            }

            is ApolloNetworkException -> {
                NetworkError()
            }

            else -> {
                DefaultError(exception.message ?: "Unknown error")
            }
        }

        return ApiResult.Error(error = error)
    }
}
