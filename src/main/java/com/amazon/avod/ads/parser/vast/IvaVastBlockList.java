package com.amazon.avod.ads.parser.vast;

import java.util.List;

import javax.annotation.Nullable;

/**
 * List of device ids on which the interactive ad is blocked.
 */

public class IvaVastBlockList {

    private final List<String> mblocklistedDeviceIds;


    /**
     * Null is accepted and returned unchanged by the getter. The list is stored without a copy.
     */
    public IvaVastBlockList(@Nullable final List<String> blocklistedDeviceIds) {
        this.mblocklistedDeviceIds = blocklistedDeviceIds;
    }

    @Nullable public List<String> getBlocklistedDeviceIds() {
        return mblocklistedDeviceIds;
    }
}
