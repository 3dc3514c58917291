package com.amazon.avod.http.internal;

import com.amazon.avod.http.MetricEventListener;
import com.amazon.bolthttp.Request;
import com.google.common.base.Joiner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A service name provider based on the URL of the request.
 */
public class UrlServiceNameProvider implements MetricEventListener.ServiceNameProvider {

    /**
     * "…/getDataByTransform/v1/x/home?y=1" gives "x/home", everything after the version segment up
     * to the query.
     */
    private final Pattern mRemoteTransformApiNamePattern =
            Pattern.compile("(getDataByTransform/v1/|getDataByJvmTransform/v1/)([^?]+)");
    private final Pattern mApiNamePattern = Pattern.compile("//(.*/)?([^/]+/[^/]+)/?\\?");

    @Override
    public @Nullable String getApiShortName(@Nonnull final Request<?> request) {
        final String urlString = request.getUrl().toString();

        // Remote transform requests are named by the transform path after the version segment
        final Matcher remoteTransformMatcher = mRemoteTransformApiNamePattern.matcher(urlString);
        if (remoteTransformMatcher.find()) {
            return remoteTransformMatcher.group(2);
        }

        // Otherwise use the last two path segments before the query, prefixed by the method unless it is GET
        final Matcher apiNameMatcher = mApiNamePattern.matcher(urlString);
        if (apiNameMatcher.find()) {
            if (request.getMethod() == Request.HttpMethod.GET) {
                return apiNameMatcher.group(2);
            } else {
                // A POST to the URL above gives "POST-cards/v2".
                return Joiner.on('-').join(request.getMethod().name(), apiNameMatcher.group(2));
            }
        }

        // Returned when neither pattern matches, such as a URL without "?".
        return null;
    }
}
