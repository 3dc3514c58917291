/*
 * Maps the device's current connection to one of five kinds. A legacy NetworkInfo type code goes
 * through a lookup table, while NetworkCapabilities is checked transport by transport. Neither
 * factory ever returns NO_CONNECTION. Predicates test for each kind, and the value travels through
 * a Parcel by constant name.
 */
package com.amazon.avod.connectivity;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Represents the network connectivity the device may or may not have.
 */
public enum NetworkType implements Parcelable {

    NO_CONNECTION,
    WIFI,
    WAN,
    ETHERNET,
    OTHER;

    /**
     * Keys are ConnectivityManager TYPE_* codes, and only Wi-Fi, mobile and Ethernet are listed,
     * so every other code falls through to OTHER.
     */
    private static final Map<Integer, NetworkType> NETWORK_TYPE_MAP;

    static {
        NETWORK_TYPE_MAP = new HashMap<>();
        NETWORK_TYPE_MAP.put(ConnectivityManager.TYPE_WIFI, WIFI);
        NETWORK_TYPE_MAP.put(ConnectivityManager.TYPE_MOBILE, WAN);
        NETWORK_TYPE_MAP.put(ConnectivityManager.TYPE_ETHERNET, ETHERNET);
    }

    public static NetworkType getTypeByNetworkInfo(@Nonnull final NetworkInfo info) {
        final int type = info.getType();
        // The containsKey check keeps get from returning null for an unlisted type code; for
        // example, TYPE_BLUETOOTH or TYPE_VPN yields OTHER.
        if (!NETWORK_TYPE_MAP.containsKey(type)) {
            return OTHER;
        }

        return NETWORK_TYPE_MAP.get(type);
    }

    /**
     * This method should only be called if the {@code capabilities} was explicitly retrieved from
     * {@link android.net.ConnectivityManager#getNetworkCapabilities(android.net.Network)}
     */
    public static NetworkType getTypeByNetworkCapabilities(
            @Nonnull final NetworkCapabilities capabilities) {
        // The checks run in a fixed order, so a network reporting several transports takes the
        // first match. One with both Wi-Fi and cellular is WIFI, and one with only a VPN transport
        // is OTHER.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return WAN;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return ETHERNET;
        }
        return OTHER;
    }

    public boolean isNoConnectionType() {
        return this == NO_CONNECTION;
    }

    public boolean isWifiType() {
        return this == WIFI;
    }

    public boolean isWanType() {
        return this == WAN;
    }

    public boolean isEthernetType() {
        return this == ETHERNET;
    }

    public boolean isOtherType() {
        return this == OTHER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Written by name and read back with valueOf, so an unknown name in the parcel throws
        // IllegalArgumentException.
        dest.writeString(name());
    }

    public static final Creator<NetworkType> CREATOR
            = new Parcelable.Creator<NetworkType>() {
        @Override
        public NetworkType createFromParcel(final Parcel source) {
            return NetworkType.valueOf(source.readString());
        }

        @Override
        public NetworkType[] newArray(final int size) {
            return new NetworkType[size];
        }
    };
}
