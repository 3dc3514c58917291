/*
 * A video request named start_video that carries a start time in seconds; the time is also stored
 * as the text parameter so the base class toString prints it, e.g. 90 gives param=90.
 */
package tv.belsario.sync.message;

public class StartMessage extends VideoInfoMessage {

    long startTimeSecs;
    
    public StartMessage() {
        this(0);
    }

    public StartMessage(long startTimeSecs) {
        super();
        mName = "start_video";

        this.startTimeSecs = startTimeSecs;

        mParam = String.valueOf(startTimeSecs);
    }

    public long getStartTimeSecs() {
        return startTimeSecs;
    }

    // toString()
    // ------------------------------------------------------------------------

    @Override
    public String toString() {
        return String.format("%s guid=%s", super.toString(), mVideoGUID);
    }
}
