package com.amazon.avod.playback.event.playback;

import javax.annotation.Nonnull;

/**
 * Event signaling that playback is chaptering through an ad.
 *
 * This event signifies a transition of playback through a chapter that is a piece of an ad. It is
 * solely used to inform clients that playback is moving from one "chapter" or "ad breakdown" to
 * another.
 */
public class AdChapteringEvent {
    /**
     * The note is the only data this event carries, so listeners can tell chapters apart only by
     * its text.
     */
    final String mChapteringNote;

    /**
     * Event indicating that playback has chaptered into an ad
     *
     * @param chapteringNote Arbitrary string to help differentiate the type of chapter, or a
     *                       free-form description field.
     */
    public AdChapteringEvent(@Nonnull final String chapteringNote) {
        // The note is stored exactly as passed in.
        this.mChapteringNote = chapteringNote;
    }

    /**
     * @return Arbitrary string to help differentiate the type of chapter, or a descriptive text
     *         string.
     */
    public String getChapteringNote() {
        return mChapteringNote;
    }
}
