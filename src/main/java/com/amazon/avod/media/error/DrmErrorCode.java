package com.amazon.avod.media.error;

import javax.annotation.Nonnull;

/**
 * DRM licensing error codes. Each constant carries a reporting number and a recoverable flag.
 * Numbers are not unique: many use 0, the premium expiry codes share 0xFFD and the rental expiry
 * codes share 0xFFB. Only the name identifies a constant.
 */
public enum DrmErrorCode implements MediaErrorCode {
    /**
     * <b>Deprecated value, use a more specific error code instead.</b><br>
     * Generic error for  all playback related licensing errors.
     */
    @Deprecated
    LICENSE_ERROR(0, true),

    /**
     * Error when offline license has expired (hit X daysSinceLastLevelOneEval).
     */
    LICENSE_EXPIRED(0xFFD, true),

    /**
     * Any old/unknown premium license is expired by playback clock
     */
    LICENSE_EXPIRED_PLAYBACK_CLOCK(0xFFD, true),

    /**
     * Any old/unknown premium license is expired by license clock
     */
    LICENSE_EXPIRED_LICENSE_CLOCK(0xFFD, true),

    /**
     * Any old/unknown rental license is expired by playback clock
     */
    LICENSE_EXPIRED_RENTAL(0xFFB, false),

    /**
     * Error when offline rental license has expired by playback clock.
     */
    LICENSE_EXPIRED_RENTAL_PLAYBACK_CLOCK(0xFFB, false),

    /**
     * Error when offline rental license has expired by license clock.
     */
    LICENSE_EXPIRED_RENTAL_LICENSE_CLOCK(0xFFB, false),

    /**
     * Error when there is a mismatch between what we've asked for and what the server has provided.
     */
    LICENSE_MISMATCH_IN_SERVER_RESPONSE(0, true),

    /**
     * Error when local system's clock used to calculate daysSinceLastLevelOneEval is manipulated.
     */
    SYSTEM_CLOCK_ERROR(0, false),

    /**
     * Error when both DRM factories fail to initialize
     */
    DRM_SYSTEM_NEEDS_RESET(0, false),

    /**
     * Error when PlayReadyDrmmMediaDrm is not initialized
     */
    PLAYREADY_DRMNOTINIT(0, true),

    /**
     * Error when PlayReadyDrmmMediaDrm can not complete a protected message with the provided HDCP level
     */
    PLAYREADY_HDCPFAIL(0, true),

    /**
     * Error when PlayReadyDrmmMediaDrm can't find a license for the given key_id
     */
    PLAYREADY_LICENSENOTFOUND(0, true),

    /**
     * Error when PlayReadyDrmmMediaDrm cannot find to establish a secure channel because the cihper has not been initialized
     */
    PLAYREADY_CIPHERNOTINITIALIZED(0, true),

    /**
     * Error when cached offline license is missing.
     * 1. Someone may have cleaned the cache.
     * 2. License was never downloaded properly as we have crash loggers which we sometime upload to backend after absurd number of session id retries.
     */
    OFFLINE_LICENSE_MISSING(0, true),

    /**
     * Error when offline delete functionality fails because there was no license found but the {@link DrmSession} believes there should've been one.
     */
    ONLINE_LICENSE_MISSING(0, true),

    /**
     * Error from PR when an argument passed down from algorithm is invalid or null.
     */
    PLAYREADY_INVALIDARG(0, true),

    /**
     * Error when an attempt to create a DRM session fails due to selecting an unsupported DRM scheme.
     */
    DRM_SCHEME_NOT_SUPPORTED(0, false),

    /**
     * Error from PR when an offline key id is missing on {@link DrmSession} during an operation like query, delete, etc that requires it.
     */
    MISSING_OFFLINE_KEY_ID(0, true),


    // **** Software PlayReady DRM related errors ****

    /**
     * A software PlayReady DRM related error.
     * Error initializing software playready
     */
    SOFTWARE_PLAYREADY_INIT_FAILURE(0x1324, true),

    /**
     * A software PlayReady DRM related error.
     * Error creating software playready drm session.
     */
    SOFTWARE_PLAYREADY_SESSION_CREATE_FAILURE(0x1325, true),

    /**
     * A software PlayReady DRM related error.
     * Error when critical software playready library calls time out.
     */
    SOFTWARE_PLAYREADY_NATIVE_LIB_TIMEOUT(0x1326, true),

    /**
     * A software PlayReady DRM related error.
     * Error when we run out of the reserved memory for native buffer/objects.
     */
    SOFTWARE_PLAYREADY_NATIVE_BUFFER_ALLOCATION_FAILURE(0x1327, true),

    /**
     * A software PlayReady DRM related error.
     * Error when we copy content into a buffer which is of the smaller size.
     */
    SOFTWARE_PLAYREADY_NATIVE_BUFFER_OVERFLOW(0x1328, true),

    /**
     * A software PlayReady DRM related error.
     * Unknown software playready error.
     */
    UNKNOWN_PLAYREADY_ERROR(0x1329, true),

    /**
     * A software PlayReady DRM related error.
     * Error creating license challenge with software playready.
     */
    LICENSE_GENERATE_CHALLENGE_FAILURE(0x132A, true),

    /**
     * A software PlayReady DRM related error.
     * Failed to process software playready server response.
     */
    LICENSE_PROCESS_RESPONSE_FAILURE(0x132B, true),

    /**
     * A software PlayReady DRM related error.
     * Timed out waiting for software playready server response to be processed.
     */
    LICENSE_PROCESS_RESPONSE_TIMEOUT(0x132C, true),

