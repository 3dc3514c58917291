/*
 * Declares what the SDK needs from a playback screen: capability and state queries that return at
 * once, and app-install steps that report a Boolean through an ICommandCallback instead of
 * returning it.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.ICommandCallback;

/**
 * A screen that plays the phone's videos: what it can do, its current state, and getting the
 * target app installed on it.
 */
public interface VideoPlaybackTarget {

    boolean isChannelAvailable();

    boolean isIdle();

    int getPinLength();

    boolean canConfirmAppInstall();

    boolean canLaunchAppStore();

    void checkAppInstalled(ICommandCallback<Boolean> callback);

    void pollAppInstalled(ICommandCallback<Boolean> callback);

    void launchAppStore(ICommandCallback<Boolean> callback);

    void cancelAppInstall(ICommandCallback<Boolean> callback);

    void confirmAppInstall(ICommandCallback<Boolean> callback);
}
