/*
 * Builds an app-namespace request named "launch_applet". getApplet reads the applet name back from
 * the param field.
 */
package tv.belsario.sync.message;

/**
 * Asks the screen app to open an applet; the applet name travels as the param.
 */
public class LaunchAppletMessage extends SyncMessage {

    public LaunchAppletMessage(String applet) {
        super();
        mNamespace = "app";
        mType = "req";
        mName = "launch_applet";
        mParam = applet;
    }

    public String getApplet() {
        return mParam;
    }
}
