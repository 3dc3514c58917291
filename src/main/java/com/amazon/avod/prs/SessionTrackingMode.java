package com.amazon.avod.prs;

/**
 * The mode which indicates how to track the playback session started by this request.
 */
public enum SessionTrackingMode {

    CUSTOMER_INITIATED,

    AUTOPLAY,

    WITH_SESSION_HANDOFF
}
