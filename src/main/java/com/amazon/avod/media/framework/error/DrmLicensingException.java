package com.amazon.avod.media.framework.error;

import com.amazon.avod.playback.drm.DrmScheme;
import com.google.common.base.Strings;

import java.net.URL;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for Drm licensing exceptions.
 */
public class DrmLicensingException extends MediaException {
    private static final long serialVersionUID = 5313725342780500186L;
    /**
     * Never null, because a null note is stored as the empty string. getNote can therefore be
     * concatenated without a null check.
     */
    @Nonnull private final String mNote;

    /**
     * Constructs a DrmLicensingException with an error code and with a formatted error message indicating the
     * associated DrmScheme.
     * @param errorCode The error code to set.
     * @param errorMessage The error message to set.
     * @param cause The cause for this exception.
     * @param note The note to set.
     * @param scheme The associated scheme for this exception.
     * @param url The URL if one is available.
     */
    public DrmLicensingException(
            @Nonnull final LicenseError errorCode,
            @Nonnull final String errorMessage,
            @Nullable final Throwable cause,
            @Nullable final String note,
            @Nullable final DrmScheme scheme,
            @Nullable final URL url) {
        // A scheme prefixes the message, so "timeout" becomes "DrmScheme: <scheme>, timeout". A
        // null message with a scheme becomes "DrmScheme: <scheme>, null".
        super(errorCode, scheme != null ? String.format(Locale.US, "DrmScheme: %s, %s", scheme, errorMessage)
                : errorMessage, cause, url);
        this.mNote = Strings.nullToEmpty(note);
    }

    /**
     * Constructs a DrmLicensingException with an error code.
     * @param errorCode The error code to set.
     * @param errorMessage The error message to set.
     * @param cause The cause for this exception.
     */
    public DrmLicensingException(@Nonnull final LicenseError errorCode, @Nonnull final String errorMessage,
            @Nullable final Throwable cause) {
        this(errorCode, errorMessage, cause, null, null, null);
    }

    /**
     * Constructs a DrmLicensingException with an error code and with a formatted error message indicating the
     * associated DrmScheme.
     * @param errorCode The error code to set.
     * @param errorMessage The error message to set.
     * @param cause The cause for this exception.
     * @param scheme The associated scheme for this exception.
     */
    public DrmLicensingException(
            @Nonnull final LicenseError errorCode,
            @Nonnull final String errorMessage,
            @Nullable final Throwable cause,
            @Nullable final DrmScheme scheme) {
        this(errorCode, errorMessage, cause, null, scheme, null);
    }


    /**
     * Constructs a DrmLicensingException with an error code and with a formatted error message indicating the
     * associated DrmScheme.
     * @param errorCode The error code to set.
     * @param errorMessage The error message to set.
     * @param cause The cause for this exception.
     * @param scheme The associated scheme for this exception.
     * @param url The URL if one is available.
     */
    public DrmLicensingException(
            @Nonnull final LicenseError errorCode,
            @Nonnull final String errorMessage,
            @Nullable final Throwable cause,
            @Nullable final DrmScheme scheme,
            @Nullable final URL url) {
        this(errorCode, errorMessage, cause, null, scheme, url);
    }

    /**Constructs a DrmLicensingException with a default UNKNOWN_PLAYREADY_ERROR error code.
     * @param message The message to associate with this exception.
     */
    public DrmLicensingException(@Nonnull final String message) {
        // Code defaults to UNKNOWN_PLAYREADY_ERROR, and no scheme prefix is added.
        this(LicenseError.UNKNOWN_PLAYREADY_ERROR, message, null, null, null, null);
    }

    /**
     * Constructs a DrmLicensingException with a default UNKNOWN_PLAYREADY_ERROR error code.
     * @param cause The cause for this exception.
     */
    public DrmLicensingException(@Nonnull final Throwable cause) {
        // No message is passed, so getMessage returns null for this instance.
        this(LicenseError.UNKNOWN_PLAYREADY_ERROR, null, cause, null, null, null);
    }

