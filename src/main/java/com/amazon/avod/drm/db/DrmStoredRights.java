package com.amazon.avod.drm.db;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class represents immutable data about stored DRM rights.
 * They make up a part of the {@link DrmRecord}.
 */
public class DrmStoredRights {

    /**
     * For fields whose value is meaningless, set that value to this
     * constant.
     */
    public static final long MEANINGLESS = -1;

    /**
     * Margin before the expiry time within which a license counts as expiring soon.
     */
    private static final long MIN_VIEWING_PERIOD_SECONDS = 30;

    private final LicenseType mLicenseType;

    /**
     * Epoch seconds, compared with System.currentTimeMillis converted to seconds. Holds
     * MEANINGLESS (-1) when there is no expiry.
     */
    private final long mExpiryTimeInSeconds;

    /**
     * Only EXPIRES_AFTER_FIRST_USE holds a real value here. Every other type stores MEANINGLESS,
     * as enforced in the constructor.
     */
    private final long mViewingHours;

    /**
     * Creates a license which never expires.
     */
    @Nonnull
    public static DrmStoredRights newEternalLicense() {
        return new DrmStoredRights(LicenseType.ETERNAL, MEANINGLESS, MEANINGLESS);
    }

    /**
     * Creates a missing license, without expiry time or viewing hours.
     */
    @Nonnull
    public static DrmStoredRights newMissingLicense() {
        return new DrmStoredRights(LicenseType.MISSING, MEANINGLESS, MEANINGLESS);
    }

    /**
     * Creates a license which expires at the given time.
     */
    @Nonnull
    public static DrmStoredRights newFixedPeriodLicense(final long expiryTimeInSeconds) {
        return new DrmStoredRights(LicenseType.FIXED_PERIOD, expiryTimeInSeconds, MEANINGLESS);
    }

    /**
     * Creates a license with an expiry time and a number of viewing hours.
     */
    @Nonnull
    public static DrmStoredRights newExpiresAfterFirstUseLicense(final long expiryTimeInSeconds,
                                                                 final long viewingHours) {
        return new DrmStoredRights(LicenseType.EXPIRES_AFTER_FIRST_USE, expiryTimeInSeconds, viewingHours);
    }

    @Nonnull
    public static DrmStoredRights fromPersistedData(@Nonnull final LicenseType licenseType,
                                           final long expiryTimeInSeconds,
                                           final long viewingHours) {
        return new DrmStoredRights(licenseType, expiryTimeInSeconds, viewingHours);
    }

    /**
     * constructor
     *
     * @param licenseType
     *            must not be null
     * @param expiryTimeInSeconds required for FIXED_PERIOD, must be {@link #MEANINGLESS} for ETERNAL.
     * @param viewingHours            if licenseType is EXPIRES_AFTER_FIRST_USE, this must be set.
     *               Otherwise, it should be set to the value of {@link #MEANINGLESS}.
     */
    DrmStoredRights(@Nonnull final LicenseType licenseType,
                    final long expiryTimeInSeconds,
                    final long viewingHours) {
        // A null type fails with NullPointerException. Bad combinations below fail with
        // IllegalStateException from checkState, not IllegalArgumentException.
        Preconditions.checkNotNull(licenseType, "Bad DRM content rights [%s]: null license type field", this);

        // Missing is a special case, expiry time and viewing hours are not meaningful
        if (licenseType == LicenseType.MISSING) {
            // Whatever expiry and hours are passed for MISSING are logged and discarded, so all
            // missing licenses compare equal.
            PlayerDLog.logf("Returning Missing license, passed in expiry time %s, passed in viewing hours %s", expiryTimeInSeconds, viewingHours);
            mLicenseType = licenseType;
            mExpiryTimeInSeconds = MEANINGLESS;
            mViewingHours = MEANINGLESS;
        } else {
            // Only the exact value -1 counts as absent. Any other number, including 0 or another
            // negative, is taken as an expiry time. EXPIRES_AFTER_FIRST_USE accepts either.
            final boolean hasExpiryTime = expiryTimeInSeconds != MEANINGLESS;

            // Fixed period licenses need an expiry time, eternal ones must not have one
            if (licenseType == LicenseType.FIXED_PERIOD) {
                Preconditions.checkState(hasExpiryTime, "Bad content rights: '%s' license with no expiry time", licenseType);
            }

            if (licenseType == LicenseType.ETERNAL) {
                Preconditions.checkState(!hasExpiryTime, "Bad content rights: '%s' license with expiry time = %ss", licenseType, expiryTimeInSeconds);
            }

            // Only EXPIRES_AFTER_FIRST_USE licenses have meaningful viewing hours
            final boolean hasViewableHours = viewingHours != MEANINGLESS;
            final boolean isFreshLicense = licenseType == LicenseType.EXPIRES_AFTER_FIRST_USE;
            // Viewing hours must be set exactly when the type is EXPIRES_AFTER_FIRST_USE. So
            // FIXED_PERIOD with 48 hours fails, and EXPIRES_AFTER_FIRST_USE with MEANINGLESS
            // fails.
            Preconditions.checkState(isFreshLicense == hasViewableHours, "Bad content rights: '%s' license with viewing hours = %s", licenseType, viewingHours);

            mLicenseType = licenseType;
            mExpiryTimeInSeconds = expiryTimeInSeconds;
            mViewingHours = viewingHours;
        }
    }

    public boolean isPlayable() {
        // False for a missing license and from 30 seconds before expiry onward. Eternal licenses
        // stay playable.
        return !isMissing() && !isExpiredOrExpiringSoon();
    }

    public boolean isMissing() {
        return mLicenseType == LicenseType.MISSING;
    }

