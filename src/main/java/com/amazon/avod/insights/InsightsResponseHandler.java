/*
 * Turns an Insights HTTP response into either a null success result or a thrown InsightsException
 * chosen by status code.
 */
package com.amazon.avod.insights;

import com.amazon.bolthttp.HttpResponse;

import java.net.HttpURLConnection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of {@link HttpResponse.Handler} for handling responses to {@link InsightsBatchedEventRequest} requests.
 */
public class InsightsResponseHandler implements HttpResponse.Handler<Void> {
    @Nullable
    @Override
    public Void process(@Nonnull final HttpResponse response) throws InsightsFailureType.InsightsException {
        final int responseCode = response.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            return null;
        }

        // For a 413 this throws UploadPayloadTooLargeException; the 200 case returned above, so
        // the success check in fromResponseCode never fails here.
        throw InsightsFailureType.fromResponseCode(responseCode).newException(response.getResponseMessage(), responseCode);
    }
}
