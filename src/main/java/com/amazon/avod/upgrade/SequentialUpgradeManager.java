package com.amazon.avod.upgrade;

import com.amazon.avod.util.DLog;

import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Default implementation of an {@link UpgradeManager} that accepts and applies upgrade actions in order.
 */
public class SequentialUpgradeManager<T> implements UpgradeManager<T> {
    /**
     * Keys are kept in ascending version order. Registering the same version again replaces the
     * earlier action.
     */
    private final SortedMap<Integer, UpgradeAction<? super T>> mSortedMap = new TreeMap<Integer, UpgradeAction<? super T>>();

    /**
     * Register an action for a particular version. Actions whose version lies in [fromVersion, toVersion)
     * are applied in version order by {@link #upgrade}.
     *
     * @param upgradeToVersion The version key of this action.
     * @param action the UpgradeAction to register.
     */
    public void register(int upgradeToVersion, UpgradeAction<? super T> action) {
        if (action == null) {
            throw new NullPointerException();
        }

        mSortedMap.put(upgradeToVersion, action);
    }

    @Override
    public void upgrade(T object, int fromVersion, int toVersion) {
        DLog.logf("Upgrading %s from %d to %d", object, fromVersion, toVersion);

        // Equal versions are rejected as an error, not treated as a no-op.
        if (fromVersion >= toVersion) {
            throw new IllegalStateException(String.format(Locale.US, "fromVersion(%d) should be less than toVersion(%d)", fromVersion, toVersion));
        }

        // The range is half-open. For example, upgrading from 2 to 5 runs the actions at 2, 3 and
        // 4, but not 5. If an action throws, the loop stops and the earlier actions stay applied.
        for (UpgradeAction<? super T> action : mSortedMap.subMap(fromVersion, toVersion).values()) {
            DLog.logf("Upgrading %s from %d to %d. Applying action [%s].", object, fromVersion, toVersion, action);
            action.applyUpgrade(object);
            DLog.logf("Action [%s] complete.", action);
        }
    }
}
