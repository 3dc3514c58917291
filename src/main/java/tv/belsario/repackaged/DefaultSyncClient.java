/*
 * Turns playback and control calls into sync messages and pushes them through a BaseChannel that
 * SyncChannelFactory builds from a SyncChannelConfig. Each send method calls the superclass first,
 * builds its message, and routes it through send, which hands it to the channel only when one
 * exists. The connection state starts NOT_CONNECTED, becomes CONNECTING in connect, and then
 * becomes CONNECTED or NOT_CONNECTED from the channel's callbacks or from disconnect. Each of
 * those later changes is followed by notifyConnectionStateChanged. Messages received from the
 * channel stamp the last-update time, which connect clears.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.message.ExitMessage;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.LaunchAppletMessage;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.StopMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.sync.message.VideoTrackMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DefaultSyncClient extends SyncChannel {

	private static final String TAG = "DefaultSyncClient";
	
	/**
	 * Stays null until connect or setChannel runs; until then send reaches only the superclass.
	 */
	private BaseChannel channel;
	/**
	 * Only getConnectionState reads this; connect, disconnect and the channel callbacks write it.
	 */
	private ConnectionState currentConnectionState;

	public DefaultSyncClient() {
		currentConnectionState = ConnectionState.NOT_CONNECTED;
	}
	
	/**
	 * Injecting a channel here means a later connect with the same channel ID reuses it instead of
	 * creating one.
	 */
	DefaultSyncClient(BaseChannel channel) {
		this();
		this.channel = channel;
	}

	@Override
	public void disconnect() {
		super.disconnect();
		
		// The channel is disconnected but kept, so a later connect with the same ID reuses this
		// instance. The state resets even when there is no channel.
		if (channel != null) {
			channel.disconnect();
		}
		currentConnectionState = ConnectionState.NOT_CONNECTED;

		notifyConnectionStateChanged();
	}
	
	@Override
	public void sendExit(String param) {
		super.sendExit(param);

		// Create exit message
		ExitMessage exitMessage = new ExitMessage();
		// A null or empty param leaves the message param unset; otherwise it is lowercased, so
		// "Back" is sent as "back".
		if (!TextUtils.isEmpty(param)) {
			exitMessage.setParam(param.toLowerCase());
		}
		
		send(exitMessage, null);
		
		Logger.d(TAG, String.format("[%s] Sent EXIT message %s", this.getClass().getSimpleName(), exitMessage));	
	}
	
	@Override
	public void sendEvent(String eventName, JSONObject eventData) {
		super.sendEvent(eventName, eventData);

		// Create event message
		SyncMessageEvent event = new SyncMessageEvent();
		event.setEventName(eventName);
		event.setEventData(eventData);
		
		send(event, null);
		
		Logger.d(TAG, String.format("[%s] Sent EVENT message %s", this.getClass().getSimpleName(), event));	
	}
	
	@Override
	public void connect(SyncChannelConfig channelConfig, final String tag,
			boolean communicationExpected,
			final IChannelProvider.IChannelStatusCallback statusCallback) {
		super.connect(channelConfig, tag, communicationExpected, statusCallback);

		// The anonymous channel callback below reads this field, so it reports to the callback
		// from the latest connect.
		this.statusCallback = statusCallback;

		// The existing channel is kept when its ID equals the config's ID. Otherwise it is
		// disconnected and replaced. The tag changes only when a new channel is created.
		if (channel != null) {
			String sameChannelId = channel.getChannelID();
			String newChannelId = channelConfig.getChannelId();
			if(!sameChannelId.equals(newChannelId)) {
                channel.disconnect();
                channel = null;
                channel = SyncChannelFactory.create(channelConfig);
                this.tag = tag;
            }
		} else {
            channel = SyncChannelFactory.create(channelConfig);
            this.tag = tag;
		}
		
		// Cleared here and set again by onReceive, so it reflects only messages received since
		// this connect.
		setLastUpdate(null);

		// Receive messages from the channel
		channel.addReceiver(this);
		// No notify happens here; listeners hear only of the CONNECTED or NOT_CONNECTED changes
		// that the callbacks make.
		currentConnectionState = ConnectionState.CONNECTING;
		
		// Each callback updates the state, notifies listeners and then forwards to the stored
		// statusCallback, in that order.
		channel.connect(new IChannelProvider.IChannelStatusCallback() {
			@Override
			public void onConnectionSuccess() {
				currentConnectionState = ConnectionState.CONNECTED;

				notifyConnectionStateChanged();

				DefaultSyncClient.this.statusCallback.onConnectionSuccess();
			}

			@Override
			public void onConnectionFailure(BelsarioError error) {
				currentConnectionState = ConnectionState.NOT_CONNECTED;

				notifyConnectionStateChanged();

				DefaultSyncClient.this.statusCallback.onConnectionFailure(error);
			}

			@Override
			public void onDisconnection(BelsarioError error) {
				currentConnectionState = ConnectionState.NOT_CONNECTED;

				notifyConnectionStateChanged();

				DefaultSyncClient.this.statusCallback.onDisconnection(error);
			}
		});
	}

	@Override
	public void sendPause(VideoInfo videoInfo) {
		super.sendPause(videoInfo);

		// Send pause message
		PauseMessage pauseMessage = new PauseMessage();
		
		send(pauseMessage, null);
		
		Logger.d(TAG, String.format("[%s] Sent PAUSE message %s", this.getClass().getSimpleName(), pauseMessage));	
	}

	@Override
	public void sendSeek(VideoInfo videoInfo, long timeMillis) {
		super.sendSeek(videoInfo, timeMillis);

		// Send seek message
		SeekMessage seekMessage = new SeekMessage(timeMillis);
		
		send(seekMessage, null);
		
		Logger.d(TAG, String.format("[%s] Sent SEEK message %s", this.getClass().getSimpleName(), seekMessage));	
	}

	@Override
	public void sendStop(VideoInfo videoInfo, String param) {
		super.sendStop(videoInfo, param);

		// Send stop message
		StopMessage stopMessage = new StopMessage();
		stopMessage.setParam(param);
					
		send(stopMessage, null);
		
		Logger.d(TAG, String.format("[%s] Sent STOP message %s", this.getClass().getSimpleName(), stopMessage));	
	}

	@Override
	public void sendActiveVideoTracks(VideoInfo videoInfo, List<VideoTrackInfo> videoTracks, int trackType) {
		// A null list logs a warning and sends nothing. An empty list still sends a message, with
		// an empty ID string.
		if (videoTracks == null) {
			Logger.w(TAG, "Trying to set active tracks with null list!");
			return;
		}

		String serializedActiveTrackIds = "";
		if (!videoTracks.isEmpty()) {
			// Only the first track's ID is serialized: tracks with IDs 3 and 5 send "3".
			serializedActiveTrackIds = String.valueOf(videoTracks.get(0).getId());
		}

		// Send active track ids

		VideoTrackMessage videoTrackMessage = new VideoTrackMessage(serializedActiveTrackIds, trackType);

		send(videoTrackMessage, null);

		Logger.v(TAG, String.format("[%s] Sent Video Track message %s", this.getClass().getSimpleName(), videoTrackMessage));
	}

    public void setChannel(BaseChannel channel) {
        this.channel = channel;
    }

    @Override
    public void send(SyncMessage msg, ICommandCallback callback) {
		// The superclass sees every message, even when no channel exists to carry it.
		super.send(msg, callback);
		
		if (channel != null) {
			channel.send(msg, callback);	
		}
	}

	@Override
	public BaseChannel getChannel() {
		return channel;
	}
	
	@Override
	public void sendHello(String clientInfo) {
		super.sendHello(clientInfo);

		// Send Hello message
		HelloMessage helloMessage = new HelloMessage();
        helloMessage.setType(clientInfo);
        send(helloMessage, null);
        Logger.d(TAG, String.format("[%s] Sent HELLO message %s", this.getClass().getSimpleName(), helloMessage));
	}
	
	@Override
	public void sendPlay(VideoInfo videoInfo) {
		super.sendPlay(videoInfo);

		// Send play message
		PlayMessage playMessage = new PlayMessage();
		
		send(playMessage, null);

		Logger.d(TAG, String.format("[%s] Sent PLAY message %s", this.getClass().getSimpleName(), playMessage));	
	}
	
	@Override
	public void sendStartVideo(VideoInfo videoInfo, long timeMillis) {
		// videoInfo, its stream info and its metadata are all dereferenced, so each must be
		// non-null.
		super.sendStartVideo(videoInfo, timeMillis);

		// Send start message
		StartMessage startMessage = new StartMessage(timeMillis);
		
		startMessage.setTitle(videoInfo.getTitle());
		startMessage.setGUID(videoInfo.getGuid());
		startMessage.setVideoURL(videoInfo.getVideoStreamInfo().getVideoURL());
		startMessage.setIsLive(videoInfo.isLive());
		startMessage.setIsDVRSupported(videoInfo.isDVRSupported());
		startMessage.setImageURL(videoInfo.getImageUrl());
		startMessage.setVideoDescription(videoInfo.getVideoMetadata().getDescription());

		// The cue points are copied into a new list before they are set on the message.
		startMessage.setCuepoints(new ArrayList<>(videoInfo.getVideoMetadata().getCuePoints()));
		startMessage.setCustomMetadata(videoInfo.getVideoMetadata().getCustomMetadata());
		VideoStreamInfo videoStreamInfo = videoInfo.getVideoStreamInfo();
        startMessage.setProtocolType(videoStreamInfo.getScreenProtocol().getValue());
        startMessage.setDrmType(videoStreamInfo.getDRM().getValue());
        startMessage.setDrmLicenseURL(videoStreamInfo.getDrmLicenseURL());
        startMessage.setDrmCustomData(videoStreamInfo.getDrmCustomData());
        startMessage.setCustomStreamInfo(videoStreamInfo.getCustomStreamInfo());

        // The stream's current tracks go into the message as JSON built by TrackInfoJson.
        startMessage.setCurrentTracks(TrackInfoJson.toJson(videoStreamInfo.getCurrentTracks()));
		
		send(startMessage, null);
		
		Logger.d(TAG, String.format("[%s] Sent START_VIDEO message %s", this.getClass().getSimpleName(), startMessage));
	}

	@Override
	public ConnectionState getConnectionState() {
		return currentConnectionState;
	}

	@Override
	public void launchApplet(String applet) {
		super.launchApplet(applet);
		LaunchAppletMessage launchAppletMessage = new LaunchAppletMessage(applet);
		send(launchAppletMessage, null);
	}

	@Override
	public void onReceive(SyncMessage msg) {
		super.onReceive(msg);
		
		// Update message receive time
		setLastUpdate(new Date());
	}
}
