package com.amazon.avod.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.upgrade.UpgradeManager;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import javax.annotation.Nonnull;

/**
 * Lazily creates and holds a {@link DBOpenHelper}.
 *
 * <p>Thread-safe.
 */
public class DBOpenHelperSupplier {
    protected final Object mLock = new Object();

    /**
     * Volatile so the unlocked read in get() sees a fully published helper.
     */
    protected volatile DBOpenHelper mDBOpenHelper = null;
    protected final Context mContext;
    protected final Supplier<ADatabaseInstance> mADatabaseInstance;
    protected final Supplier<UpgradeManager<SQLiteDatabase>> mUpgradeManager;

    /**
     * Creates a new {@link DBOpenHelperSupplier} out of specified objects.
     *
     * @param context being used by this Android application; must not be {@code null}
     * @param upgradeManager already configured for upgrading the table defined by the
     *     {@link DBOpenHelper} it must supply; must not be {@code null}
     * @param aDatabaseInstance for which this DBOpenHelper should be created; must not be
     *     {@code null}
     * @throws NullPointerException if any arguments are null
     */
    public DBOpenHelperSupplier(@Nonnull final Context context,
                                @Nonnull final UpgradeManager<SQLiteDatabase> upgradeManager,
                                @Nonnull final ADatabaseInstance aDatabaseInstance) {
        // Checked here because the lambdas below capture the values and would otherwise defer any
        // failure.
        Preconditions.checkNotNull(aDatabaseInstance, "aDatabaseInstance");
        Preconditions.checkNotNull(upgradeManager, "upgradeManager");

        mContext = Preconditions.checkNotNull(context, "context");
        // Constant suppliers let both constructors share one creation path in get().
        mADatabaseInstance = () -> aDatabaseInstance;
        mUpgradeManager = () -> upgradeManager;
    }

    /**
     * Creates a new {@link DBOpenHelperSupplier} out of specified objects.
     *
     * @param context being used by this Android application; must not be {@code null}
     * @param upgradeManager instance supplier has already been configured to upgrade the table
     *     defined by the {@link DBOpenHelper} it must supply; must not be {@code null}
     * @param aDatabaseInstance supplier supplies the instance for which this DBOpenHelper should
     *     be created; must not be {@code null}
     * @throws NullPointerException if any arguments are null
     */
    public DBOpenHelperSupplier(@Nonnull final Context context,
                                @Nonnull final Supplier<UpgradeManager<SQLiteDatabase>> upgradeManager,
                                @Nonnull final Supplier<ADatabaseInstance> aDatabaseInstance) {
        mContext = Preconditions.checkNotNull(context, "context");
        mADatabaseInstance = Preconditions.checkNotNull(aDatabaseInstance, "aDatabaseInstance");
        mUpgradeManager = Preconditions.checkNotNull(upgradeManager, "upgradeManager");
    }

    /**
     * Obtains a {@link DBOpenHelper} instance, lazy loading it if necessary with the
     * configuration provided in the constructor.
     */
    public DBOpenHelper get() {
        // Fast path without the lock once a helper exists.
        DBOpenHelper currentRef = mDBOpenHelper;
        if (currentRef != null) {
            return currentRef;
        }

        synchronized (mLock) {
            // Re-read under the lock so that racing threads create only one helper.
            currentRef = mDBOpenHelper;
            if (currentRef != null) {
                return currentRef;
            }

            // The suppliers are called only when a helper is created. After reset they are called
            // again.
            currentRef = new DBOpenHelper(mContext, mADatabaseInstance.get(), mUpgradeManager.get());
            mDBOpenHelper = currentRef;
            return currentRef;
        }
    }

    /**
     * Deletes the local database cache and drops the held {@link DBOpenHelper}.
     */
    public boolean deleteDatabase() {
        // Creates a helper first if none is held. Dropping it afterwards makes the next get()
        // build a fresh one.
        final boolean didDelete = get().deleteDatabase();
        reset();
        return didDelete;
    }

    private void reset() {
        synchronized (mLock) {
            mDBOpenHelper = null;
        }
    }
}
