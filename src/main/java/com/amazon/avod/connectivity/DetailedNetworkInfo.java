package com.amazon.avod.connectivity;

import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A wrapper class that contains more information of a connected network than {@link android.net.NetworkInfo} does.
 */
public class DetailedNetworkInfo implements Parcelable {

    /**
     * Used whenever extra info is absent, so getExtraInfo() never returns null for objects built
     * by the public constructors.
     */
    private static final String DEFAULT_EXTRA_INFO = "";

    @Nonnull
    private final NetworkType mNetworkType;

    @Nonnull
    private final MobileNetworkClass mMobileNetworkClass;

    @Nonnull
    private final NetworkState mNetworkState;

    /**
     * An extra information of a connected network.
     *
     * <p>In Android, access point name (APN) is the extra information of a network connected by WAN. SSID
     * is the extra information of a network connected by Wi-Fi.</p>
     */
    @Nonnull
    private final String mExtraInfo;

    /**
     * Creates a special {@link DetailedNetworkInfo} from the caller override for QA purposes.
     */
    @Nonnull
    public static DetailedNetworkInfo createQAOverride(@Nonnull final NetworkType networkType, @Nullable final MobileNetworkClass mobileNetworkClass) {
        // Any type other than NO_CONNECTION is treated as full access.
        final NetworkState state = networkType == NetworkType.NO_CONNECTION ? NetworkState.NO_ACCESS : NetworkState.FULL_ACCESS;
        // A null class is printed as "null" here, even though FOUR_G is used below.
        final String extra = String.format("QA Override: %s/%s", networkType, mobileNetworkClass);

        // The FOUR_G default survives only for WAN; the constructor resets it to NONE for other
        // types.
        return new DetailedNetworkInfo(networkType, MoreObjects.firstNonNull(mobileNetworkClass, MobileNetworkClass.FOUR_G), state, extra);
    }

    /**
     * Creates a {@link DetailedNetworkInfo} from a {@link android.net.NetworkInfo}.
     *
     * @param networkInfo network info which will be parsed
     * @return converted {@link DetailedNetworkInfo}
     */
    @Nonnull
    public static DetailedNetworkInfo createFromNetworkInfo(@Nonnull final NetworkInfo networkInfo) {
        Preconditions.checkNotNull(networkInfo, "networkInfo");

        final NetworkType type = NetworkType.getTypeByNetworkInfo(networkInfo);
        final MobileNetworkClass networkClass = MobileNetworkClass.getClassByNetworkInfo(networkInfo);
        final NetworkState state = NetworkState.getStateByNetworkInfo(networkInfo);
        // May be null. The constructor replaces null with an empty string.
        final String extraInfo = networkInfo.getExtraInfo();

        return new DetailedNetworkInfo(type, networkClass, state, extraInfo);
    }

    /**
     * Creates a {@link DetailedNetworkInfo} from a {@link android.net.NetworkCapabilities}.
     *
     * @param networkCapabilities network capabilities which will be parsed
     * @param telephonyManager used to determine the mobile network class, may be null
     * @return converted {@link DetailedNetworkInfo}
     */
    public static DetailedNetworkInfo createFromNetworkCapabilities(@Nonnull final NetworkCapabilities networkCapabilities,
                                                                    @Nullable final TelephonyManager telephonyManager) {
        Preconditions.checkNotNull(networkCapabilities, "networkCapabilities");

        final NetworkType type = NetworkType.getTypeByNetworkCapabilities(networkCapabilities);
        // A null telephony manager or a missing phone-state permission gives UNKNOWN.
        final MobileNetworkClass networkClass = MobileNetworkClass.getClassByTelephonyManager(telephonyManager);
        final NetworkState state = NetworkState.getStateByNetworkCapabilities(networkCapabilities);

        // Capabilities carry no extra info, so it is stored as an empty string.
        return new DetailedNetworkInfo(type, networkClass, state);
    }

    /**
     * Constructor without an extra network information.
     *
     * @param networkType {@link NetworkType} of a current network.
     * @param mobileNetworkClass {@link MobileNetworkClass} of a current network.
     * @param networkState {@link NetworkState} of a current network.
     */
    public DetailedNetworkInfo(@Nonnull final NetworkType networkType, @Nonnull final MobileNetworkClass mobileNetworkClass,
            @Nonnull final NetworkState networkState) {
        this(networkType, mobileNetworkClass, networkState, null);
    }

