package com.amazon.avod.connectivity;

import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import javax.annotation.Nonnull;

/**
 * A subdivision for mobile networks based on the generation of cellular network technology,
 * for example {@link MobileNetworkClass#FOUR_G} or {@link MobileNetworkClass#THREE_G}.
 * Mobile network class and type are not the same thing. A mobile network class is based on the
 * technology generation of the mobile network. Conversely, there are multiple types of mobile networks
 * within a single technology generation.
 */
public enum MobileNetworkClass implements Parcelable {
    /**
     * Includes the mobile network types GPRS, EDGE, CDMA, 1xRTT, iDEN, GSM.
     */
    TWO_G("2G"),

    /**
     * Includes the mobile network types UMTS, EVDO 0, EVDO A, EVDO B, HSDPA, HSUPA, HSPA, HSPA+, eHRPD.
     */
    THREE_G("3G"),

    /**
     * Includes the mobile network types LTE, IWLAN.
     */
    FOUR_G("4G"),

    /**
     * Includes the mobile network types Nr.
     */
    FIVE_G("5G"),

    /**
     * Mobile network class cannot be determined from the mobile network.
     */
    UNKNOWN("Unknown"),

    /**
     * There is no mobile network.
     */
    NONE("None");

    /**
     * Display label. The parcel form uses name() instead.
     */
    @Nonnull
    private final String shortName;

    MobileNetworkClass(final String shortName) {
        this.shortName = shortName;
    }

    @Nonnull
    public String getShortName() {
        return shortName;
    }

    /**
     * Retrieves a {@link MobileNetworkClass} by a {@link android.telephony.TelephonyManager}
     *
     * @return elements within {@link MobileNetworkClass}
     */
    @Nonnull
    public static MobileNetworkClass getClassByTelephonyManager(final TelephonyManager telephonyManager) {
        // Null is allowed and maps to UNKNOWN instead of failing.
        if (telephonyManager == null) {
            return UNKNOWN;
        }

        try {
            return MobileNetworkClass.getClassByNetworkType(telephonyManager.getDataNetworkType());
        } catch (final SecurityException e) {
            // Thrown when the app lacks the Manifest.permission.READ_PHONE_STATE permission.
            return UNKNOWN;
        }
    }

    /**
     * Retrieves a {@link MobileNetworkClass} by a {@link android.net.NetworkInfo}
     *
     * @param networkInfo Network information which will be parsed.
     *
     * @return elements within {@link MobileNetworkClass}
     */
    @Deprecated
    @Nonnull
    public static MobileNetworkClass getClassByNetworkInfo(final NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return UNKNOWN;
        }

        return MobileNetworkClass.getClassByNetworkType(networkInfo.getSubtype());
    }

    /**
     * Retrieves a {@link MobileNetworkClass} by a {@link TelephonyManager} network type.
     *
     * @param networkType network type constant from {@link TelephonyManager}.
     *
     * @return the matching {@link MobileNetworkClass}, or {@link #UNKNOWN} if the type is unknown.
     */
    @Nonnull
    static MobileNetworkClass getClassByNetworkType(final int networkType) {
        // Codes not listed here, including newer radio types, fall through to UNKNOWN. A new type
        // is classified only after a case is added here.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return TWO_G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return THREE_G;
            // IWLAN is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return FOUR_G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return FIVE_G;
            default:
                return UNKNOWN;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The constant name is the parcel form. valueOf throws IllegalArgumentException for a name
        // that matches no constant.
        dest.writeString(name());
    }

    public static final Parcelable.Creator<MobileNetworkClass> CREATOR = new Parcelable.Creator<MobileNetworkClass>() {
        @Override
        public MobileNetworkClass createFromParcel(final Parcel in) {
            // Must remain the inverse of writeToParcel.
            return MobileNetworkClass.valueOf(in.readString());
        }

        @Override
        public MobileNetworkClass[] newArray(final int size) {
            return new MobileNetworkClass[size];
        }
    };
}
