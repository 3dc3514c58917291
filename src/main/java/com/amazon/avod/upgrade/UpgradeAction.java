package com.amazon.avod.upgrade;

/**
 * One step of an upgrade, applied by an {@link UpgradeManager} to the object being upgraded (e.g. a database)
 * to bring it to the version the action is registered for.
 *
 * @param <T> The type of the object being upgraded.
 */
public interface UpgradeAction<T> {

    /**
     * Applies this upgrade step to the given object.
     */
    void applyUpgrade(T object);
}
