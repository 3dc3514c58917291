/*
 * Maps the string error codes in session service error bodies to enum constants. fromString scans
 * every constant and compares its wire value exactly, so matching is case-sensitive.
 */
package com.amazon.avod.pesv2

enum class PesErrorCode(val value: String) {
    SERVICE_FAULT("ServiceFault"),
    INVALID("InvalidRequest"),
    PLAYBACK_ENVELOPE_EXPIRED("PlaybackEnvelope.Expired"),
    PLAYBACK_ENVELOPE_INVALID("PlaybackEnvelope.Invalid"),
    SESSION_HANDOFF_INVALID("SessionHandoff.Invalid"),
    HANDOFF_PROMISE_MISMATCH("Handoff.PromiseMismatch"),
    CUSTOMER_DENIED("AccessTicket.Denied.CustomerMismatch"),
    DEVICE_DENIED("AccessTicket.Denied.DeviceNotAuthorized"),
    GEO_LOCATION_DENIED("AccessTicket.Denied.GeoLocationChanged"),
    ACCESS_TICKET_INVALID("AccessTicket.Invalid"),
    SESSION_TOKEN_INVALID("SessionToken.Invalid"),
    SESSION_TOKEN_EXPIRED("SessionToken.Expired"),
    CONCURRENCY_LIMIT_BREACHED("Denied.ConcurrencyLimitBreached"),
    PV_LOWER_TIER_BREACHED("Denied.PVLowerTierBreached"),
    PV_MID_TIER_BREACHED("Denied.PVMidTierBreached"),
    UNKNOWN("Unknown");

    companion object {
        /**
         * Null, empty or unrecognised input falls through to UNKNOWN instead of throwing; for
         * example "sessiontoken.invalid" differs in case from "SessionToken.Invalid" and so yields
         * UNKNOWN.
         */
        fun fromString(value: String?): PesErrorCode {
            for (errorCode in values()) {
                if (errorCode.value == value) {
                    return errorCode
                }
            }
            return UNKNOWN
        }
    }
}
