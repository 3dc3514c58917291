package com.amazon.video.sdk.quickclipsplayer.config.host.controls

/**
 * The [PlayerHostControls] interface provides an abstract object for actions which are typically triggered from within
 * the Player but may be initiated from the Player host/consumer.
 */
public interface PlayerHostControls {

    /**
     * Method to facilitate exit and teardown of the Player.
     */
    public fun requestPlaybackExit()
}
