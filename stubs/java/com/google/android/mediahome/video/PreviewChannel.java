// Stand-in for com.google.android.mediahome:video (TV home-screen channels), not served by Maven Central.
package com.google.android.mediahome.video;

import android.net.Uri;

public final class PreviewChannel {
    private final long id;
    private final String displayName;
    private final Uri appLinkIntentUri;

    PreviewChannel(long id, String displayName, Uri appLinkIntentUri) {
        this.id = id;
        this.displayName = displayName;
        this.appLinkIntentUri = appLinkIntentUri;
    }

    public long getId() { return id; }

    public String getDisplayName() { return displayName; }

    public Uri getAppLinkIntentUri() { return appLinkIntentUri; }

    PreviewChannel withId(long newId) { return new PreviewChannel(newId, displayName, appLinkIntentUri); }

    public static final class Builder {
        private long id = -1;
        private String displayName;
        private Uri appLinkIntentUri;

        public Builder setDisplayName(String displayName) { this.displayName = displayName; return this; }

        public Builder setAppLinkIntentUri(Uri uri) { this.appLinkIntentUri = uri; return this; }

        public PreviewChannel build() { return new PreviewChannel(id, displayName, appLinkIntentUri); }
    }
}