    /**
     * Constructs a DrmLicensingException with an error code.
     * @param errorCode The error code to set.
     */
    public DrmLicensingException(@Nonnull final LicenseError errorCode) {
        // Message and cause are both null, so toString reports the code with "Message: null".
        this(errorCode, null, null, null, null, null);
    }

    /**
     * Constructs a DrmLicensingException with an error code.
     * @param errorCode The error code to set.
     * @param cause The cause for this exception.
     */
    public DrmLicensingException(@Nonnull final LicenseError errorCode,
            @Nullable final Throwable cause) {
        this(errorCode, null, cause, null, null, null);
    }

    /**
     * Constructs a DrmLicensingException with an error code.
     * @param errorCode The error code to set.
     * @param errorMessage The error message to set.
     */
    public DrmLicensingException(@Nonnull final LicenseError errorCode,
            @Nonnull final String errorMessage) {
        this(errorCode, errorMessage, null, null, null, null);
    }

    /**
     * Constructs a DrmLicensingException with an error code.
     * @param errorCode The error code to set.
     * @param errorMessage The error message to set.
     * @param scheme The associated scheme for this exception.
     */
    public DrmLicensingException(@Nonnull final LicenseError errorCode,
            @Nonnull final String errorMessage,
            @Nullable final DrmScheme scheme) {
        this(errorCode, errorMessage, null, null, scheme, null);
    }


    /**
     * Constructs a DrmLicensingException with an error code and a note.
     * @param errorCode The error code to set.
     * @param cause The cause for this exception.
     * @param note The note to set.
     */
    public DrmLicensingException(@Nonnull final LicenseError errorCode,
            @Nonnull final Throwable cause,
            @Nullable final String note) {
        this(errorCode, null, cause, note, null, null);
    }


    /**
     * Constructs a DrmLicensingException with an error code and url.
     * @param errorCode The error code to set.
     * @param cause The cause for this exception.
     * @param url The url that generated this exception.
     */
    public DrmLicensingException(@Nonnull final LicenseError errorCode,
                                 @Nonnull final Throwable cause,
                                 @Nullable final URL url) {
        this(errorCode, null, cause, null, null, url);
    }


    /**
     * Constructs a DrmLicensingException with same code and message, but with a modified note
     * @param mediaException MediaException upon which this exception will be modeled.
     * @param note This message will be appended to the note of the passed in MediaException
     */
    public DrmLicensingException(@Nonnull final DrmLicensingException mediaException,
            @Nullable final String note) {
        // Keeps code, message, cause and note, but drops the URL. The scheme is passed as null
        // because the copied message already carries any scheme prefix; passing it again would
        // prefix twice. Notes are joined with no separator, so "a" plus "b" gives "ab".
        this(mediaException.getErrorCode(), mediaException.getMessage(), mediaException.getCause(),
                mediaException.getNote() + Strings.nullToEmpty(note), null, null);
    }

    /**
     * @return a message specific to the nature of this exception
     */
    @Nonnull
    public String getNote() {
        return mNote;
    }

    /**
     * Get the error code as originally specified for this exception.
     * @return The enum corresponding to this error.
     */
    @Override @Nonnull
    public LicenseError getErrorCode() {
        // This cast holds because every constructor passes a LicenseError as the code.
        return (LicenseError) super.getErrorCode();
    }

    @Override
    public int getIntegerErrorCode() {
        // Overrides the -1 default in MediaException with the code's own integer value.
        return getErrorCode().getIntegerErrorCode();
    }

    /**
     * Coerces this {@link DrmLicensingException} instance and message to a {@link LicenseQueryException}.
     * @return the converted {@link LicenseQueryException}.
     */
    @Nonnull
    public LicenseQueryException toLicenseQueryException(@Nullable final String message) {
        // A null argument falls back to this exception's message, which may itself be null.
        final String tmpMessage = (message == null) ? getMessage() : message;
        // The external code of the LicenseError is used, and this exception becomes the cause.
        return new LicenseQueryException(getErrorCode().getExternalCode(), tmpMessage, this);
    }
}
