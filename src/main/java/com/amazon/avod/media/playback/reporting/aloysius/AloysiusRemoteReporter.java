/*
 * Queues remote-device events, each an action (discovery, connect or disconnect) over a local or
 * cloud transport with an optional remote device id, into a shared MediaEventQueue.
 * reportRemoteEvent wraps the values in a RemoteMediaEvent and adds it with whatever
 * MediaEventContext is set at that moment. initialize and terminate do nothing, so the reporter
 * works as soon as it is constructed.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AloysiusRemoteReporter implements MediaEventReporter {
    public enum Action{
        StartDiscovery, Discovered, EndDiscovery, Connect, Disconnect
    }

    public enum Transport{
        Local, Cloud
    }

    /**
     * Null until setMediaEventContext is called; events reported before then are queued with a
     * null context.
     */
    private MediaEventContext mMediaEventContext;
    private final MediaEventQueue mMediaEventQueue;
    private final String mDeviceId;

    /**
     * Gets the device identity from the MediaSystemSharedDependencies singleton.
     */
    public AloysiusRemoteReporter(@Nonnull final MediaEventQueue mediaEventQueue) {
        this(mediaEventQueue, MediaSystemSharedDependencies.getInstance().getDeviceIdentity());
    }

    /**
     * A null queue or identity fails with a NullPointerException; the device id is read once,
     * here.
     */
    public AloysiusRemoteReporter(@Nonnull final MediaEventQueue mediaEventQueue, @Nonnull final DeviceIdentity deviceIdentity) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        Preconditions.checkNotNull(deviceIdentity, "deviceProperties");
        mDeviceId = deviceIdentity.getDeviceId();
    }

    @Override
    public void initialize() {
        // nothing to do
    }

    @Override
    public void terminate() {
        // nothing to do
    }

    @Override
    public void setMediaEventContext(@Nonnull final MediaEventContext mediaEventContext) {
        mMediaEventContext = Preconditions.checkNotNull(mediaEventContext, "mediaEventContext");
    }

    @Nullable
    @Override
    public MediaEventContext getMediaEventContext() {
        return mMediaEventContext;
    }

    @Override
    public void addMediaEvent(@Nonnull final MediaEvent mediaEvent, @Nullable MediaEventContext mediaEventContext) {
        mMediaEventQueue.add(Preconditions.checkNotNull(mediaEvent, "mediaEvent"), mediaEventContext);
    }

    /**
     * Reads the context at call time. A null action or transport fails inside the RemoteMediaEvent
     * constructor, so nothing is queued.
     */
    public void reportRemoteEvent(@Nonnull final Action action,
                                  @Nonnull final Transport transport,
                                  @Nullable final String remoteDeviceId) {
        addMediaEvent(new RemoteMediaEvent(action, transport, remoteDeviceId), mMediaEventContext);
    }

    /**
     * Event of type Remote; action and transport are required and the remote device id may be
     * null.
     */
    static class RemoteMediaEvent implements MediaEvent {
        private Action mAction;
        private Transport mTransport;
        private String mRemoteDeviceId;

        public RemoteMediaEvent(@Nonnull final Action action,
                                @Nonnull final Transport transport, @Nullable final String remoteDeviceId) {
            mAction = Preconditions.checkNotNull(action, "action");
            mTransport = Preconditions.checkNotNull(transport, "transport");
            mRemoteDeviceId = remoteDeviceId;
        }

        @Nonnull
        public Action getAction() {
            return mAction;
        }

        @Nonnull
        public Transport getTransport() {
            return mTransport;
        }

        @Nullable
        public String getRemoteDeviceId() {
            return mRemoteDeviceId;
        }

        @Override
        @Nonnull
        public MediaEventType getMediaEventType() {
            return MediaEventType.Remote;
        }
    }
}
