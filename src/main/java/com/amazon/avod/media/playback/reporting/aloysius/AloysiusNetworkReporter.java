package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.connectivity.ConnectionChangeListener;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.connectivity.NetworkType;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.model.MediaEvent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Change notification for Aloysius network connectivity updates.
 */
public class AloysiusNetworkReporter extends ConnectionChangeListener implements MediaEventProducer {

    /**
     * The {@link MediaEventQueue} we will add events to.
     */
    private final MediaEventQueue mMediaEventQueue;

    /**
     * The {@link NetworkConnectionManager} instance, which notifies of network connectivity
     * changes.
     */
    private final NetworkConnectionManager mNetworkConnectionManager;

    /*
    * Whether we should use old network media event serialization format.
    * */
    private boolean mIsOldNetworkMediaEventSerializationEnabled;

    /**
     * Constructs a new network connectivity listener for Aloysius.
     *  @param mediaEventQueue The {@link MediaEventQueue} to which to deliver the
     *            {@link NetworkMediaEvent}.
     * @param networkConnectionManager The {@link NetworkConnectionManager} to which to register this.
     */
    public AloysiusNetworkReporter(
            @Nonnull final MediaEventQueue mediaEventQueue,
            @Nonnull final NetworkConnectionManager networkConnectionManager) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
    }

    /**
     * Initializes the object for operation.
     */
    @Override
    public void initialize() {
        mNetworkConnectionManager.registerListener(this);
        // The serialization flag is read only here. Any event produced before initialize uses the
        // default false and is built as NetworkMediaEventV2. A config change takes effect only on
        // the next initialize.
        mIsOldNetworkMediaEventSerializationEnabled = AloysiusConfig.getInstance().isOldNetworkMediaEventSerializationEnabled();
    }

    /**
     * Terminates the object.
     */
    @Override
    public void terminate() {
        // This must pair with initialize. Otherwise the manager keeps calling onConnectionChange
        // after the reporter is terminated.
        mNetworkConnectionManager.unregisterListener(this);
    }

    @Override
    public void produce() {
        // Produces a snapshot of the current state. Connectivity comes from hasDataConnection,
        // which is a different source from the one onConnectionChange uses.
        addEventToQueue(mNetworkConnectionManager.hasDataConnection(),
                mNetworkConnectionManager.getNetworkInfo().getNetworkType());
    }

    @Override
    public void onConnectionChange(final DetailedNetworkInfo previous, final DetailedNetworkInfo current) {
        // Connected means the opposite of hasNoNetworkAccess. The previous network info is not
        // used.
        addEventToQueue(!current.hasNoNetworkAccess(), current.getNetworkType());
    }

    private void addEventToQueue(final boolean isConnected, @Nonnull NetworkType networkType) {
        mMediaEventQueue.add(createMediaEvent(isConnected, Preconditions.checkNotNull(networkType, "networkType")));
    }

    private MediaEvent createMediaEvent(final boolean isConnected, @Nonnull NetworkType networkType) {
        Preconditions.checkNotNull(networkType, "networkType");
        NetworkMediaEvent.NetworkCategory.Type networkCategoryType;
        // The checks run in order and the first match wins. A type that reports both ethernet and
        // wifi is therefore Ethernet, and a type matching none is Unknown.
        if (networkType.isEthernetType()) {
            networkCategoryType = NetworkMediaEvent.NetworkCategory.Type.Ethernet;
        } else if (networkType.isWifiType()) {
            networkCategoryType = NetworkMediaEvent.NetworkCategory.Type.WiFi;
        } else if (networkType.isWanType()) {
            networkCategoryType = NetworkMediaEvent.NetworkCategory.Type.Cellular;
        } else {
            networkCategoryType = NetworkMediaEvent.NetworkCategory.Type.Unknown;
        }

        return new NetworkMediaEvent.Builder()
                .connected(isConnected)
                .networkCategory(new NetworkMediaEvent.NetworkCategory(networkCategoryType))
                .active(true)
                .build(mIsOldNetworkMediaEventSerializationEnabled);
    }

    /**
     * {@link MediaEvent} representing a network connectivity update.
     */
    static class NetworkMediaEvent implements MediaEvent {

        /**
         * Whether the device is connected to a network.
         */
        final boolean mConnected;

        final NetworkCategory mNetworkCategory;

        final boolean mActive;

        /**
         * Constructor.
         *
         * @param builder The {@link Builder} used to build this object.
         */
        private NetworkMediaEvent(@Nonnull final Builder builder) {
            final Builder booleanBuilder = Preconditions.checkNotNull(builder, "builder");
            mConnected = booleanBuilder.mConnected;
            mNetworkCategory = booleanBuilder.mNetworkCategory;
            mActive = booleanBuilder.mActive;
        }

        /**
         * Gets whether the device is connected to a network.
         *
         * @return {@code true} if the device is connected, else {@code false}.
         */
        public boolean isConnected() {
            return mConnected;
        }

        @Override
        public MediaEventType getMediaEventType() {
            return MediaEventType.Network;
        }

        /**
         * Builder for {@link NetworkMediaEvent}.
         */
        static class Builder {
            /**
             * Whether the device is connected to a network.
             */
            private boolean mConnected;

            private NetworkCategory mNetworkCategory;

            private boolean mActive;

            /**
             * Sets whether the device is connected to a network--for {@link MediaEvent}
             * construction.
             *
             * @param connected {@code true} if the device is connected, else {@code false}.
             * @return the active {@link Builder}
             */
            public Builder connected(final boolean connected) {
                mConnected = connected;
                return this;
            }

            /**
             * Sets current connected network category.
             * @param status network category type
             * @return the active {@link Builder}
             */
            public Builder networkCategory(@Nonnull final NetworkCategory status) {
                mNetworkCategory = Preconditions.checkNotNull(status, "networkCategory");
                return this;
            }

            /**
             * Sets whether device is currently active on network.
             * @param status if the device is currently in an active state
             * @return the active {@link Builder}
             */
            public Builder active(final boolean status) {
                mActive = status;
                return this;
            }

            /**
             * Builds the {@link MediaEvent} with the current properties.
             *
             * @return The built {@link MediaEvent}.
             */
            public MediaEvent build(boolean isOldNetworkMediaEventSerializationEnabled) {
                // The old format returns the base class, which has a getter only for connected.
                // NetworkMediaEventV2 carries the same fields but adds getters for category and
                // active.
                if (isOldNetworkMediaEventSerializationEnabled){
                    return new NetworkMediaEvent(this);
                }
                return new NetworkMediaEventV2(this);
            }

        }

        static class NetworkCategory {

            enum Type {
                WiFi,
                Cellular,
                Ethernet,
                Unknown
            };

            private final Type mType;

            @Nonnull
            public Type getType() {
                return mType;
            }

            NetworkCategory(@Nonnull final Type type) {
                // A category always has a type. Unmatched networks use Unknown rather than null.
                mType = Preconditions.checkNotNull(type);
            }
        }
    }

    /**
     * Adds no state of its own. It only exposes the category and active fields that the base class
     * stores without getters.
     */
    static class NetworkMediaEventV2 extends NetworkMediaEvent implements MediaEvent {

        private NetworkMediaEventV2(@Nonnull Builder builder) {
            super(builder);
        }

        public NetworkCategory getCategory() {
            return mNetworkCategory;
        }

        public boolean isActive() {
            return mActive;
        }
    }
}
