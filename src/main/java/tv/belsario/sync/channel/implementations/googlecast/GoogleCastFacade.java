/*
 * Keeps one process-wide connection to a Cast device through a GoogleApiClient and exposes media,
 * volume and custom-channel operations on it. connect builds the client with mCastListener and
 * this object as connection listener, and the single stored connection callback is then answered
 * by connect itself, onConnected or onConnectionFailed. Media commands need both the client and a
 * RemoteMediaPlayer, which only registerRemoteMediaPlayer creates, so callers must register it
 * after connecting; after a suspension onConnected re-registers it itself. Cast and media-player
 * events reach the two inner listeners and are fanned out to the copy-on-write listener sets,
 * which may change while an event is being delivered.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Facade for common remote media player functions
 */

public class GoogleCastFacade implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private static final String LOG_TAG = "GoogleCastFacade";
    /**
     * Monitor used only by getInstance to guard the first creation of the singleton.
     */
    private static Object lock = new Object();

    /**
     * volatile so that the unlocked first check in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile GoogleCastFacade sGoogleCastFacade;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Only stored and returned here; no method of this class uses it when connecting or sending.
     */
    private String mSessionID;
    /**
     * Set by onConnectionSuspended and cleared by onConnected, which uses it to tell a resumed
     * connection, where the media channel must be registered again, from a first one.
     */
    private boolean mIsSuspended = false;
    private RemoteMediaPlayer mRemoteMediaPlayer;
    /**
     * The single pending connect request; it is answered at most once, by connect, onConnected or
     * onConnectionFailed, and then set to null. A second connect call before an answer replaces
     * the earlier callback, which then never hears back.
     */
    private ICommandCallback mConnectionCallback;

    /**
     * Receives Cast application and volume events for the client built in connect and forwards
     * each one, after logging, to every listener in mCastStatusListeners.
     */
    private Cast.Listener mCastListener = new Cast.Listener() {

        @Override
        public void onApplicationDisconnected(int statusCode) {
            Logger.d(LOG_TAG, "Application disconnected with status=" + statusCode);

            for (Cast.Listener castListener : mCastStatusListeners) {
                castListener.onApplicationDisconnected(statusCode);
            }

        }

        @Override
        public void onApplicationStatusChanged() {
            Logger.d(LOG_TAG, "Application status changed");

            for (Cast.Listener castListener : mCastStatusListeners) {
                castListener.onApplicationStatusChanged();
            }
        }

        @Override
        public void onVolumeChanged() {
            Logger.d(LOG_TAG, "CastListener onVolumeChanged");

            for (Cast.Listener castListener : mCastStatusListeners) {
                castListener.onVolumeChanged();
            }
        }
    };

    /**
     * Installed on each RemoteMediaPlayer by registerRemoteMediaPlayer, so registered listeners
     * keep receiving status updates even after the player object is replaced on reconnect.
     */
    private RemoteMediaPlayer.OnStatusUpdatedListener mRemoteMediaPlayerStatusUpdatedListener = new RemoteMediaPlayer.OnStatusUpdatedListener() {
        @Override
        public void onStatusUpdated() {

            Logger.v(LOG_TAG, "RemoteMediaPlayer onStatusUpdated");

            // forward on status update to our listeners
            for (RemoteMediaPlayer.OnStatusUpdatedListener remoteMediaPlayerStatusListener : mRemoteMediaPlayerStatusListeners) {
                remoteMediaPlayerStatusListener.onStatusUpdated();
            }
        }
    };

    /**
     * Copy-on-write sets let listeners register or unregister from inside a callback without
     * disturbing the loop that is delivering it, and adding the same listener twice keeps one
     * entry.
     */
    private CopyOnWriteArraySet<Cast.Listener> mCastStatusListeners = new CopyOnWriteArraySet<Cast.Listener>();

    private CopyOnWriteArraySet<RemoteMediaPlayer.OnStatusUpdatedListener> mRemoteMediaPlayerStatusListeners = new CopyOnWriteArraySet<RemoteMediaPlayer.OnStatusUpdatedListener>();

    private GoogleCastFacade() {

    }

    // Lazily created singleton
    public static GoogleCastFacade getInstance() {
        // Double-checked locking: the outer check avoids taking the lock once the instance exists,
        // and the inner check stops two threads that both saw null from creating two instances.
        if (null == sGoogleCastFacade) {
            synchronized (lock) {
                if (null == sGoogleCastFacade) {
                    sGoogleCastFacade = new GoogleCastFacade();
                }
            }

        }
        return sGoogleCastFacade;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void setSessionID(String sessionID) {
        mSessionID = sessionID;
    }

    public String getSessionID() {
        return this.mSessionID;
    }

    /**
     * Drops the reference without disconnecting it, so the next connect builds a new client;
     * disconnect is the method that also closes the connection.
     */
    public void clearGoogleAPIClient() {
        this.mGoogleApiClient = null;
    }

    public void connect(CastDevice device, Context context,
                        ICommandCallback<Boolean> connectionCallback) {
        Logger.d(LOG_TAG, "Connecting to Google Play Services...");
        mConnectionCallback = connectionCallback;
        // Three cases are handled: no client yet builds and connects one, an idle client is
        // reconnected, and a connected client answers at once. A client that is still connecting
        // matches no branch, so the callback waits for onConnected or onConnectionFailed.
        if (mGoogleApiClient == null) {
            // One time initialization of the Api Client
            Logger.d(LOG_TAG, "Acquiring a new connection to Google Play services for "
                    + device.getFriendlyName());
            Cast.CastOptions.Builder apiOptionsBuilder = new Cast.CastOptions.Builder(
                    device, mCastListener)
                    .setVerboseLoggingEnabled(true);
            // This object is registered as both connection and failure listener, so the outcome of
            // connect() arrives at onConnected or onConnectionFailed below.
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Cast.API, apiOptionsBuilder.build())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();

            mGoogleApiClient.connect();

        } else if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            // If we already have a Client but it is not connected right now, connect to it.
            Logger.d(LOG_TAG, "Connecting with previous GoogleApiClient...");
            mGoogleApiClient.connect();
        } else if (mGoogleApiClient.isConnected()) {
            // While the client is still connecting, the callback stays pending for onConnected or
            // onConnectionFailed. Here it is answered immediately and cleared instead.
            Logger.d(LOG_TAG, "GoogleApiClient is already connected to Google Play Services");
            if (mConnectionCallback != null) {
                mConnectionCallback.onSuccess(true);
                mConnectionCallback = null;
            }
        }
    }

    public boolean isConnected() {
        return ((mGoogleApiClient != null) && mGoogleApiClient.isConnected());
    }

    public boolean isConnecting() {
        return ((mGoogleApiClient != null) && mGoogleApiClient.isConnecting());
    }

    public String getRunningApplicationId() {
        String appId = null;
        try {
            // Any exception while reading the metadata is logged and leaves the result null.
            appId = Cast.CastApi.getApplicationMetadata(mGoogleApiClient).getApplicationId();
        } catch (Exception ex) {
            Logger.w(LOG_TAG, ex.getLocalizedMessage());
        }
        return appId;
    }

    /**
     * Determines whether a video is currently playing
     *
     * @return boolean is true if a remote media player is playing, paused or buffering a video
     */
    public boolean isVideoPlaying() {
        // True only for PLAYING, PAUSED or BUFFERING; any other state, a missing player or a
        // missing status gives false. For example a paused video counts as playing here, while an
        // idle player does not.
        if (mRemoteMediaPlayer != null && mRemoteMediaPlayer.getMediaStatus() != null
                && ((MediaStatus.PLAYER_STATE_PLAYING == mRemoteMediaPlayer.getMediaStatus().getPlayerState())
                || MediaStatus.PLAYER_STATE_PAUSED == mRemoteMediaPlayer.getMediaStatus().getPlayerState()
                || MediaStatus.PLAYER_STATE_BUFFERING == mRemoteMediaPlayer.getMediaStatus().getPlayerState())) {

            return true;
        } else {
            return false;
        }
    }

    public void disconnect() {
        Logger.d(LOG_TAG, "Disconnecting from GoogleApiClient...");

        if (mGoogleApiClient != null) {
            // Nulling the client turns every later command into a no-op and makes the next connect
            // build a fresh client; mRemoteMediaPlayer is kept but is not used until a client
            // exists again.
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    // region Custom Channel
    public boolean addCustomChannel(String namespace, Cast.MessageReceivedCallback msgCallback) {
        // Returns true only if the callback was registered without an exception; a missing client
        // or a thrown error gives false.
        if (mGoogleApiClient != null) {
            try {
                Cast.CastApi.setMessageReceivedCallbacks(mGoogleApiClient, namespace, msgCallback);
                return true;
            } catch (Exception ex) {
                Logger.e(LOG_TAG, "Error adding custom channel : " + ex.getLocalizedMessage());
            }
        }
        return false;
    }

    public void removeCustomChannel(String namespace) {
        if (mGoogleApiClient != null) {
            try {
                Cast.CastApi.removeMessageReceivedCallbacks(mGoogleApiClient, namespace);
            } catch (Exception ex) {
                Logger.e(LOG_TAG, "Error removing custom channel : " + ex.getLocalizedMessage());
            }
        }
    }

    public void sendMessage(String namespace, String message, final ICommandCallback<Boolean> callback) {
        // The callback hears exactly once: asynchronously from the send result, or synchronously
        // with COMMAND_FAILED when there is no client or the send throws.
        if (mGoogleApiClient != null) {
            try {
                Cast.CastApi.sendMessage(mGoogleApiClient, namespace, message).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status result) {
                        if (result.isSuccess()) {
                            if (callback != null) callback.onSuccess(true);
                        } else {
                            if (callback != null) callback.onFailure(BelsarioError.newError("COMMAND_FAILED"));
                        }
                    }
                });
                // Returning here skips the synchronous failure below, since the result callback
                // will report the outcome instead.
                return;
            } catch (Exception ex) {
                Logger.e(LOG_TAG, "Error sending message on custom channel : " + ex.getLocalizedMessage());
            }
        }

        if (callback != null) {
            callback.onFailure(BelsarioError.newError("COMMAND_FAILED"));
        }
    }

    // region Listeners
    // apiClient is connected and ready to process commands
    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.d(LOG_TAG, "GoogleApiClient onConnected() [CONNECTED]");

        // Re-checked through isConnected so that nothing is answered if the client has already
        // been dropped or disconnected.
        if (isConnected()) {
            // If we are resuming connections, register the media player
            if (mIsSuspended) {
                // Cleared before re-registering so that a later connection is not treated as a
                // resume; on a first connection the media player is not registered here, so
                // callers call registerRemoteMediaPlayer themselves.
                mIsSuspended = false;

                // We need to register the media channel again
                registerRemoteMediaPlayer();
            }

            if (null != mConnectionCallback) {
                mConnectionCallback.onSuccess(true);
                mConnectionCallback = null;
            }
        }
    }

    // apiClient connection was suspended
    @Override
    public void onConnectionSuspended(int cause) {
        Logger.d(LOG_TAG, "GoogleApiClient onConnectionSuspended() [SUSPENDED]");
        // Only flags the suspension; the client is kept, and the media channel is rebuilt in
        // onConnected when the connection comes back.
        mIsSuspended = true;

    }

    // connection to Google Play services failed
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.d(LOG_TAG, "GoogleApiClient onConnectionSuspended() [FAILED]" + " error = "
                + result.getErrorMessage());

        if (null != mConnectionCallback) {
            // The failure carries the connection result's error message, and the callback is
            // cleared right after so it is never answered twice.
            mConnectionCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", result.getErrorMessage()));
            mConnectionCallback = null;
        }
    }
    // endregion

    // region Status/Reconnect Listeners

    public void registerCastListener(Cast.Listener castListener) {
        // Listeners added here get every event forwarded by mCastListener, after its own logging.
        mCastStatusListeners.add(castListener);
    }

    public void unregisterCastListener(Cast.Listener castListener) {
        mCastStatusListeners.remove(castListener);
    }

    // endregion

    // region Commands
    public void load(MediaInfo mediaInfo, long playPosition) {
        Logger.d(LOG_TAG, String.format("command: load %s", mediaInfo.getContentId()));

        try {
            // Load starts playback at once (autoplay true) from playPosition; the result is only
            // logged and is not reported back to the caller.
            if (mGoogleApiClient != null && mRemoteMediaPlayer != null) {
                mRemoteMediaPlayer.load(mGoogleApiClient, mediaInfo, true, playPosition, null, null).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                        if (mediaChannelResult != null) {
                            Status status = mediaChannelResult.getStatus();
                            if (status != null) {
                                Logger.d(LOG_TAG, "command: load - success = " + status.isSuccess());
                                Logger.d(LOG_TAG, "command: load - " + mediaChannelResult.getStatus().toString());
                            } else {
                                Logger.d(LOG_TAG, "command: load - result status is null");
                            }

                        } else {
                            Logger.d(LOG_TAG, "command: load - result is null");
                        }
                    }
                });
            } else {
                Logger.w(LOG_TAG, String.format("Unable to send load command - %s %s", mGoogleApiClient != null, mRemoteMediaPlayer != null));
            }
        } catch (Exception ex) {
            Logger.w(LOG_TAG, ex.getLocalizedMessage());
        }
    }

    public void play() {
        try {
            if (mGoogleApiClient != null && mRemoteMediaPlayer != null) {
                Logger.d(LOG_TAG, "command: play");
                // Unlike pause, play sets no result callback, so its result is neither logged nor
                // reported.
                mRemoteMediaPlayer.play(mGoogleApiClient);
            }
        } catch (Exception ex) {
            Logger.w(LOG_TAG, ex.getLocalizedMessage());
        }
    }

    public void pause() {

        try {
            if (mGoogleApiClient != null && mRemoteMediaPlayer != null) {
                Logger.d(LOG_TAG, "command: pause");
                mRemoteMediaPlayer.pause(mGoogleApiClient)
                        .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @Override
                            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                if (result.getStatus().isSuccess()) {
                                    Logger.v(LOG_TAG, "Pause command sent successfully");
                                } else {
                                    Logger.e(LOG_TAG, "Error sending Pause command: " + result.getStatus().getStatusCode());
                                }
                            }
                        });
            }
        } catch (Exception ex) {
            Logger.w(LOG_TAG, ex.getLocalizedMessage());
        }
    }

    public void stop() {
        Logger.d(LOG_TAG, "command: stop");

        try {
            if (mGoogleApiClient != null && mRemoteMediaPlayer != null) {
                mRemoteMediaPlayer.stop(mGoogleApiClient);
            }
        } catch (Exception ex) {
            Logger.w(LOG_TAG, ex.getLocalizedMessage());
        }
    }

    public void seek(long playPos) {
        Logger.d(LOG_TAG, "command: seek to position " + playPos);

        try {
            if (mGoogleApiClient != null && mRemoteMediaPlayer != null) {
                // playPos is passed to the player as given, with no range check here.
                mRemoteMediaPlayer.seek(mGoogleApiClient, playPos);
            }
        } catch (Exception ex) {
            Logger.w(LOG_TAG, ex.getLocalizedMessage());
        }
    }

    public void setActiveTracks(long[] activeTrackIds) {
        Logger.d(LOG_TAG, "command: set active tracks");

        try {
            if ((mGoogleApiClient != null) && (mRemoteMediaPlayer != null)) {
                // The given track IDs are passed through unchecked.
                mRemoteMediaPlayer.setActiveMediaTracks(mGoogleApiClient, activeTrackIds);
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
    }

    public void requestStatus() {
        Logger.d(LOG_TAG, "command: request status");

        try {
            if ((mGoogleApiClient != null) && (mRemoteMediaPlayer != null)) {
                // No result callback is set; the new status reaches callers through the status
                // listener once the receiver answers.
                mRemoteMediaPlayer.requestStatus(mGoogleApiClient);
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
    }

    public MediaStatus getMediaStatus() {
        Logger.v(LOG_TAG, "command: get media status");

        // Returns the player's last known status, or null if no player is registered yet or
        // reading it throws.
        MediaStatus status = null;

        try {
            if (mRemoteMediaPlayer != null) {
                status = mRemoteMediaPlayer.getMediaStatus();
            }
        } catch (Exception ex) {
            Logger.w(LOG_TAG, ex.getLocalizedMessage());
        }

        return status;
    }

    // volume control
    public void setStreamVolume(float volume) {
        try {
            // Requires a connected client, unlike the other volume methods, which only check that
            // a client exists. A muted stream is unmuted first when volume is above zero: 0.5
            // while muted does setMute(false) then setVolume(0.5), while 0 leaves mute on and sets
            // volume 0.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                if (this.isStreamMute() && (volume > 0f)) {
                    this.muteStreamVolume(false);
                }
                Cast.CastApi.setVolume(mGoogleApiClient, volume);
            }
        } catch (IOException ex) {
            Logger.w(LOG_TAG, ex.getLocalizedMessage());
        }
    }

    public float getStreamVolume() {
        // 0.0 is returned both with no client and on error, so a caller cannot tell either case
        // from a real zero volume.
        float vol = 0.0f;

        try {
            if (mGoogleApiClient != null) {
                vol = (float) Cast.CastApi.getVolume(mGoogleApiClient);
            }
        } catch (Exception ex) {
            Logger.w(LOG_TAG, ex.getLocalizedMessage());
        }

        return vol;
    }

    public void muteStreamVolume(boolean mute) {
        try {
            if (mGoogleApiClient != null) {
                Cast.CastApi.setMute(mGoogleApiClient, mute);
            }
        } catch (Exception ex) {
            Logger.w(LOG_TAG, ex.getLocalizedMessage());
        }
    }

    public boolean isStreamMute() {
        // false both when the stream is not muted and when there is no client or the call fails.
        boolean bMute = false;

        try {
            if (mGoogleApiClient != null) {
                bMute = Cast.CastApi.isMute(mGoogleApiClient);
            }
        } catch (Exception ex) {
            Logger.w(LOG_TAG, ex.getLocalizedMessage());
        }

        return bMute;
    }

    //endregion

    // Note - We need to have this called for the reconnects.
    public void registerRemoteMediaPlayer() {
        Logger.d(LOG_TAG, "Registering messaged received");

        // A new player object is created on every call and replaces the old one, with the
        // forwarding status listener attached before the channel is registered.
        mRemoteMediaPlayer = new RemoteMediaPlayer();
        mRemoteMediaPlayer.setOnStatusUpdatedListener(mRemoteMediaPlayerStatusUpdatedListener);
        // Without a client the new player is still stored, but no channel is registered and every
        // command stays a no-op until both exist.
        if (mGoogleApiClient != null) {
            try {
                // Registering the player as message callback for its own namespace is what routes
                // media messages from the receiver into it.
                Cast.CastApi.setMessageReceivedCallbacks(mGoogleApiClient,
                        mRemoteMediaPlayer.getNamespace(),
                        mRemoteMediaPlayer);
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Exception while creating media channel" + e.getLocalizedMessage());
            }

            try {
                // Asks the receiver for its current status right after registration; the outcome
                // is only logged, and the status itself arrives through the status listener.
                mRemoteMediaPlayer
                        .requestStatus(mGoogleApiClient)
                        .setResultCallback(
                                new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                                    @Override
                                    public void onResult(
                                            RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                                        if (!mediaChannelResult.getStatus().isSuccess()) {
                                            Logger.w(LOG_TAG, "Failed to request status.");
                                        } else {
                                            Logger.d(LOG_TAG, "Received requested status.");
                                        }
                                    }
                                });
            } catch (Exception e) {
                Logger.e(LOG_TAG, e.getLocalizedMessage());
            }
        }
    }

    public void registerRemoteMediaPlayerStatusListener(RemoteMediaPlayer.OnStatusUpdatedListener remoteMediaPlayerStatusListener) {
        // Listeners here receive every onStatusUpdated forwarded from whichever player is
        // currently registered.
        mRemoteMediaPlayerStatusListeners.add(remoteMediaPlayerStatusListener);
    }

    public void unRegisterRemoteMediaPlayerStatusListener(RemoteMediaPlayer.OnStatusUpdatedListener remoteMediaPlayerStatusListener) {
        mRemoteMediaPlayerStatusListeners.remove(remoteMediaPlayerStatusListener);
    }
}
