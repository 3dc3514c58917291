/*
 * Turns the request and response lines handed over by the Bolt HttpLogger base into debug log
 * output, tagging each with the API short name from the injected provider. Each line is cut into
 * chunks of at most 2048 characters before logging, and request lines also pass through
 * transformRequestLine.
 */
package com.amazon.avod.http.internal;

import com.amazon.avod.http.MetricEventListener;
import com.amazon.avod.util.DLog;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.internal.HttpLogger;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Logs HTTP request/response lines to the console, splitting long lines into fragments so each
 * logged line stays within the maximum log length.
 * <p>
 * Lines are prefixed with the API short name of the request.
 */
public class AndroidHttpLogger extends HttpLogger {
    /**
     * Maximum length of a single logged line; longer lines are split.
     */
    private static final int MAX_LOG_LENGTH = 2048;

    protected final MetricEventListener.ServiceNameProvider mServiceNameProvider;

    public AndroidHttpLogger(@Nonnull final MetricEventListener.ServiceNameProvider serviceNameProvider) {
        mServiceNameProvider = Preconditions.checkNotNull(serviceNameProvider, "serviceNameProvider");
    }

    @Override
    protected void logLines(@Nonnull final Request request,
                            @Nonnull final List<String> requestLines,
                            @Nonnull final List<String> responseLines) {
        // A null name is wrapped rather than passed on, so the log shows the Optional's own text
        // form.
        final Optional<String> apiName = Optional.fromNullable(mServiceNameProvider.getApiShortName(request));

        for (final String requestLine : requestLines) {
            // An empty line yields no fragments, so nothing is logged for it.
            for (final String line : splitLineToFit(requestLine)) {
                DLog.logf("HttpLogger.Request(%s): %s", apiName, transformRequestLine(line));
            }
        }
        for (final String responseLine : responseLines) {
            for (final String line : splitLineToFit(responseLine)) {
                DLog.logf("HttpLogger.Response(%s): %s", apiName, line);
            }
        }
    }

    @Nonnull
    private List<String> splitLineToFit(@Nonnull final String line) {
        // For example, a 5000-character line expects 5000/2048+1 = 3 fragments: 0–2048, 2048–4096
        // and 4096–5000.
        final List<String> fragments =
                Lists.newArrayListWithExpectedSize(line.length() / MAX_LOG_LENGTH + 1);
        int offset = 0;
        while (offset < line.length()) {
            // Math.min cuts the last fragment short at the end of the line.
            final int len = Math.min(line.length(), offset + MAX_LOG_LENGTH);
            fragments.add(line.substring(offset, len));
            offset = len;
        }
        return fragments;
    }

    @Nonnull
    protected String transformRequestLine(@Nonnull final String line) {
        // The prefix check is case-sensitive, and any line starting with "Authorization" is
        // replaced whole, with nothing of it kept.
        if (!line.startsWith("Authorization")) {
            return line;
        }
        return String.format(Locale.US, "%s: <REMOVED>", "Authorization");
    }
}
