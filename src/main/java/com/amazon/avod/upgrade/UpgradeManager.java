package com.amazon.avod.upgrade;

/**
 * Brings an object (e.g. a database) from one version to another by applying the {@link UpgradeAction}s in
 * between.
 *
 * @param <T> The type of the object being upgraded.
 */
public interface UpgradeManager<T> {

    /**
     * Upgrades the object from {@code fromVersion} to {@code toVersion}.
     */
    void upgrade(T object, int fromVersion, int toVersion);
}
