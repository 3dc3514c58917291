// Stand-in for com.google.android.mediahome:video (TV home-screen channels), not served by Maven Central.
package com.google.android.mediahome.video;

public final class WatchNextProgram extends BaseProgram {
    int watchNextType;
    long lastEngagementTimeUtcMillis;

    public int getWatchNextType() { return watchNextType; }
    public long getLastEngagementTimeUtcMillis() { return lastEngagementTimeUtcMillis; }

    public static final class Builder extends BaseProgram.Builder<Builder> {
        private int watchNextType;
        private long lastEngagementTimeUtcMillis;

        public Builder setWatchNextType(int type) { this.watchNextType = type; return this; }

        public Builder setLastEngagementTimeUtcMillis(long millis) { this.lastEngagementTimeUtcMillis = millis; return this; }

        public WatchNextProgram build() {
            WatchNextProgram p = new WatchNextProgram();
            fill(p);
            p.watchNextType = watchNextType;
            p.lastEngagementTimeUtcMillis = lastEngagementTimeUtcMillis;
            return p;
        }
    }
}
