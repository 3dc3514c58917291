package com.amazon.avod.util;

import android.net.Uri;

import com.amazon.bolthttp.Request;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 *  Contains utility methods that operate on URLs.
 */
public class URLUtils {

    private URLUtils() {
    }

    /**
     * A utility method to convert a URL to an encoded URL string without losing the original protocol.
     * @param original the original URL
     * @return An encoded URL string
     * @throws MalformedURLException, URISyntaxException
     */
    @Nonnull
    public static String createEncodedURL(@Nonnull final String original) throws MalformedURLException, URISyntaxException {
        Preconditions.checkNotNull(original);
        // The input must be an absolute URL with a protocol the runtime knows, else
        // MalformedURLException.
        final URL url = new URL(original);
        /** Note that the encoded URL keeps the full authority, including any port or user info. */
        final URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef());
        return uri.toASCIIString();
    }

    private static final String REMOVE_URL_PROTOCOL_AND_WWW_PATTERN = "^(http(?>s?)://www\\.|http(?>s?)://|www\\.)";

    /**
     * Prettifies the input URL string by removing URL protocol prefix, domain www prefix.
     * if the prefix cannot be found in the string, it will remain unchanged.
     * 
     * Rules:
     * <ul>
     * <li>Remove protocol: replace leading `http://`, `https://` with blank
     * <li>Remove `www.`  prefix: replace leading `www.` prefix with blank
     * </ul>
     * Examples:
     * <ul>
     * <li>`http://www.example.com` => `example.com`
     * <li>`http://example.com` => `example.com`
     * <li>`https://www.example.com` => `example.com`
     * <li>`example.com` => `example.com`
     * <li>`www.example.com` => `example.com`
     * <li>`.example.com` => `.example.com`
     * <li>`www.example.com/http://google.com` => `example.com/http://google.com`
     * </ul>
     * 
     * NOTE: Resulting `example.com` can still end with `/`. Remove all trailing slashes before use.
     * 
     * @param originalStr the input string to be prettified
     * @return prettified string
     */
    public static String prettifyUrl(@Nonnull final String originalStr) {
        Preconditions.checkNotNull(originalStr, "urlString");
        return originalStr.replaceFirst(REMOVE_URL_PROTOCOL_AND_WWW_PATTERN, "");
    }

    /**
     * Retrieve the URL parameters of the given bolthttp {@link Request} as an {@link ImmutableMap}.
     */
    public static @Nonnull ImmutableMap<String, String> getRequestParameters(final Request<?> request) {
        final Uri parsedUri = Uri.parse(request.getUrl().toString());
        // Each name appears once and getQueryParameter returns the first decoded value, so a
        // repeated parameter keeps only its first value and the builder never sees a duplicate
        // key. A non-hierarchical URL throws UnsupportedOperationException here.
        final Set<String> parameterNames = parsedUri.getQueryParameterNames();

        final ImmutableMap.Builder<String, String>  documentParameters = ImmutableMap.builder();
        for (String parameterName : parameterNames) {
            final String value = parsedUri.getQueryParameter(parameterName);
            documentParameters.put(parameterName, value);
        }

        return documentParameters.build();
    }

    /**
     * Resolves possibly-relative URLs. If spec is absolute, returns
     * {@code new URL(spec)}. If spec is relative, returns {@code new URL(base, spec)},
     * or null if base is null. Returns null if spec is null.
     *
     * @throws MalformedURLException
     */
    @Nullable
    public static URL resolve(@Nullable final URL base, @Nullable final String spec) throws MalformedURLException {
        if (spec == null) {
            return null;
        }
        // Absolute URL spec, return regardless of base.
        if (spec.contains("://")) {
            // The test is a substring match on "://" anywhere in spec.
            return new URL(spec);
        }
        // Relative URL spec, base is required.
        if (base == null) {
            return null;
        }
        return new URL(base, spec);
    }

    /**
     * Creates a URL from the specified String, where the input previously must be known to be valid.
     * @throws IllegalArgumentException in the case the string could not be converted into a URL
     */
    @Nonnull
    public static URL createUrlOrThrow(@Nonnull final String urlString) {
        try {
            return new URL(urlString);
        } catch (MalformedURLException ex) {
            // Turns the checked exception into an unchecked one, keeping the original as cause.
            throw new IllegalArgumentException(ex);
        }
    }

    @Nullable
    public static URL nullWhenMalformed(@Nullable final String urlString) {
        if (urlString == null) {
            return null;
        }
        try {
            return new URL(urlString);
        } catch (final MalformedURLException | IllegalArgumentException e) {
            return null;
        }
    }

}