    /**
     * A software PlayReady DRM related error.
     * Failed to query rights with software playready.
     */
    LICENSE_QUERY_RIGHTS_FAILURE(0x132D, true),

    /**
     * A software PlayReady DRM related error.
     * Failed to delete license with PlayReady SDK
     */
    LICENSE_DELETE_FAILURE(0x132E, true),

    /**
     * A software PlayReady DRM related error.
     * Failed to open an OpenSSL DRM cryptographic handle with software playready.
     */
    LICENSE_OPEN_DRM_CRYPTO_FAILURE(0x132F, true),

    /**
     * A software PlayReady DRM related error.
     * Failed to close a playready session
     */
    LICENSE_CLOSE_SESSION_FAILURE(0x1343, true),

    /**
     * A software PlayReady DRM related error.
     * Field provisioning failure on device for software playready.
     */
    DRM_FIELD_PROVISIONING_FAILURE(0x1330, true),

    /**
     * A software PlayReady DRM related error.
     * License session limit exceeded on the device.
     */
    LICENSE_SESSION_LIMIT_EXCEEDED(0x1344, true),

    /**
     * A software PlayReady DRM related error.
     * Query rights returned null.
     */
    LICENSE_GET_RIGHTS_NULL(0x1331, true),

    /**
     * A software PlayReady DRM related error.
     * License has invalid header.
     */
    LICENSE_INVALID_HEADER(0x1332, true),

    /**
     * A software PlayReady DRM related error.
     * License has an invalid key count.
     */
    LICENSE_INVALID_KEY_COUNT(0x1333, true),

    /**
     * A software PlayReady DRM related error.
     * License is of an invalid type.
     */
    LICENSE_INVALID_TYPE(0x1334, true),

    /**
     * A software PlayReady DRM related error.
     * License has a malformed rights map.
     */
    LICENSE_MALFORMED_RIGHTS_MAP(0x1335, true),

    /**
     * A software PlayReady DRM related error.
     * Failed to parse the license bytes.
     */
    LICENSE_PARSING_FAILURE(0x1336, true),

    /**
     * A software PlayReady DRM related error.
     * No PlayReady license available
     */
    NO_LICENSE_AVAILABLE(0x1337, true),

    /**
     * A software PlayReady DRM related error.
     * Not allowed to play back due to policy.
     */
    LICENSE_PLAYBACK_NOT_ALLOWED(0x1338, true),

    /**
     * A software PlayReady DRM related error.
     * DRM framework is Busy. Example - busy does native lib releases and acquires.
     */
    DRM_FRAMEWORK_BUSY(0x1339, true),

    /**
     * A software PlayReady DRM related error.
     * DRM framework auto reset. Usually do to an uncaught DRM error.
     */
    DRM_AUTO_RESET(0x133A, false),

    /**
     * A DRM related error.
     * User Id is missing in the license context.
     */
    LICENSE_MISSING_USER_ID(0x133B, false),

    /**
     * A DRM related error.
     * Could not fetch license offer from DRM service.
     */
    LICENSE_SERVICE_CALL_FAILURE(0x133C, true),

    /**
     * A DRM related error.
     * Could not parse XML license response.
     */
    LICENSE_SERVICE_CALL_MALFORMED_RESPONSE(0x133D, true),

    /**
     * A DRM related error.
     * The customer is not authorized to playback; usually an entitlement issue.
     */
    LICENSE_SERVICE_CALL_DENIED(0x133E, true),

    /**
     * A DRM related error.
     * A service the DRM response depends on (ex. content availability) is not responding correctly.
     */
    LICENSE_SERVICE_CALL_DEGRADED(0x133F, true),

    /**
     * A DRM related error.
     * The server returned a XML response, but the error attribute was set in the body.
     */
    LICENSE_SERVICE_CALL_ERROR(0x1340, true),

    /**
     * A DRM related error.
     * License fetch and content level do not match.
     */
    LICENSE_SERVICE_CALL_STREAMING_NOT_OWNED(0x1341, false),

    /**
     * A DRM related error.
     * The CDM cannot generate a license offer because it cannot determine the necessary security level.
     */
    LICENSE_OFFER_UNAVAILABLE(0x1342, true),
    /**
     * Ends the constant list. New constants go above this line so every entry keeps its trailing
     * comma.
     */
    ;

    /**
     * Reported in the pMET #Axxxx format. 0 equals MediaErrorCode.UNKNOWN_ERROR_NUMBER. Hex values
     * convert as usual, e.g. 0x1324 is 4900.
     */
    private final int mNumber;
    /**
     * Fixed per constant. Premium expiry codes (0xFFD) are recoverable while rental expiry codes
     * (0xFFB) are not, even though both describe an expired license.
     */
    private final boolean mIsRecoverable;

    /**
     * The software PlayReady block spans 0x1324 to 0x1344 but is not declared in numeric order.
     * 0x1343 and 0x1344 sit between 0x1330 and 0x1331, so check the whole range before picking a
     * new number.
     */
    DrmErrorCode(final int number, final boolean isRecoverable) {
        mNumber = number;
        mIsRecoverable = isRecoverable;
    }

    /**
     * getName and toReportableString both return name(), so renaming a constant changes what is
     * reported.
     */
    @Nonnull
    @Override
    public String getName() {
        return name();
    }

    /**
     * Several constants return the same value, so callers cannot map a number back to a single
     * constant.
     */
    @Override
    public int getNumber() {
        return mNumber;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }

    /**
     * Not part of MediaErrorCode; only this enum carries the flag.
     */
    public boolean isRecoverable() {
        return mIsRecoverable;
    }
}
