package com.amazon.avod.userdownload.reporting;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/** Constants defined for causes of Download Make Active. */
public enum MakeActiveCause implements Cause {
    /*
     * User Default Causes
     */

    EPISODE_DOWNLOAD_OPTIONS_LINK_MAKE_ACTIVE("User:EpisodeDownloadOptionsLink:MakeActive", "UserMoveToFront"),
    /**
     * Same entry point as the constant above; only the ":MakeActive" or ":Resume" suffix separates
     * them, since both use UserMoveToFront.
     */
    EPISODE_DOWNLOAD_OPTIONS_LINK_RESUME("User:EpisodeDownloadOptionsLink:Resume", "UserMoveToFront"),
    EPISODE_DETAIL_PAGE_MAKE_ACTIVE("User:EpisodeDetailPage", "UserMoveToFront"),
    DOWNLOAD_LANDING_PAGE_MAKE_ACTIVE("User:DownloadLandingPage", "UserMoveToFront"),
    DOWNLOADS_BASE_MAKE_ACTIVE("User:DownloadsBase", "UserMoveToFront"),
    DETAIL_PAGE_MOVIE_MAKE_ACTIVE("User:MovieDetailPage", "UserMoveToFront"),
    DOWNLOAD_NOTIFICATION_MAKE_ACTIVE("User:DownloadNotification", "UserMoveToFront"),
    LONG_PRESS_MAKE_ACTIVE("User:LongPress:MakeActive", "UserMoveToFront"),
    LONG_PRESS_RESUME("User:LongPress:Resume", "UserMoveToFront"),
    /**
     * Every user cause shares UserMoveToFront, so the message is the only way to tell which screen
     * triggered the move.
     */
    PROGRESSIVE_PLAYBACK("User:ProgressivePlayback", "UserMoveToFront"),

    /*
     * QA Tool Causes
     */

    QA_MAKE_ACTIVE("Other:QA", "QAMoveToFront"),

    /*
     * PlayerSDK Initiated causes for Make Active
     */
    PLAYER_SDK_MAKE_ACTIVE("Other:PlayerSDKMakeActive", "PlayerSDKMoveToFront");
    /*
     * End Make Active Causes
     */

    private static final String OPERATION_NAME = "DownloadMakeActive";

    private final String mCauseMessage;
    private final String mEventSubType;

    /**
     * Private constructor for {@link MakeActiveCause} enum values.
     *
     * @param causeMessage The message describing the cause.
     * @param downloadSubtype The Download subtype (i.e, {User, Automatic, Other}) associated with this cause.
     */
    MakeActiveCause(@Nonnull final String causeMessage, @Nonnull final String downloadSubtype) {
        // Checked before formatting so that a null fails at class load instead of becoming "null".
        Preconditions.checkNotNull(causeMessage, "causeMessage");

        // Example: LONG_PRESS_RESUME gives "DownloadMakeActive:User:LongPress:Resume".
        mCauseMessage = String.format(Locale.US, "%s:%s", OPERATION_NAME, causeMessage);
        mEventSubType = Preconditions.checkNotNull(downloadSubtype, "downloadSubtype");
    }

    @Override
    public String getCauseMessage() {
        return mCauseMessage;
    }

    @Override
    public String getEventSubType() {
        return mEventSubType;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        // The reportable form is the full prefixed message.
        return getCauseMessage();
    }
}
