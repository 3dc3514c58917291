/*
 * Runs a cast client over a sync channel. completeConnection builds the channel from its config on
 * first use, registers this client as a receiver and connects, tracking the inherited
 * connectionState. Each outgoing message goes first to the superclass and then, if a channel
 * exists, to the channel as well. disconnect tears the channel down and clears it, so the next
 * completeConnection builds a fresh one.
 */
package tv.belsario.repackaged;

import org.json.JSONObject;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class GoogleCastChannelClient extends GoogleCastClient {
	private static final String TAG6 = "GCCustomChannelClient";

	private BaseChannel channel;

	@Override
	public void disconnect() {
		super.disconnect();
		// Clearing the field makes getChannel return null and lets the next completeConnection
		// create a new channel from its config.
		if (channel != null) {
			channel.disconnect();
			channel = null;
		}
	}

	@Override
	public void sendEvent(String eventName, JSONObject eventData) {
		super.sendEvent(eventName, eventData);
		SyncMessageEvent messageEvent = new SyncMessageEvent();
		messageEvent.setEventName(eventName);
		messageEvent.setEventData(eventData);
		// No callback is passed, so the caller of sendEvent gets no delivery result.
		send(messageEvent, null);
		Logger.d(TAG6, String.format("[%s] Sent EVENT message %s", this.getClass().getSimpleName(), messageEvent));
	}

	@Override
	public void send(SyncMessage message, ICommandCallback callback) {
		super.send(message, callback);
		// Before the first completeConnection, or after disconnect, the message reaches only the
		// superclass.
		if (channel != null) {
			channel.send(message, callback);
		}
	}

	@Override
	public void sendHello(String deviceId) {
		final HelloMessage helloMessage = new HelloMessage();
		helloMessage.setType(deviceId);
		// The hello result is only logged and is never passed back to any caller.
		send(helloMessage, new ICommandCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				Logger.d(TAG6, String.format("[%s] Successfully sent HELLO message %s", this.getClass().getSimpleName(), helloMessage));

			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.d(TAG6, String.format("[%s] Failed to send HELLO message %s", this.getClass().getSimpleName(), helloMessage));

			}
		});
	}

	@Override
	protected void completeConnection(SyncChannelConfig channelConfig, String deviceId, boolean connectAsGuest,
			final IChannelProvider.IChannelStatusCallback statusCallback) {

		// deviceId is stored only when a channel is created, so a later call that reuses the
		// existing channel keeps the earlier id.
		if (channel == null) {
			channel = SyncChannelFactory.create(channelConfig);
			this.deviceId = deviceId;
		}

		channel.addReceiver(this);

		// The state becomes CONNECTING before connect is called. Each outcome below sets the final
		// state and notifies listeners before forwarding to the caller's optional statusCallback.
		connectionState = SyncChannel.ConnectionState.CONNECTING;
		channel.connect(new IChannelProvider.IChannelStatusCallback() {

			@Override
			public void onConnectionFailure(BelsarioError error) {
				connectionState = SyncChannel.ConnectionState.NOT_CONNECTED;
				notifyConnectionStateChanged();
				
				if (statusCallback != null) {
					statusCallback.onConnectionFailure(error);
				}
			}

			@Override
			public void onConnectionSuccess() {
				connectionState = SyncChannel.ConnectionState.CONNECTED;
				notifyConnectionStateChanged();
				
				if (statusCallback != null) {
					statusCallback.onConnectionSuccess();
				}
			}

			@Override
			public void onDisconnection(BelsarioError error) {
				connectionState = SyncChannel.ConnectionState.NOT_CONNECTED;
				notifyConnectionStateChanged();
				
				if (statusCallback != null) {
					statusCallback.onDisconnection(error);
				}
			}

		});
	}

	@Override
	public BaseChannel getChannel() {
		return channel;
	}

	@Override
	public void onStatusUpdated() {
		Logger.v(TAG6, "Got media status = " + GoogleCastFacade.getInstance().getMediaStatus());
	}
}