    /**
     * Constructor with an extra network information.
     *
     * @param networkType {@link NetworkType} of a current network.
     * @param mobileNetworkClass {@link MobileNetworkClass} of a current network.
     * @param networkState {@link NetworkState} of a current network.
     * @param extraInfo There may be some extra information of a current network, for example,
     *                  access point name of a current network connected to WAN, SSID of a current
     *                  network connected to Wi-Fi.
     */
    public DetailedNetworkInfo(@Nonnull final NetworkType networkType, @Nonnull final MobileNetworkClass mobileNetworkClass,
            @Nonnull final NetworkState networkState, @Nullable final String extraInfo) {
        Preconditions.checkNotNull(networkType, "networkType");
        Preconditions.checkNotNull(mobileNetworkClass, "mobileNetworkClass");
        Preconditions.checkNotNull(networkState, "networkState");

        // Arguments are normalized so that equal network situations compare equal. A no-access
        // state forces NO_CONNECTION and empty extra info, whatever was passed in.
        mNetworkState = networkState;

        // The network with no access has NO_CONNECTION as the type.
        // There is no extra info for the network with no access.
        if (mNetworkState.isNoAccessState()) {
            mNetworkType = NetworkType.NO_CONNECTION;
            mExtraInfo = DEFAULT_EXTRA_INFO;
        } else {
            mNetworkType = networkType;
            mExtraInfo = extraInfo == null ? DEFAULT_EXTRA_INFO : extraInfo;
        }

        // Only WAN keeps its mobile class; for example, (WIFI, FOUR_G, FULL_ACCESS) stores class
        // NONE. This runs after the no-access override, so a no-access network also gets NONE.
        if (mNetworkType != NetworkType.WAN) {
            mMobileNetworkClass = MobileNetworkClass.NONE;
        } else {
            mMobileNetworkClass = mobileNetworkClass;
        }
    }

    private DetailedNetworkInfo(final Parcel in) {
        // Reads must follow the exact order used by writeToParcel.
        mNetworkType = in.readParcelable(NetworkType.class.getClassLoader());
        mMobileNetworkClass = in.readParcelable(MobileNetworkClass.class.getClassLoader());
        mNetworkState = in.readParcelable(NetworkState.class.getClassLoader());
        mExtraInfo = in.readString();
    }

    @Nonnull
    public NetworkType getNetworkType() {
        return mNetworkType;
    }

    @Nonnull
    public MobileNetworkClass getMobileNetworkClass() {
        return mMobileNetworkClass;
    }

    @Nonnull
    public NetworkState getNetworkState() {
        return mNetworkState;
    }

    @Nonnull
    public String getExtraInfo() {
        return mExtraInfo;
    }

    /**
     * Determines whether the device is connected to Wi-Fi and has full network access.
     *
     * @return true if the device is connected to Wi-Fi and has full network access.
     */
    public boolean hasWifiConnection() {
        // The Wi-Fi, WAN and Ethernet checks all also require full access.
        return mNetworkType == NetworkType.WIFI && hasFullNetworkAccess();
    }

    /**
     * Determines whether the device is connected a WAN network and has full network access.
     *
     * @return true if the device is connected to a WAN network and has full network access.
     */
    public boolean hasWanConnection() {
        return mNetworkType == NetworkType.WAN && hasFullNetworkAccess();
    }

    /**
     * Determines whether the device is connected to a Ethernet network and has full network access.
     *
     * @return true if the device is connected to a Ethernet network and has full network access.
     */
    public boolean hasEthernetConnection() {
        return mNetworkType == NetworkType.ETHERNET && hasFullNetworkAccess();
    }

    /**
     * Determines whether the device has full network access.
     *
     * @return true if the network state is full access.
     */
    public boolean hasFullNetworkAccess() {
        return mNetworkState == NetworkState.FULL_ACCESS;
    }

    /**
     * Determines whether the device has no network access.
     *
     * @return true if the device has no network to access.
     */
    public boolean hasNoNetworkAccess() {
        return mNetworkState == NetworkState.NO_ACCESS;
    }

    @Override
    public String toString() {
        // Extra info is logged only as its hash code, so SSID or APN text does not appear in the
        // output.
        return String.format(Locale.US, "DetailedNetworkInfo[type=%s, class=%s, state=%s, extra=%s]",
                             mNetworkType, mMobileNetworkClass, mNetworkState, mExtraInfo.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof DetailedNetworkInfo)) {
            return false;
        }

        final DetailedNetworkInfo rhs = (DetailedNetworkInfo) obj;

        // Compares the normalized fields, the same ones hashCode uses.
        return mNetworkType.equals(rhs.mNetworkType)
                && mMobileNetworkClass.equals(rhs.mMobileNetworkClass)
                && mNetworkState.equals(rhs.mNetworkState)
                && mExtraInfo.equals(rhs.mExtraInfo);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {mNetworkType, mMobileNetworkClass, mNetworkState, mExtraInfo});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order must match the Parcel constructor.
        dest.writeParcelable(mNetworkType, flags);
        dest.writeParcelable(mMobileNetworkClass, flags);
        dest.writeParcelable(mNetworkState, flags);
        dest.writeString(mExtraInfo);
    }

    public static final Parcelable.Creator<DetailedNetworkInfo> CREATOR = new Parcelable.Creator<DetailedNetworkInfo>() {
        @Override
        public DetailedNetworkInfo createFromParcel(final Parcel in) {
            return new DetailedNetworkInfo(in);
        }

        @Override
        public DetailedNetworkInfo[] newArray(final int size) {
            return new DetailedNetworkInfo[size];
        }
    };
}
