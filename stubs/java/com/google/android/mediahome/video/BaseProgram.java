// Stand-in for com.google.android.mediahome:video (TV home-screen channels), not served by Maven Central.
package com.google.android.mediahome.video;

import android.net.Uri;

public abstract class BaseProgram {
    long id = -1;
    int type;
    String title;
    String description;
    Uri posterArtUri;
    Uri intentUri;
    String internalProviderId;

    public long getId() { return id; }
    public int getType() { return type; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public Uri getPosterArtUri() { return posterArtUri; }
    public Uri getIntentUri() { return intentUri; }
    public String getInternalProviderId() { return internalProviderId; }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        int type;
        String title;
        String description;
        Uri posterArtUri;
        Uri intentUri;
        String internalProviderId;

        public T setType(int type) { this.type = type; return (T) this; }
        public T setTitle(String title) { this.title = title; return (T) this; }
        public T setDescription(String description) { this.description = description; return (T) this; }
        public T setPosterArtUri(Uri uri) { this.posterArtUri = uri; return (T) this; }
        public T setIntentUri(Uri uri) { this.intentUri = uri; return (T) this; }
        public T setInternalProviderId(String id) { this.internalProviderId = id; return (T) this; }

        void fill(BaseProgram p) {
            p.type = type; p.title = title; p.description = description; p.posterArtUri = posterArtUri;
            p.intentUri = intentUri; p.internalProviderId = internalProviderId;
        }
    }
}
