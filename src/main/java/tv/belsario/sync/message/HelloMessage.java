/*
 * Extends the video status message with the hello sender fields, each held as a plain field with a
 * getter and setter.
 */
package tv.belsario.sync.message;

/**
 * The "hello" message that opens a sync session. It names the sender (id and type) and says
 * whether a video is in progress; when one is, it also carries that video's info and status.
 */
public class HelloMessage extends VideoStatusMessage implements ISyncVideoHello {

    private String mSenderID;
    private String mSenderType;
    private boolean mVideoInProgress;

    public HelloMessage() {
        super();
        mName = "hello";
        // The sender fields start as empty strings and false rather than null, so readers and
        // toString get a value before any setter runs.
        mSenderID = "";
        mSenderType = "";
        mVideoInProgress = false;
    }

    public String getSenderID() {
        return mSenderID;
    }

    public void setSenderID(String senderID) {
        mSenderID = senderID;
    }

    public String getSenderType() {
        return mSenderType;
    }

    public void setSenderType(String senderType) {
        mSenderType = senderType;
    }

    public boolean isVideoInProgress() {
        return mVideoInProgress;
    }

    public void setVideoInProgress(boolean videoInProgress) {
        mVideoInProgress = videoInProgress;
    }

    @Override
    public String toString() {
        // For sender type "phone", id "42" and no video, this appends " sender=phone/42 vip=false"
        // to the parent's text.
        return String.format("%s sender=%s/%s vip=%s", super.toString(), mSenderType, mSenderID, mVideoInProgress);
    }
}
