/*
 * Builds a new SmoothStreamingContentUrlSwitchingPolicy for fragment or manifest downloads on each
 * call. It reads the limits from CdnSwitchConfig.INSTANCE at that moment, so every new policy gets
 * the current config values.
 */
package com.amazon.avod.content.urlvending;

import com.amazon.avod.content.ContentException;
import com.google.common.collect.ImmutableMap;

public class ContentUrlSwitchingPolicyFactory {

    /**
     * Smooth streaming content fragment switching version instance.
     */
    public ContentUrlSwitchingPolicy newContentUrlSwitchingPolicyForFragment() {
        // Per-error try limits cover only CDN_ERROR and NETWORK_ERROR; other errors have no entry
        // in the map.
        return new SmoothStreamingContentUrlSwitchingPolicy(CdnSwitchConfig.INSTANCE.getMaxNumberTriesPerFragment(),
                new ImmutableMap.Builder<ContentException.ContentError, Integer>()
                .put(ContentException.ContentError.CDN_ERROR, CdnSwitchConfig.INSTANCE.getMaxNumberTriesForCdnError())
                .put(ContentException.ContentError.NETWORK_ERROR, CdnSwitchConfig.INSTANCE.getMaxNumberTriesForNetworkError())
                .build(), CdnSwitchConfig.INSTANCE.getWindowToRememberErrors(),
                CdnSwitchConfig.INSTANCE.getMaxNumberOfCDNSwitchesPerWindow(),
                CdnSwitchConfig.INSTANCE.getWindowToRememberCDNSwitches());
    }

    /**
     * Smooth streaming content manifest switching version instance.
     */
    public ContentUrlSwitchingPolicy newContentUrlSwitchingPolicyForManifest() {
        // Uses the manifest try limit, an empty per-error map, and Integer.MAX_VALUE where the
        // fragment policy passes the configured switches-per-window cap; both error and switch
        // windows match the fragment policy.
        return new SmoothStreamingContentUrlSwitchingPolicy(CdnSwitchConfig.INSTANCE.getMaxNumberTriesPerManifest(),
                new ImmutableMap.Builder<ContentException.ContentError, Integer>().build(),
                CdnSwitchConfig.INSTANCE.getWindowToRememberErrors(), Integer.MAX_VALUE,
                CdnSwitchConfig.INSTANCE.getWindowToRememberCDNSwitches());
    }
}
