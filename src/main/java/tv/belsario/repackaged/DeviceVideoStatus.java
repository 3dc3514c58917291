/*
 * Holds a mutable snapshot of a device's video playback: state, duration, position, GUID, frame
 * size and a flag bitmask. The same instance is reused, either set back to unknown values by reset
 * or overwritten through copyFrom.
 */
package tv.belsario.repackaged;

public class DeviceVideoStatus {

    /**
     * These flags are static but not final, so any code can change them; DEFAULT_FLAGS is computed
     * once, when the class loads, from the values they have then.
     */
    public static int FLAG_ONE = 1;
    public static int FLAG_TWO = 2;
    public static int FLAG_FOUR = 4;
    public static int FLAG_EIGHT = 8;
    public static int FLAG_SIXTEEN = 16;

    /**
     * This is 1|2|4|16 = 23. FLAG_EIGHT is the only flag left off by default.
     */
    public static int DEFAULT_FLAGS = FLAG_ONE | FLAG_TWO | FLAG_FOUR | FLAG_SIXTEEN;

    public PlaybackState status;
    public int duration;
    public int position;
    public String guid;
    public int width;
    public int height;
    public int flags;

    public DeviceVideoStatus() {
        reset();
    }

    /**
     * -1 marks each numeric field as unknown, and "UNKNOWN" does the same for the GUID. The
     * constructor calls this, so a new instance starts in this state.
     */
    public void reset() {

        guid = "UNKNOWN";
        status = PlaybackState.UNKNOWN;
        duration = -1;
        position = -1;
        width = -1;
        height = -1;
        // Unlike the numeric fields, flags does not get -1 but starts at 23.
        flags = DEFAULT_FLAGS;
    }

    /**
     * Copies every field. The argument must be non-null.
     */
    public void copyFrom(DeviceVideoStatus other) {
    	
        guid = other.guid;
        status = other.status;
        duration = other.duration;
        position = other.position;
        width = other.width;
        height = other.height;
        flags = other.flags;
    }

    @Override
    public String toString() { return "VideoStatus [GUID=" + guid + " status=" + status.toString() + " du=" + duration + " po=" + position + "]"; }

}
