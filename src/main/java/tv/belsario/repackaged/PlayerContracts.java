/*
 * Declares two nested contracts for device playback. PlayerCallback receives device choices and
 * supplies SmartPlayOptions. PlayerController is a Card bound to that callback, exposing seek,
 * start, pause and stop.
 */
package tv.belsario.repackaged;

import tv.belsario.api.SmartPlayOptions;

public interface PlayerContracts {

    /**
     * The device selection step behind the device selection card: told which device the user
     * picked (the phone itself included), or that the selection was reset.
     */
    interface PlayerCallback extends CardDismissListener {
        void attachDevice(ScreenDevice device);

        void reset();

        SmartPlayOptions getSmartPlayOptions();
    }

    interface PlayerController extends Card<PlayerCallback> {
        void seekTo(int position);

        void start();

        void pause();

        void stop();
    }
}
