package com.amazon.avod.ads.parser.vast;

import javax.annotation.Nullable;

/**
 * Represents &lt;AdSystem&gt; element.
 */
public class VastAdSystem {

    private final String mVersion;
    private final String mAdServer;

    /**
     * @param version   Version string.
     * @param adServer  Ad server string.
     */
    public VastAdSystem(@Nullable final String version, @Nullable final String adServer) {
        // Both values may be null and are returned unchanged.
        this.mVersion = version;
        this.mAdServer = adServer;
    }

    /**
     * Gets the version string.
     * @return Version string.
     */
    @Nullable
    public String getVersion() {
        return mVersion;
    }

    /**
     * Gets the ad server string.
     * @return Ad server string.
     */
    @Nullable
    public String getAdServer() {
        return mAdServer;
    }
}
