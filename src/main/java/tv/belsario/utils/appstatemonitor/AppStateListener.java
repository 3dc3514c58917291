/*
 * Callback pair telling a listener the app went to the background or came to the foreground.
 */
package tv.belsario.utils.appstatemonitor;

/**
 * Told when the host app moves to the background (no started Activity) and back.
 */
public interface AppStateListener {

    void onBackground();

    void onForeground();
}
