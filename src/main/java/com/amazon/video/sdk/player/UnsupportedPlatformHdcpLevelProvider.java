package com.amazon.video.sdk.player;

/**
 * HDCP level provider for platforms without HDCP support; always reports NO_HDCP_SUPPORT.
 */
public class UnsupportedPlatformHdcpLevelProvider implements HdcpLevelProvider {

    @Override
    public HdcpLevelProvider.HdcpLevel getCurrentHdcpLevel() {
        // Returns the same value on every call, whatever display is connected.
        return HdcpLevelProvider.HdcpLevel.NO_HDCP_SUPPORT;
    }

}
