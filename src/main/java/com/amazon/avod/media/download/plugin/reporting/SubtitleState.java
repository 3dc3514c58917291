package com.amazon.avod.media.download.plugin.reporting;

import javax.annotation.Nonnull;

/** Models the one of the possible states a subtitle track can be at any given time. */
public enum SubtitleState {
    /** The subtitles were enabled. */
    ENABLED("Enabled", "Enabled"),
    /** The subtitles were disabled. */
    DISABLED("Disabled", "Disabled"),
    /** There was a change in subtitle language. */
    LANGUAGE_CHANGED("LanguageChanged", "Enabled"),
    ;

    private final String mName;
    private final String mEventSubtype;

    /**
     * The QoS name is distinct per state, while the event subtype folds LANGUAGE_CHANGED into
     * "Enabled", as the subtitles stay on.
     */
    private SubtitleState(final String mName, final String eventSubtype) {
        this.mName = mName;
        mEventSubtype = eventSubtype;
    }

    @Nonnull
    String getQosName() {
        return mName;
    }

    @Nonnull
    String getEventSubtype() {
        return mEventSubtype;
    }
}
