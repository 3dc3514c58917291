package com.norrivan.data.source

import com.norrivan.data.entity.BelsarioTokenEntity
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface BelsarioTokenDataSource {

    /**
     * A POST with no body. The token comes back in BelsarioTokenEntity.
     */
    @Headers("Accept: application/json")
    @POST("belsario/token")
    suspend fun get(
        @Header("X-Session-Token") sessionToken: String
    ) : Response<BelsarioTokenEntity>
}
