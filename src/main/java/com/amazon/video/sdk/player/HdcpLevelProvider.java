package com.amazon.video.sdk.player;

/**
 * Interface to aid interaction with the underlying platform of the player.
 */
public interface HdcpLevelProvider {
    /**
     * Gets the level of HDCP support on the device.
     * The level may mutate in reaction to connector changes (e.g. HDMI).
     *
     * @return Current HDCP level.
     */
    HdcpLevel getCurrentHdcpLevel();

    /**
     * Levels of HDCP support.
     */
    enum HdcpLevel {
        /**
         * HDCP is not supported.
         */
        NO_HDCP_SUPPORT(0),

        /**
         * HDCP 1.0 is supported.
         */
        HDCP_1_0(1),

        /**
         * HDCP 2.0 is supported.
         */
        HDCP_2_0(2),

        /**
         * HDCP 2.1 is supported.
         */
        HDCP_2_1(3),

        /**
         * HDCP 2.2 is supported.
         */
        HDCP_2_2(4),

        /**
         * HDCP is local type.
         */
        LOCAL_DISPLAY(255);

        /**
         * Codes are separate from ordinals and not contiguous: LOCAL_DISPLAY uses 255.
         */
        private final int mCode;

        HdcpLevel( final int code ) {
            mCode = code;
        }

        /**
         * @return a unique code for this HDCP level
         */
        public int getHdcpLevelCode() {
            return mCode;
        }

        /**
         * Converts a unique code to a HDCP level. If the code is not defined, NO_HDCP_SUPPORT is returned.
         *
         * @param code HDCP value code
         * @return HdcpLevel
         */
        public static HdcpLevel fromInteger ( int code ) {
            for (HdcpLevel level : values()) {
                if ( level.mCode == code ) {
                    return level;
                }
            }
            // Any unknown code, negative ones included, reads as no HDCP support rather than
            // failing.
            return NO_HDCP_SUPPORT;
        }
    }

}
