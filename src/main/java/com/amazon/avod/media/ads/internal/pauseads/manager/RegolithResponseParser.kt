/*
 * Adapts the HTTP layer's Parser to RegolithResponse by decoding the body bytes as UTF-8 and
 * passing them to RegolithResponse.fromJson, so a malformed body yields an empty response instead
 * of throwing.
 */
package com.amazon.avod.media.ads.internal.pauseads.manager

import com.amazon.avod.http.Parser
import com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith.RegolithResponse
import com.amazon.bolthttp.Request
import kotlin.text.Charsets
import okhttp3.Headers

class RegolithResponseParser : Parser<RegolithResponse> {
    override fun parse(
        request: Request<RegolithResponse>,
        headers: Headers,
        response: ByteArray
    ) = RegolithResponse.fromJson(String(response, Charsets.UTF_8))
}
