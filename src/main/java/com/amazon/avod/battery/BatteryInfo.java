package com.amazon.avod.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.amazon.avod.util.DLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.EnumSet;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This class contains battery information for the device. Instances are
 * immutable as that information is a snapshot in time.
 * Battery information includes:
 * <ul>
 * <li>level, a percentage representation of battery capacity
 * <li>health, an assessment of the health of the battery
 * <li>powerSource, the method used to charge the battery, if any
 * <li>status, the current state of the battery, such as fully charged
 * <li>temperature, a temperature of the battery
 * <li>voltage, the current battery voltage
 * </ul>
 */
public class BatteryInfo {
    /**
     * Fallbacks used when no battery Intent exists, and as clamp floors in the constructor.
     */
    private static final float DEFAULT_BATTERY_LEVEL = 0;
    private static final int DEFAULT_BATTERY_TEMPERATURE = 0;
    private static final int DEFAULT_BATTERY_VOLTAGE = 0;

    private final Status mStatus;
    private final Health mHealth;
    private final PowerSource mPowerSoruce;
    private final float mLevel;
    private final int mTemperature;
    private final int mVoltage;


    /**
     * Obtains and returns information on the current state of the device's battery.
     *
     * <p>Note that the information returned by this method is a snapshot in time.
     *
     *  @param context Context for this application
     *  @return A BatteryInfo object containing a snapshot of the battery's current state
     */
    @Nonnull
    public static BatteryInfo getBatteryInfo(@Nonnull final Context context) {
        // A null receiver returns the current sticky battery Intent without registering anything.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        final Intent batteryStatus = context.registerReceiver(null, filter);

        if (batteryStatus == null) {
            // No sticky battery Intent is available; fall back to the defaults.
            return new BatteryInfo(Status.UNKNOWN, Health.UNKNOWN, PowerSource.NOT_PLUGGED,
                    DEFAULT_BATTERY_LEVEL, DEFAULT_BATTERY_TEMPERATURE, DEFAULT_BATTERY_VOLTAGE);
        }

        // Note that level, temperature, and voltage are populated with
        // default values if the intent is missing the relevant extras
        final int rawLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        final float level;
        // Missing extras or a zero scale give a -1 sentinel. Because it falls outside 0 to 100,
        // the constructor replaces it with DEFAULT_BATTERY_LEVEL. This also avoids dividing by
        // zero.
        if (rawLevel == -1 || scale == -1 || scale == 0) {
            level = -1;
        } else {
            // Percentage of the reported scale. For example, rawLevel 50 with scale 200 gives 50 /
            // 200 * 100 = 25.0.
            level = (float) rawLevel / scale * 100.0f;
        }

        final int defaultTemperature = 0;
        final int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
                defaultTemperature);

