/*
 * Holds one generated pair: the live ad id and the adMetadata and adStart messages, which the
 * generator builds with that same id. The getters return the stored references unchanged, and
 * nothing here checks that the ids match.
 */
package com.amazon.avod.playback.sye.mockedsyenotification;

import javax.annotation.Nonnull;

public class MockedSyeNotificationMessage {

    private final String mLiveAdId;
    private final MockedNotificationMessage mAdMetadata;
    private final MockedNotificationMessage mAdStart;

    public MockedSyeNotificationMessage(@Nonnull String liveAdId, @Nonnull MockedNotificationMessage adMetadata, @Nonnull MockedNotificationMessage adStart) {
        mLiveAdId = liveAdId;
        mAdMetadata = adMetadata;
        mAdStart = adStart;
    }

    @Nonnull
    public String getLiveAdId() {
        return mLiveAdId;
    }

    @Nonnull
    public MockedNotificationMessage getAdMetadata() {
        return mAdMetadata;
    }

    @Nonnull
    public MockedNotificationMessage getAdStart() {
        return mAdStart;
    }
}
