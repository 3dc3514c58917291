/*
 * Deserializes an HTTP response body straight into one fixed class through the lenient general
 * mapper in JacksonCache. The reader is prepared once in the constructor, so each parse call only
 * logs the body and binds it.
 */
package com.amazon.avod.json;

import com.amazon.avod.http.Parser;
import com.amazon.avod.util.DLog;
import com.amazon.bolthttp.Request;
import com.fasterxml.jackson.databind.ObjectReader;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import okhttp3.Headers;

/**
 * Extension of {@link Parser} for JSON format (static version).
 */
public class JacksonResponseParser<T> implements Parser<T> {
    private final Class<T> mTClass;
    private final ObjectReader mObjectReader;

    /**
     * @param tClass class of the object that is to be parsed
     */
    public JacksonResponseParser(@Nonnull final Class<T> tClass) {
        this.mTClass = Preconditions.checkNotNull(tClass);
        // Jackson's ObjectReader is immutable, so this one instance serves every later parse call.
        this.mObjectReader = JacksonCache.OBJECT_MAPPER.readerFor(mTClass);
    }

    @Override
    public T parse(@Nonnull final Request<T> request, @Nonnull final Headers headers,
            @Nonnull final byte[] data) throws Exception {
        DLog.devf("parsed response, uri: %s, body: %s ", request.getUrl().getPath(),
                new String(data, Charsets.UTF_8));
        // Malformed JSON makes readValue throw to the caller, while unknown fields are ignored
        // under OBJECT_MAPPER's settings.
        return mObjectReader.readValue(Preconditions.checkNotNull(data, "body"));
    }
}