    /**
     * Gives the answer to whether or not the content is expirable:
     * <ul>
     * <li>eternal: no expiry</li>
     * <li>fixed_period: expirable</li>
     * <li>expires_after_first_use: expirable</li>
     * </ul>
     */
    public boolean isExpirable() {
        return mLicenseType == LicenseType.FIXED_PERIOD || mLicenseType == LicenseType.EXPIRES_AFTER_FIRST_USE;
    }

    /**
     *
     * @return true if the license is expirable and its expiry time has been reached.
     */
    public boolean isExpired() {
        if (!isExpirable()) {
            return false;
        }

        // Milliseconds are truncated to seconds. With expiry 1000, a clock at 999.9 s reads 999
        // and is not expired, while at 1000 s it is.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) >= mExpiryTimeInSeconds;
    }

    public boolean isExpiredOrExpiringSoon() {
        if (!isExpirable()) {
            return false;
        }

        // With expiry at 1000 s this turns true at 970 s, 30 seconds before isExpired does.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) >= mExpiryTimeInSeconds - MIN_VIEWING_PERIOD_SECONDS;
    }

    @Nonnull
    public LicenseType getLicenseType() {
        return mLicenseType;
    }

    /**
     * @return the expiry time in seconds, or {@link #MEANINGLESS} if there is none.
     */
    public long getExpiryTimeInSeconds() {
        return mExpiryTimeInSeconds;
    }

    /**
     * @return the viewing hours, or {@link #MEANINGLESS} if not in the {@link LicenseType#EXPIRES_AFTER_FIRST_USE} state.
     */
    public long getViewingHours() {
        return mViewingHours;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mLicenseType, mExpiryTimeInSeconds, mViewingHours);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final DrmStoredRights that = (DrmStoredRights)obj;
        return Objects.equal(mLicenseType, that.mLicenseType) &&
                Objects.equal(mExpiryTimeInSeconds, that.mExpiryTimeInSeconds) &&
                Objects.equal(mViewingHours, that.mViewingHours);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("type '")
          .append(mLicenseType)
          .append("'");
        if (mExpiryTimeInSeconds != MEANINGLESS) {
            // SimpleDateFormat is not thread-safe, so a fresh one is made per call. It formats in
            // the default time zone, which 'z' prints.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd 'at' hh:mm z", Locale.US);
            // Seconds times 1000 gives the milliseconds Date expects.
            sb.append(": valid until ")
              .append(sdf.format(new Date(mExpiryTimeInSeconds * 1000)));
        }

        if (mViewingHours != MEANINGLESS) {
            sb.append(": viewable for ")
              .append(mViewingHours)
              .append(" hours");
        }

        return sb.toString();
    }

    /**
     * Returns a single-line representation of this object: the short license type name,
     * the expiry time and the viewing hours, where present.
     */
    @Nonnull
    public String toQosNote() {
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper("")
                                                         .addValue(mLicenseType.getNameShort());
        if (mExpiryTimeInSeconds != MEANINGLESS) {
            // A 24-hour format with no zone shown, in the default time zone.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
            toStringHelper.add("until", sdf.format(new Date(mExpiryTimeInSeconds * 1000)));
        }

        if (mViewingHours != MEANINGLESS) {
            // 48 viewing hours prints as viewable=48hrs.
            toStringHelper.add("viewable", String.format(Locale.US, "%dhrs", mViewingHours));
        }

        return toStringHelper.toString();
    }

    /**
     * Recognised license types, each with a name used in the DB and a short name.
     */
    public enum LicenseType {
        /**
         * License is eternal and does not ever expire.
         */
        ETERNAL("eternal"),

        /**
         * License expires at a fixed expiry time.
         */
        FIXED_PERIOD("fixed_period", "started"),

        /**
         * License has an expiry time and a number of viewing hours.
         */
        EXPIRES_AFTER_FIRST_USE("expires_after_first_use", "unstarted"),

        /**
         * License is missing.
         */
        MISSING("missing");

        /**
         * Built after all constants exist. A new constant is reachable through fromString only
         * once it is added here, and a duplicate DB name makes build() throw.
         */
        private static final ImmutableMap<String, LicenseType> NAME_MAP = new ImmutableMap.Builder<String, LicenseType>()
                .put(ETERNAL.mNameInDB, ETERNAL)
                .put(FIXED_PERIOD.mNameInDB, FIXED_PERIOD)
                .put(EXPIRES_AFTER_FIRST_USE.mNameInDB, EXPIRES_AFTER_FIRST_USE)
                .put(MISSING.mNameInDB, MISSING)
                .build();

        private final String mNameInDB;

        private final String mNameShort;

        LicenseType(@Nonnull final String dbName) {
            // One-argument constants (ETERNAL, MISSING) use the DB name as the short name too.
            this(dbName, dbName);
        }

        LicenseType(@Nonnull final String dbName, @Nonnull final String nameShort) {
            mNameInDB = dbName;
            mNameShort = nameShort;
        }

        @Nonnull
        public static LicenseType fromString(@Nullable final String licenseTypeString){
            // A null or unrecognised string yields MISSING rather than an exception, so unknown
            // stored values read back as a missing license.
            LicenseType licenseType = NAME_MAP.get(licenseTypeString);
            if (licenseType == null) {
                PlayerDLog.logf("Unknown licenseType, LicenseType for licenseTypeString %s not found in map. returning MISSING license", licenseTypeString);
                licenseType = MISSING;
            }
            return licenseType;
        }

        @Nonnull
        public String getDBName() {
            return mNameInDB;
        }

        @Nonnull
        public String getNameShort() {
            return mNameShort;
        }

        @Override
        public String toString() {
            // Logging and string formatting of a type show its DB name, not the constant name.
            return this.getDBName();
        }
    }
}
