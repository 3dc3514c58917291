/*
 * Checks the request path that SearchDataSource's search call sends when no term is given. An
 * OkHttp interceptor stands in for the network: it records the URL and answers with a 404.
 */
package com.norrivan.data.source

import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SearchDataSourceTest {

    @Test
    fun searchWithoutTermIsSent() {
        var sent: HttpUrl? = null
        // Every request gets an empty 404 without reaching a server, so localhost is never
        // contacted.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            sent = chain.request().url
            okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(404).message("Not Found").body("".toResponseBody()).build()
        }.build()
        val source = Retrofit.Builder().baseUrl("http://localhost/").client(client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(SearchDataSource::class.java)

        // search is a suspend function, so it runs inside runBlocking; a non-2xx reply comes back
        // as a Response rather than an exception.
        val response = runBlocking { source.search(sessionToken = "t", page = 1, per = 20) }

        assertEquals(404, response.code())
        // The trailing slash is part of the expected path.
        assertEquals("/search/", sent?.encodedPath)
    }
}
