/*
 * Maps license and DRM failures to internal integer codes, descriptions and public MediaErrorCode
 * values, and turns codes or text from DRM engines and the licence service back into constants.
 * Integer lookups go through ERROR_CODES. Text lookups first try a constant name with fromName,
 * which returns null on a miss, then fall back either to numeric parsing in errorCodeFromString or
 * to the AIV_LICENSE_SERVICE_CALL_ prefix. Every public lookup ends in UNKNOWN_PLAYREADY_ERROR
 * instead of null, so callers never receive null.
 */
package com.amazon.avod.media.framework.error;

import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Errors of the licence acquisition and of the DRM engines, each with the public error code it
 * is reported as. Codes, as reported by a DRM engine or a licence service, map to a constant
 * through {@link #fromErrorCode(int)}, {@link #fromErrorString(String)} and
 * {@link #fromErrorCodeString(String)}; anything unknown maps to {@link #UNKNOWN_PLAYREADY_ERROR}.
 */
public enum LicenseError implements MediaInternalErrorCode, ErrorEnumUtils.ErrorEnum {
    /**
     * Codes run consecutively from 0 to 57 and each is one key of ERROR_CODES, so a new constant
     * should take 58 and no code may be reused.
     */
    NO_ERROR(0, "No error", DrmErrorCode.LICENSE_ERROR),
    /**
     * This is the fallback of every lookup below, so a result with code 1 cannot distinguish an
     * unknown input from a genuine unknown-PlayReady report.
     */
    UNKNOWN_PLAYREADY_ERROR(1, "Unknown PlayReady error", DrmErrorCode.UNKNOWN_PLAYREADY_ERROR),
    GENERATE_CHALLENGE_FAILURE(2, "Failed to generate the license challenge", DrmErrorCode.LICENSE_GENERATE_CHALLENGE_FAILURE),
    PROCESS_RESPONSE_FAILURE(3, "Failed to process the license response", DrmErrorCode.LICENSE_PROCESS_RESPONSE_FAILURE),
    PLAYREADY_PROCESS_RESPONSE_TIMEOUT(4, "Timed out processing the license response", DrmErrorCode.LICENSE_PROCESS_RESPONSE_TIMEOUT),
    QUERY_RIGHTS_FAILURE(5, "Failed to query the license rights", DrmErrorCode.LICENSE_QUERY_RIGHTS_FAILURE),
    LICENSE_DELETE_FAILURE(6, "Failed to delete the license", DrmErrorCode.LICENSE_DELETE_FAILURE),
    OPEN_DRM_CRYPTO_FAILURE(7, "Failed to open the DRM crypto session", DrmErrorCode.LICENSE_OPEN_DRM_CRYPTO_FAILURE),
    CLOSE_SESSION_FAILURE(8, "Failed to close the DRM session", DrmErrorCode.LICENSE_CLOSE_SESSION_FAILURE),
    FIELD_PROVISIONING_FAILURE(9, "DRM field provisioning failed", DrmErrorCode.DRM_FIELD_PROVISIONING_FAILURE),
    SESSION_LIMIT_EXCEEDED(10, "Too many DRM sessions are open", DrmErrorCode.LICENSE_SESSION_LIMIT_EXCEEDED),
    INVALID_KEY_COUNT(11, "The license has an unexpected number of keys", DrmErrorCode.LICENSE_INVALID_KEY_COUNT),
    INVALID_LICENSE_TYPE(12, "The license type is invalid", DrmErrorCode.LICENSE_INVALID_TYPE),
    INVALID_RIGHTS_MAP(13, "The license rights map is malformed", DrmErrorCode.LICENSE_MALFORMED_RIGHTS_MAP),
    LICENSE_PARSING_FAILED(14, "The license could not be parsed", DrmErrorCode.LICENSE_PARSING_FAILURE),
    NO_LICENSE_AVAILABLE(15, "No license is available", DrmErrorCode.NO_LICENSE_AVAILABLE),
    RIGHTS_PLAYBACK_NOT_ALLOWED(16, "The license rights do not allow playback", DrmErrorCode.LICENSE_PLAYBACK_NOT_ALLOWED),
    LICENSE_RIGHTS_EXPIRED(17, "The license has expired", DrmErrorCode.LICENSE_EXPIRED),
    LICENSE_RIGHTS_PLAYBACK_CLOCK_EXPIRED(18, "The license playback clock has expired", DrmErrorCode.LICENSE_EXPIRED_PLAYBACK_CLOCK),
    LICENSE_RIGHTS_LICENSE_CLOCK_EXPIRED(19, "The license clock has expired", DrmErrorCode.LICENSE_EXPIRED_LICENSE_CLOCK),
    SOFTWARE_PLAYREADY_INITIALIZATION(20, "Software PlayReady failed to initialize", DrmErrorCode.SOFTWARE_PLAYREADY_INIT_FAILURE),
    SOFTWARE_PLAYREADY_NATIVE_BUFFER_ALLOCATION_FAILURE(21, "Software PlayReady failed to allocate a native buffer", DrmErrorCode.SOFTWARE_PLAYREADY_NATIVE_BUFFER_ALLOCATION_FAILURE),
    SOFTWARE_PLAYREADY_NATIVE_BUFFER_OVERFLOW(22, "Software PlayReady native buffer overflow", DrmErrorCode.SOFTWARE_PLAYREADY_NATIVE_BUFFER_OVERFLOW),
    DRM_E_LICENSENOTFOUND(23, "PlayReady: license not found", DrmErrorCode.PLAYREADY_LICENSENOTFOUND),
    /**
     * Five store and certificate errors share DRM_SYSTEM_NEEDS_RESET, so external reporting groups
     * them while internal codes 24 to 28 still tell them apart.
     */
    DRM_E_INVALIDLICENSESTORE(24, "PlayReady: invalid license store", DrmErrorCode.DRM_SYSTEM_NEEDS_RESET),
    DRM_E_DSTCORRUPTED(25, "PlayReady: data store corrupted", DrmErrorCode.DRM_SYSTEM_NEEDS_RESET),
    DRM_E_DSTBLOCKMISMATCH(26, "PlayReady: data store block mismatch", DrmErrorCode.DRM_SYSTEM_NEEDS_RESET),
    DRM_E_SECURESTORE_CORRUPT(27, "PlayReady: secure store corrupt", DrmErrorCode.DRM_SYSTEM_NEEDS_RESET),
    DRM_E_DEVCERTREADERROR(28, "PlayReady: device certificate read error", DrmErrorCode.DRM_SYSTEM_NEEDS_RESET),
    DRM_E_DISKSPACE_ERROR(29, "PlayReady: not enough disk space", DrmErrorCode.LICENSE_ERROR),
    AIV_DRM_FRAMEWORK_BUSY(30, "The DRM framework is busy", DrmErrorCode.DRM_FRAMEWORK_BUSY),
    AIV_PLAYREADY_DRM_AUTO_RESET(31, "The DRM system was reset", DrmErrorCode.DRM_AUTO_RESET),
    AIV_DRM_SCHEME_NOT_SUPPORTED(32, "The DRM scheme is not supported", DrmErrorCode.DRM_SCHEME_NOT_SUPPORTED),
    /**
     * The external code may come from ServiceErrorCode or StandardErrorCode as well as
     * DrmErrorCode; the field is typed as the common MediaErrorCode to allow all three.
     */
    AIV_MISSING_PLAYBACK_ENVELOPE(33, "No playback envelope was given for the license request", ServiceErrorCode.MISSING_PLAYBACK_ENVELOPE),
    AIV_PLAYREADY_SERVICE_REQUEST_ERROR(34, "The license service request failed", DrmErrorCode.LICENSE_SERVICE_CALL_ERROR),
    AIV_PLAYREADY_SERVICE_REQUEST_DENIED(35, "The license service denied the request", DrmErrorCode.LICENSE_SERVICE_CALL_DENIED),
    AIV_PLAYREADY_SERVICE_REQUEST_DEGRADED(36, "The license service degraded the request", DrmErrorCode.LICENSE_SERVICE_CALL_DEGRADED),
    AIV_PLAYREADY_SERVICE_CALL_KEYID_MISMATCH(37, "The license key ids do not match the request", DrmErrorCode.LICENSE_MISMATCH_IN_SERVER_RESPONSE),
    AIV_LICENSE_SERVICE_CALL_FAILURE(38, "The license service call failed", DrmErrorCode.LICENSE_SERVICE_CALL_FAILURE),
    AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE(39, "The license service response is malformed", DrmErrorCode.LICENSE_SERVICE_CALL_MALFORMED_RESPONSE),
    AIV_LICENSE_SERVICE_CALL_NETWORK_ERROR(40, "The license service could not be reached", StandardErrorCode.NETWORK_ERROR),
    /**
     * Codes 41 and 42 share TEMPORARILY_UNAVAILABLE externally, so a load-shed request reports the
     * same as an unavailable service.
     */
    AIV_LICENSE_SERVICE_CALL_TEMPORARILY_UNAVAILABLE(41, "The license service is temporarily unavailable", ServiceErrorCode.TEMPORARILY_UNAVAILABLE),
    AIV_LICENSE_SERVICE_CALL_LOAD_SHED(42, "The license service shed the request", ServiceErrorCode.TEMPORARILY_UNAVAILABLE),
    AIV_LICENSE_SERVICE_CALL_STREAMING_NOT_OWNED(43, "The title is not owned for streaming", DrmErrorCode.LICENSE_SERVICE_CALL_STREAMING_NOT_OWNED),
    AIV_LICENSE_SERVICE_CALL_DOWNLOAD_NOT_OWNED(44, "The title is not owned for download", ServiceErrorCode.DOWNLOAD_NOT_OWNED),
    AIV_LICENSE_SERVICE_CALL_NO_AVAILABLE_ONLINE_STREAMS(45, "No online streams are available", ServiceErrorCode.NO_AVAILABLE_ONLINE_STREAMS),
    AIV_LICENSE_SERVICE_CALL_NO_AVAILABLE_DOWNLOAD_RIGHTS(46, "No download rights are available", ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS),
    AIV_LICENSE_SERVICE_CALL_DEVICE_LIMIT_REACHED(47, "The device limit has been reached", ServiceErrorCode.DEVICE_LIMIT_REACHED),
    AIV_LICENSE_SERVICE_CALL_INVALID_GEO_IP(48, "Playback is not available in this location", ServiceErrorCode.INVALID_GEO_IP),
    AIV_LICENSE_SERVICE_CALL_GAME_BLACKOUT(49, "The event is blacked out", ServiceErrorCode.GAME_BLACKOUT),
    AIV_LICENSE_SERVICE_CALL_LOWER_TIER_CONCURRENCY_LIMIT(50, "The concurrent stream limit of the plan has been reached", ServiceErrorCode.LOWER_TIER_CONCURRENCY_LIMIT),
    AIV_LICENSE_SERVICE_CALL_LOWER_TIER_PRIME_DEVICE_NOT_AUTHORIZED(51, "The device is not authorized for the plan", ServiceErrorCode.LOWER_TIER_PRIME_DEVICE_NOT_AUTHORIZED),
    AIV_LICENSE_SERVICE_CALL_PRIVACY_CONSENT_EXPIRED(52, "The privacy consent has expired", ServiceErrorCode.PRIVACY_CONSENT_EXPIRED),
    AIV_LICENSE_HTTP_PROXY_ERROR(53, "An HTTP proxy blocked the license request", ServiceErrorCode.HTTP_PROXY_ERROR),
    /**
     * The DRM_LICENSE_SERVICE_ constants reuse the external codes of the AIV_ service errors
     * above: 54 reports like 34, 55 and 56 like 36, and 57 like 37.
     */
    DRM_LICENSE_SERVICE_FAULT(54, "The license service reported a fault", DrmErrorCode.LICENSE_SERVICE_CALL_ERROR),
    DRM_LICENSE_SERVICE_DOWNGRADE_SD(55, "The license service downgraded the stream to SD", DrmErrorCode.LICENSE_SERVICE_CALL_DEGRADED),
    DRM_LICENSE_SERVICE_DOWNGRADE_HD(56, "The license service downgraded the stream to HD", DrmErrorCode.LICENSE_SERVICE_CALL_DEGRADED),
    DRM_LICENSE_SERVICE_HANDOFF_PROMISE_MISMATCH(57, "The license does not match the handoff promise", DrmErrorCode.LICENSE_MISMATCH_IN_SERVER_RESPONSE);

    /**
     * This map is declared after the constants, and enum static fields initialize after them, so
     * values() is complete when ErrorEnumUtils.createErrorMap builds this lookup once at class
     * load.
     */
    private static final Map<Integer, LicenseError> ERROR_CODES = ErrorEnumUtils.createErrorMap(values());

    private final int mErrorCode;
    private final String mDescription;
    private final MediaErrorCode mExternalCode;

    /**
     * Runs while the enum class initializes, so a null description or external code throws there
     * and makes the whole enum unusable rather than just one constant.
     */
    LicenseError(final int errorCode, @Nonnull final String description, @Nonnull final MediaErrorCode externalCode) {
        mErrorCode = errorCode;
        mDescription = Preconditions.checkNotNull(description, "description");
        mExternalCode = Preconditions.checkNotNull(externalCode, "externalCode");
    }

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns the same value as getErrorCode.
     */
    public int getIntegerErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Nonnull
    @Override
    public MediaErrorCode getExternalCode() {
        return mExternalCode;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        // Reports the constant name, so renaming a constant changes the reported strings and the
        // names that fromErrorString and fromErrorCodeString accept.
        return name();
    }

    /**
     * @return the error with the given code, or {@link #UNKNOWN_PLAYREADY_ERROR}
     */
    @Nonnull
    public static LicenseError fromErrorCode(final int errorCode) {
        // Unknown codes fall back instead of returning null: 49 gives
        // AIV_LICENSE_SERVICE_CALL_GAME_BLACKOUT, while 99 or -1 give UNKNOWN_PLAYREADY_ERROR.
        final LicenseError error = ErrorEnumUtils.fromErrorCode(errorCode, ERROR_CODES);
        return error != null ? error : UNKNOWN_PLAYREADY_ERROR;
    }

    /**
     * Parses a numeric status as written by a DRM engine: decimal, or hexadecimal with a "0x"
     * prefix; 32-bit values above Integer.MAX_VALUE wrap to negative (failure) statuses.
     *
     * @return the status, or the code of {@link #UNKNOWN_PLAYREADY_ERROR} when it is not a number
     */
    public static int errorCodeFromString(@Nullable final String errorCodeString) {
        // Null maps to code 1, the same value returned for unparsable text.
        if (errorCodeString == null) {
            return UNKNOWN_PLAYREADY_ERROR.getErrorCode();
        }
        // Surrounding whitespace is dropped before the prefix check, so " 0x1F " parses as 31.
        final String trimmed = errorCodeString.trim();
        try {
            if (trimmed.startsWith("0x") || trimmed.startsWith("0X")) {
                // Parsing as long accepts every 32-bit hex value, and the cast keeps only the low
                // 32 bits: "0xFFFFFFFF" is 4294967295, which casts to -1, and "0x100000001"
                // becomes 1. Text beyond the long range, or a bare "0x", throws
                // NumberFormatException.
                return (int) Long.parseLong(trimmed.substring(2), 16);
            }
            // Decimal text goes the same way: "4294967295" becomes -1, and Long.parseLong also
            // accepts a leading sign, such as "-5" or "+5".
            return (int) Long.parseLong(trimmed);
        } catch (final NumberFormatException e) {
            // Non-numbers such as "abc" or "0x1G" return 1, the code of UNKNOWN_PLAYREADY_ERROR,
            // which fromErrorCode maps straight back to that constant.
            return UNKNOWN_PLAYREADY_ERROR.getErrorCode();
        }
    }

    /**
     * Maps an error reported as text by a DRM engine: either the error's name or its numeric code.
     */
    @Nonnull
    public static LicenseError fromErrorString(@Nullable final String errorString) {
        if (errorString == null) {
            return UNKNOWN_PLAYREADY_ERROR;
        }
        // Names are tried before numbers; because fromName trims and upper-cases, " no_error "
        // yields NO_ERROR.
        final LicenseError byName = fromName(errorString);
        if (byName != null) {
            return byName;
        }
        // Anything that is not a name is parsed as a number: "0x31" is 49 and yields
        // AIV_LICENSE_SERVICE_CALL_GAME_BLACKOUT, while text that is neither a name nor a number
        // yields UNKNOWN_PLAYREADY_ERROR. A bare service code like "GAME_BLACKOUT" gets no prefix
        // here, so it also yields UNKNOWN_PLAYREADY_ERROR.
        return fromErrorCode(errorCodeFromString(errorString));
    }

    /**
     * Maps the error code string of a licence service response, such as
     * "AIV_LICENSE_SERVICE_CALL_GAME_BLACKOUT" or "GAME_BLACKOUT".
     */
    @Nonnull
    public static LicenseError fromErrorCodeString(@Nullable final String errorCodeString) {
        if (errorCodeString == null) {
            return UNKNOWN_PLAYREADY_ERROR;
        }
        final LicenseError byName = fromName(errorCodeString);
        if (byName != null) {
            return byName;
        }
        // The prefix lets bare service codes match: "GAME_BLACKOUT" misses as a name and then
        // matches AIV_LICENSE_SERVICE_CALL_GAME_BLACKOUT. Numbers are not parsed here, so "49"
        // gives UNKNOWN_PLAYREADY_ERROR.
        final LicenseError serviceError = fromName("AIV_LICENSE_SERVICE_CALL_" + errorCodeString);
        return serviceError != null ? serviceError : UNKNOWN_PLAYREADY_ERROR;
    }

    @Nullable
    private static LicenseError fromName(@Nonnull final String name) {
        final String normalized = name.trim().toUpperCase(Locale.US);
        // This is a linear scan over all 58 constants, returning null when none matches so callers
        // can try their next fallback.
        for (final LicenseError error : values()) {
            if (error.name().equals(normalized)) {
                return error;
            }
        }
        return null;
    }
}
