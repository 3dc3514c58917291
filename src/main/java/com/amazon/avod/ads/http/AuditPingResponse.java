package com.amazon.avod.ads.http;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * AuditPingResponse will be returned when the client receives a response from an audit ping.
 */
public class AuditPingResponse {
    /**
     * A -1 status code indicates a legacy client is being used.
     */
    public static final int LEGACY_CLIENT_STATUS_CODE = -1;

    /**
     * The message set for legacy clients, which do not receive a status code.
     */
    public static final String LEGACY_CLIENT_SUCCESS_MESSAGE = "Success (legacy client)";

    /**
     * Holds LEGACY_CLIENT_STATUS_CODE (-1) when the client cannot read the status; otherwise it is
     * the server's code.
     */
    private final int mStatusCode;
    private final String mResponseMessage;
    private final String mBodyContent;
    /**
     * BoltHttpAdClient fills this from the Location header only for 3xx responses.
     * DefaultAdHttpClient always passes null.
     */
    private final String mRedirectUrl;

    /**
     * Constructs a response from an audit ping.
     *
     * @param statusCode The status code returned by the server.
     * @param message The response message from the server.
     * @param bodyContent The body of the response.
     * @param redirectUrl The redirect url (if present), otherwise null.
     */
    public AuditPingResponse(final int statusCode,
                             @Nullable final String message,
                             @Nullable final String bodyContent,
                             @Nullable final String redirectUrl) {
        mStatusCode = statusCode;
        mResponseMessage = message;
        mBodyContent = bodyContent;
        mRedirectUrl = redirectUrl;
    }

    /**
     * @return The status code supplied by the response. -1 is returned for legacy devices.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * @return The response message of the network request. For a legacy device, this will be
     * {@link AuditPingResponse#LEGACY_CLIENT_SUCCESS_MESSAGE}.
     */
    @Nullable
    public String getResponseMessage() {
        return mResponseMessage;
    }

    /**
     * @return The body content of the network response, or null if there is none.
     */
    @Nullable
    public String getBodyContent() {
        return mBodyContent;
    }

    /**
     * @return The redirect URL if present.
     */
    @Nullable
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    /**
     * Includes the full body content, so the output grows with the response size.
     */
    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("statusCode", mStatusCode)
                .add("responseMessage", mResponseMessage)
                .add("bodyContent", mBodyContent)
                .add("redirectUrl", mRedirectUrl)
                .toString();
    }
}
