/*
 * Supplies the set of resource kinds that a playback resource request should ask for.
 */
package com.amazon.avod.prs;

import com.amazon.atvplaybackdevice.types.Resource;

import java.util.Set;

import javax.annotation.Nonnull;

public interface DesiredResource {
    @Nonnull
    Set<Resource> getDesiredResourcesSet();
}
