package com.amazon.avod.json;

import com.amazon.avod.http.Parser;
import com.amazon.avod.util.json.JacksonJsonStreamParser;
import com.amazon.bolthttp.Request;

import javax.annotation.Nonnull;

/**
 * Extension of {@link Parser} for JSON format.
 * 
 * This class enables an easier data parsing via direct use of {@link JacksonJsonStreamParser}.
 * {@link JacksonJsonStreamParser} parses raw data retrieved from HTTP response.
 *
 * This API should not be used.
 */
@Deprecated
public class ServiceResponseParser<T> extends StreamableJsonParser<T> implements Parser<T> {

    /**
     * @param jacksonParser parses JSON response
     */
    public ServiceResponseParser(@Nonnull final JacksonJsonStreamParser<T> jacksonParser) {
        // Behaves exactly like StreamableJsonParser.
        super(jacksonParser);
    }

    @Nonnull
    protected String getSaveFilename(@Nonnull final Request<T> request) {
        // Returns the same fixed name for every request.
        return "not.used.json";
    }

}
