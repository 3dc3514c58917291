/*
 * Mutable holder of a device type name and a stream-info map; toString shows only the type name.
 */
package tv.belsario.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The kind of screen device a video is asked for (its device type name) and that type's stream
 * info from the config, so the app can pick a stream the screen can play.
 */
public class ScreenType {

    private String typeName;
    private Map<String, Object> streamInfo = new HashMap<>();

    public String getTypeName() { return typeName; }

    public void setTypeName(String typeName) { this.typeName = typeName; }

    public Map<String, Object> getStreamInfo() { return streamInfo; }

    /**
     * A null map is replaced by an empty one, so getStreamInfo never returns null. A non-null map
     * is stored as given, not copied.
     */
    public void setStreamInfo(Map<String, Object> streamInfo) { this.streamInfo = streamInfo != null ? streamInfo : new HashMap<String, Object>(); }

    @Override
    public String toString() {
        return "ScreenType{" + typeName + "}";
    }
}
