/*
 * Classifies a network as having full Internet access or none, from either a legacy NetworkInfo or
 * a NetworkCapabilities object. The value can be carried in a Parcel and reported as a metric,
 * both by its constant name.
 */
package com.amazon.avod.connectivity;

import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Type for reporting whether the device can access the public Internet to send network requests.
 *
 * Derived from android.net.NetworkInfo.DetailedState or android.net.NetworkCapabilities.
 */
public enum NetworkState implements Parcelable, MetricParameter {

    FULL_ACCESS,
    NO_ACCESS;

    public static NetworkState getStateByNetworkInfo(@Nonnull final NetworkInfo info) {
        // Only the CONNECTED detailed state counts as full access; CONNECTING, SUSPENDED,
        // DISCONNECTED or any other state maps to NO_ACCESS.
        if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            return FULL_ACCESS;
        }
        return NO_ACCESS;
    }

    /**
     * This method should only be called if the {@code capabilities} was explicitly retrieved from
     * {@link android.net.ConnectivityManager#getNetworkCapabilities(android.net.Network)}
     */
    public static NetworkState getStateByNetworkCapabilities(
            @Nonnull final NetworkCapabilities capabilities) {
        // Both capabilities are required, so a network that offers Internet but has not been
        // validated by the system still reports NO_ACCESS.
        if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return FULL_ACCESS;
        }
        return NO_ACCESS;
    }

    public boolean isFullNetworkAccessState() {
        return this == FULL_ACCESS;
    }

    public boolean isNoAccessState() {
        return this == NO_ACCESS;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The constant is written by name, and createFromParcel restores it with valueOf. A name
        // that no longer matches a constant, for example after a rename, makes valueOf throw
        // IllegalArgumentException.
        dest.writeString(name());
    }

    public static final Parcelable.Creator<NetworkState> CREATOR
            = new Parcelable.Creator<NetworkState>() {
        @Override
        public NetworkState createFromParcel(final Parcel source) {
            return NetworkState.valueOf(source.readString());
        }
        @Override
        public NetworkState[] newArray(final int size) {
            return new NetworkState[size];
        }
    };
}