        final int defaultVoltage = 0;
        final int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, defaultVoltage);

        // A missing health extra reads as UNSPECIFIED_FAILURE, while status and power source
        // default to UNKNOWN and NOT_PLUGGED.
        final Health health = Health.fromIntValue(batteryStatus.getIntExtra(
                BatteryManager.EXTRA_HEALTH, Health.UNSPECIFIED_FAILURE.getValue()));

        final Status status = Status.fromIntValue(batteryStatus.getIntExtra(
                BatteryManager.EXTRA_STATUS, Status.UNKNOWN.getValue()));

        final PowerSource powerSource = PowerSource.fromIntValue(batteryStatus.getIntExtra(
                BatteryManager.EXTRA_PLUGGED, PowerSource.NOT_PLUGGED.getValue()));

        final BatteryInfo batteryInfo = new BatteryInfo(status, health, powerSource, level, temperature, voltage);
        DLog.logf("Battery Info: " + batteryInfo);
        return batteryInfo;
    }

    /**
     * Enum arguments must be non-null. Numeric arguments are normalised here, so every instance
     * holds a level in 0 to 100 and non-negative temperature and voltage.
     */
    BatteryInfo(@Nonnull final Status status, @Nonnull final Health health,
            @Nonnull final PowerSource powerSource, final float level, final int temperature, final int voltage) {
        mStatus = Preconditions.checkNotNull(status, "status");
        mHealth = Preconditions.checkNotNull(health, "health");
        mPowerSoruce = Preconditions.checkNotNull(powerSource, "powerSource");
        // NaN also fails both comparisons and becomes the default.
        mLevel = (level >= 0 && level <= 100) ? level : DEFAULT_BATTERY_LEVEL;
        // Negative values are replaced by the defaults
        mTemperature = Math.max(temperature, DEFAULT_BATTERY_TEMPERATURE);
        mVoltage = Math.max(voltage, DEFAULT_BATTERY_VOLTAGE);
    }

    public enum Status {

        UNKNOWN(BatteryManager.BATTERY_STATUS_UNKNOWN),

        CHARGING(BatteryManager.BATTERY_STATUS_CHARGING),

        DISCHARGING(BatteryManager.BATTERY_STATUS_DISCHARGING),

        FULL(BatteryManager.BATTERY_STATUS_FULL),

        NOT_CHARGING(BatteryManager.BATTERY_STATUS_NOT_CHARGING);

        private final int mValue;
        private static final Map<Integer, Status> mValueMap = Maps.newHashMap();

        static {
            // Runs after all constants exist. A later constant with the same value would overwrite
            // an earlier entry.
            for (final Status type : EnumSet.allOf(Status.class)) {
                mValueMap.put(type.mValue, type);
            }
        }

        private Status(final int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unknown platform values map to UNKNOWN instead of throwing.
         */
        public static Status fromIntValue(final int value) {
            if (mValueMap.containsKey(value)) {
                return mValueMap.get(value);
            }
            DLog.devf("Error value %s does not correspond to a known enum value", value);
            return UNKNOWN;
        }
    }

    public enum Health {
        COLD(BatteryManager.BATTERY_HEALTH_COLD),

        DEAD(BatteryManager.BATTERY_HEALTH_DEAD),

        GOOD(BatteryManager.BATTERY_HEALTH_GOOD),

        OVERHEAT(BatteryManager.BATTERY_HEALTH_OVERHEAT),

        OVER_VOLTAGE(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE),

        // Value 1, the platform's unknown health state
        UNKNOWN(BatteryManager.BATTERY_PLUGGED_AC),

        UNSPECIFIED_FAILURE(BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE);

        private final int mValue;
        private static final Map<Integer, Health> mValueMap = Maps.newHashMap();

        static {
            for (final Health type : EnumSet.allOf(Health.class)) {
                mValueMap.put(type.mValue, type);
            }
        }

        private Health(final int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unknown platform values map to UNSPECIFIED_FAILURE.
         */
        public static Health fromIntValue(final int value) {
            if (mValueMap.containsKey(value)) {
                return mValueMap.get(value);
            }
            DLog.devf("Error value %s does not correspond to a known enum value", value);
            return UNSPECIFIED_FAILURE;
        }
    }

    // BatteryManager did not advertise a constant device unplugged state

    public enum PowerSource {

        NOT_PLUGGED(0),

        AC(BatteryManager.BATTERY_PLUGGED_AC),

        USB(BatteryManager.BATTERY_PLUGGED_USB),

        WIRELESS(BatteryManager.BATTERY_PLUGGED_WIRELESS);

        private final int mValue;
        private static final Map<Integer, PowerSource> mValueMap = Maps.newHashMap();

        static {
            for (final PowerSource type : EnumSet.allOf(PowerSource.class)) {
                mValueMap.put(type.mValue, type);
            }
        }

        private PowerSource(final int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unknown platform values map to NOT_PLUGGED, the same default used when the plugged extra
         * is missing.
         */
        public static PowerSource fromIntValue(final int value) {
            if (mValueMap.containsKey(value)) {
                return mValueMap.get(value);
            }
            DLog.devf("Error value %s does not correspond to a known enum value", value);
            return NOT_PLUGGED;
        }
    }

    public float getLevel() {
        return mLevel;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public int getVoltage() {
        return mVoltage;
    }

    @Nonnull
    public Health getHealth() {
        return mHealth;
    }

    @Nonnull
    public PowerSource getPowerSource() {
        return mPowerSoruce;
    }

    @Nonnull
    public Status getStatus() {
        return mStatus;
    }

    @Override
    @Nonnull
    public String toString() {
        // Nonnull message means that we can safely suppress warnings concerning
        // mixing Strings and CharSequences
        @SuppressWarnings("StringBufferReplaceableByString")
        @Nonnull final String message =
                        new StringBuilder()
                                .append(MoreObjects.toStringHelper(this)
                                        .add("Status", mStatus)
                                        .add("Health", mHealth)
                                        .add("Power source", mPowerSoruce)
                                        .add("Level", mLevel)
                                        .add("Temperature", mTemperature)
                                        .add("Voltage", mVoltage))
                                .toString();

        return message;
    }
}
