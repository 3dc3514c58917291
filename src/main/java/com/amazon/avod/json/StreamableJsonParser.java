package com.amazon.avod.json;

import com.amazon.avod.http.Parser;
import com.amazon.avod.util.json.JacksonJsonStreamParser;
import com.amazon.bolthttp.Request;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import java.io.File;

import javax.annotation.Nonnull;

import okhttp3.Headers;

/**
 * Parses JSON response.
 * 
 * This class enables an easier data parsing via direct use of {@link JacksonJsonStreamParser}. {@link JacksonJsonStreamParser}
 * parses raw data retrieved from HTTP response or from a file.
 */
public class StreamableJsonParser<T> implements Parser<T> {

    /**
     * Obtains Jackson JSON factory singleton
     */
    protected final JsonFactory mJsonFactory = JacksonJsonFactoryCache.JSON_FACTORY;

    /**
     * Parses JSON response
     */
    private final JacksonJsonStreamParser<T> mParser;

    /**
     * @param jacksonParser parses JSON response
     */
    public StreamableJsonParser(@Nonnull final JacksonJsonStreamParser<T> jacksonParser) {
        // No null check here, so a null delegate fails only on the first parse.
        this.mParser = jacksonParser;
    }

    /**
     * Parses JSON response
     * 
     * @param file points to the JSON file to parse
     * @return parsed response
     */
    public final T parse(@Nonnull final File file) throws Exception {
        return parse(this.mJsonFactory.createParser(file));
    }

    /**
     * Parses JSON response
     * 
     * @param data actual JSON response from the server
     * @return parsed response
     */
    public final T parse(@Nonnull final byte[] data) throws Exception {
        return parse(this.mJsonFactory.createParser(data));
    }

    private T parse(@Nonnull final JsonParser jsonParser) throws Exception {
        try {
            // Advances to the first token so the delegate starts on it, usually START_OBJECT. For
            // empty input that token is null.
            jsonParser.nextToken();
            return this.mParser.parse(jsonParser);
        } finally {
            // Always closes the parser, even when parsing throws, which releases the file handle
            // for the File overload.
            jsonParser.close();
        }
    }

    /**
     * The request and headers are ignored; only the body is parsed.
     */
    @Override
    public T parse(@Nonnull final Request<T> request, @Nonnull final Headers headers, @Nonnull final byte[] data) throws Exception {
        return parse(data);
    }
}
