/*
 * Tells from its own process uid alone whether the app runs as the device owner.
 */
package com.amazon.avod.media.framework.platform;

import android.os.Process;

/**
 * Tells whether the app runs as the device owner, the primary user of a multi-user device.
 */
public class AndroidOwnerChecker {
    /**
     * Each Android user owns a range of this many uids; the owner (user 0) owns the first.
     */
    private static final int PER_USER_UID_RANGE = 100000;
    private static final int OWNER_USER_ID = 0;

    /**
     * @return true when the app's process belongs to the device owner
     */
    public boolean isUserDeviceOwner() {
        // Integer division gives the user id: uid 10123 gives 0, the owner, while uid 1010123
        // gives 10, a secondary user.
        return Process.myUid() / PER_USER_UID_RANGE == OWNER_USER_ID;
    }
}
