/*
 * Groups the player types: a card holding a VideoPlayer, and a player that attaches to a screen
 * device and reports state.
 */
package tv.belsario.repackaged;

public interface VideoPlayerTypes {
    interface PlayerHolder
            extends
            Card<VideoPlayer> {
    }

    interface VideoPlayer
            extends
            CardDismissListener
    {

        void attach(boolean isMedia, ScreenDevice screenDevice);

        void onAppInstallFailed(String reason);

        int getState();
    }
}
