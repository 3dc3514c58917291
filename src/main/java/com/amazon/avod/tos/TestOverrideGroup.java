package com.amazon.avod.tos;

import javax.annotation.Nonnull;

/**
 * Every testing feature override group should define an enum implementing this interface, categorizing
 * all of its features under its group.
 */
public interface TestOverrideGroup {
    /**
     * @return Group Name corresponding to a cluster.
     */
    @Nonnull
    String groupName();
}
