/*
 * Gives getter and setter pairs for the hello fields, implemented by HelloMessage and so also by
 * OllehMessage.
 */
package tv.belsario.sync.message;

/**
 * The hello part of a Sync message: who sent it and whether a video is in progress.
 */
public interface ISyncVideoHello {

    String getSenderID();

    void setSenderID(String senderID);

    String getSenderType();

    void setSenderType(String senderType);

    boolean isVideoInProgress();

    void setVideoInProgress(boolean videoInProgress);
}
