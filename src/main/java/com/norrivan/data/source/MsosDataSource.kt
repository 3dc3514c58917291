/*
 * Declares one Retrofit GET on msos/for_login that returns a MsoWrapper and sends the caller's
 * session token in the X-Session-Token header.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.MsoWrapper
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query

interface MsosDataSource {
    /**
     * Callers that leave freeTrial out send free_trial=1.
     */
    @Headers("Accept: application/json")
    @GET("msos/for_login")
    suspend fun getLoginMsos(
        @Header("X-Session-Token") sessionToken: String,
        @Query("free_trial") freeTrial: Int = 1,
    ) : Response<MsoWrapper>
}
