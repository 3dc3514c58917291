package com.amazon.avod.tos;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Testing feature override groups for playback.
 */
public enum PlaybackOverrideGroup implements TestOverrideGroup {
    /** Used for PV TnF Beta program testing */
    TNF_BETA("PV_NELLY_TESTING"),

    /** Used to define an override for PV Lock Profiles TOS */
    PV_PROFILE_LOCK_QA("PV_PROFILES_RESTRICTIONS_QA"),

   /** Used to define an override for PV Playback 2 VOD TOS */
    PLAYBACK_2_VOD_BETA("PV_PLAYBACK_2_VOD_GATE"),

    /** Used for PV Live Events Beta program testing */
    LIVE_EVENTS_BETA("LIVE_EVENTS_BETA"),

    /** Used for PV Prism VOD BETA program testing */
    PV_PRISM_VOD_BETA("PV_PRISM_VOD_BETA"),

    /** Used for PV Live Explore BETA program testing */
    PV_LIVE_EXPLORE("PV_LIVE_REIGN"),

    /** Used for PV Live Betting BETA program testing */
    PV_LIVE_BETTING_TOS("PV_LIVE_BETTING");

    /**
     * Several names differ from their constant names, for example PV_LIVE_EXPLORE maps to
     * "PV_LIVE_REIGN". Use groupName(), not name().
     */
    final String mGroupName;

    PlaybackOverrideGroup(@Nonnull final String groupName) {
        mGroupName = Preconditions.checkNotNull(groupName, "groupName");
    }

    @Override
    @Nonnull
    public String groupName() {
        return mGroupName;
    }
}
