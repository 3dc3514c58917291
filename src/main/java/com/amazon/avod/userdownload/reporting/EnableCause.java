package com.amazon.avod.userdownload.reporting;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/** Constants defined for causes of Download Queue Enable. */
public enum EnableCause implements Cause {
    /*
     * Queue Enables initiated by the user
     */

    DOWNLOAD_NOTIFICATION_ENABLE("User:DownloadNotification", "UserEnable"),
    USER_RETRY("User:Retry", "UserEnable"),
    /**
     * This suffix also appears in DeletionCause; the operation prefix keeps the messages distinct,
     * e.g. "DownloadQueueEnable:User:ChangeQuality".
     */
    USER_CHANGE_QUALITY("User:ChangeQuality", "UserEnable"),
    USER_MAKE_ACTIVE("User:MakeActive", "UserEnable"),
    USER_REDOWNLOAD("User:Redownload", "UserEnable"),

    /*
     * Queue Enables initiated by the app
     */

    USER_DOWNLOAD_QUEUE_EMPTY("Automatic:UserDownloadQueueEmpty", "AppEnable"),

    /*
     * Queue Enables initiated by QA tool
     */

    QA_ENABLE("Other:QA", "QAEnable"),

    /**
     * SDK enables report under their own subtypes rather than UserEnable or AppEnable.
     */
    SDK_ENABLE("Other:SDK", "SDKEnable"),
    PLAYER_SDK_ENABLE("Other:PlayerSDK", "PlayerSDKEnable"),

    /*
     * End Enable Causes
     */;

    /**
     * Prepended to every enable cause message; changing it renames them all.
     */
    private static final String OPERATION_NAME = "DownloadQueueEnable";

    private final String mCauseMessage;
    private final String mEventSubType;

    /**
     * Private constructor for {@link EnableCause} enum values.
     *
     * @param causeMessage The message describing the cause.
     * @param downloadSubtype The Download subtype (i.e, {User, Automatic, Other}) associated with this cause.
     */
    EnableCause(@Nonnull final String causeMessage, @Nonnull final String downloadSubtype) {
        // Checked before formatting so that a null fails at class load instead of becoming "null".
        Preconditions.checkNotNull(causeMessage, "causeMessage");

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
        return getCauseMessage();
    }
}
