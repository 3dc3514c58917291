// Stand-in for com.google.android.mediahome:video (TV home-screen channels), not served by Maven Central.
package com.google.android.mediahome.video;

public final class PreviewProgram extends BaseProgram {
    long channelId;

    public long getChannelId() { return channelId; }

    public static final class Builder extends BaseProgram.Builder<Builder> {
        private long channelId;

        public Builder setChannelId(long channelId) { this.channelId = channelId; return this; }

        public PreviewProgram build() {
            PreviewProgram p = new PreviewProgram();
            fill(p);
            p.channelId = channelId;
            return p;
        }
    }
}
