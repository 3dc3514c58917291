/*
 * Keeps the seek target both as a long field and as its decimal string in the param.
 */
package tv.belsario.sync.message;

/**
 * Asks the screen to seek the current video; the position travels as the string param, like the
 * start time of StartMessage.
 */
public class SeekMessage extends VideoInfoMessage {

    private final long seekTimeMillis;

    public SeekMessage(long seekTimeMillis) {
        super();
        mName = "seek";
        this.seekTimeMillis = seekTimeMillis;
        // For 90500 ms the param is "90500".
        mParam = String.valueOf(seekTimeMillis);
    }

    public long getSeekTimeMillis() {
        return seekTimeMillis;
    }
}
