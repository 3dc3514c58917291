/*
 * Contract that pairs a playback card, driven by text-carrying play, load, pause and stop calls,
 * with a listener, also a CardDismissListener, that receives text and stop events.
 */
package tv.belsario.repackaged;

public interface PlaybackControl {

    interface PlaybackEventListener extends CardDismissListener {

        void onTextReceived(String text);

        void onStop();
    }

    interface PlaybackController extends Card<PlaybackEventListener> {

        void play(String text);

        void load(String text);

        void pause();

        void stop();
    }
}
