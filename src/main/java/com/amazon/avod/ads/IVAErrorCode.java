/*
 * Lists the interactive video ad error codes, each with a four-digit number and a fixed message. A
 * static table built when the class loads maps each number back to its constant, so a code
 * received as a number can be looked up. Each constant reports three forms: the bare number, the
 * prefixed code such as "IVA_1100", and its enum name as the reportable string for metrics.
 */
package com.amazon.avod.ads;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Errors of interactive video ads (IVA): VAST parsing of the interactive parts, creative loading,
 * and the SIMID message exchange with the creative. Each has a numeric code, as exchanged with the
 * creative, and a description.
 */
public enum IVAErrorCode implements IvaTrackingErrorCodes, MetricParameter {
    GENERIC_ERROR_CODE(1100, "Generic IVA error."),
    UNKNOWN_IVA_VAST_EXCEPTION(1101, "Unknown error while parsing the IVA VAST."),
    NO_ACTIONABLE_AD(1102, "No actionable ad found in the VAST."),
    INVALID_ACTIONABLE_AD(1103, "The actionable ad is invalid."),
    NO_AD_PARAMETERS(1104, "No ad parameters found in the VAST."),
    INVALID_AD_PARAMETERS(1105, "The ad parameters are invalid."),
    NO_INTERACTIVE_CREATIVE_FILE(1106, "No interactive creative file found in the VAST."),
    INVALID_INTERACTIVE_CREATIVE_FILE(1107, "The interactive creative file is invalid."),
    INVALID_SFX_INTERACTIVE_CREATIVE_FILE(1108, "The SFX interactive creative file is invalid."),
    TOO_MANY_IVA_V2_EXTENSIONS(1109, "More than one IVA v2 extension was found for one ad."),
    NO_TRACKER(1110, "No tracker was found for the event."),
    MALFORMED_URL_EXCEPTION(1111, "A tracking URL is malformed."),
    AD_NETWORK_EXCEPTION(1112, "A network error occurred while loading the interactive creative."),
    AD_CLIP_PRELOAD_FAILED(1113, "The interactive creative failed to preload."),
    AD_CLIP_PRELOAD_DELAYED(1114, "The interactive creative was slow to preload."),
    AD_CLIP_START_FAILED(1115, "The interactive creative failed to start."),
    AD_CLIP_START_DELAYED(1116, "The interactive creative was slow to start."),
    SPEC_NOT_FOLLOWED_ON_MESSAGES(1117, "The creative's messages do not follow the SIMID specification."),
    INVALID_MESSAGE_PARAMS(1118, "A creative message has invalid parameters."),
    SIMID_METHOD_NOT_SUPPORTED_BY_PLAYER(1119, "The player does not support the requested SIMID method."),
    REQUEST_PLAY_NOT_HONORED(1120, "The player did not honor the creative's play request."),
    REQUEST_PAUSE_NOT_HONORED(1121, "The player did not honor the creative's pause request.");

    /**
     * Prepended to the number by getErrorCode, so 1111 becomes "IVA_1111".
     */
    private static final String PREFIX = "IVA_";

    /**
     * Lookup from number to constant, e.g. 1102 maps to NO_ACTIONABLE_AD. get() on a number not
     * listed here, such as 1200, returns null.
     */
    private static final ImmutableMap<Integer, IVAErrorCode> IVA_ERROR_CODES;

    static {
        // The static block runs after every constant has been created, so values() is complete
        // here. ImmutableMap.Builder.build() throws IllegalArgumentException on a repeated key, so
        // two constants with the same number would make class loading fail.
        final ImmutableMap.Builder<Integer, IVAErrorCode> builder = ImmutableMap.builder();
        for (final IVAErrorCode errorCode : values()) {
            builder.put(errorCode.mDigitsErrorCode, errorCode);
        }
        IVA_ERROR_CODES = builder.build();
    }

    private final int mDigitsErrorCode;
    private final String mErrorMessage;

    IVAErrorCode(final int digitsErrorCode, @Nonnull final String errorMessage) {
        mDigitsErrorCode = digitsErrorCode;
        // A null message fails while the enum is being initialised, not later when the message is
        // read.
        mErrorMessage = Preconditions.checkNotNull(errorMessage, "errorMessage");
    }

    /**
     * @return the known errors by their numeric code
     */
    @Nonnull
    public static ImmutableMap<Integer, IVAErrorCode> getIVAErrorCodes() {
        return IVA_ERROR_CODES;
    }

    /**
     * @return the numeric code, as exchanged with the creative
     */
    public int getDigitsErrorCode() {
        return mDigitsErrorCode;
    }

    /**
     * @return the prefixed error code, e.g. "IVA_1100"
     */
    @Override
    @Nonnull
    public String getErrorCode() {
        return PREFIX + mDigitsErrorCode;
    }

    @Override
    @Nonnull
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    @Nonnull
    public String toReportableString() {
        // Gives the constant's name, e.g. "REQUEST_PLAY_NOT_HONORED", not its number or message.
        return name();
    }
}
