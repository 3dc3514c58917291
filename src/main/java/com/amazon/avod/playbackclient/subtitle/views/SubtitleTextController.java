package com.amazon.avod.playbackclient.subtitle.views;

import android.view.ViewGroup;

import com.amazon.avod.playbackclient.subtitle.SubtitleEventReporter;
import com.amazon.avod.playbackclient.subtitle.internal.CompositeSubtitleElement;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.views.util.SubtitleRenderPreset;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.ImmutableSet;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Controls the views that display subtitle text.
 */
public abstract class SubtitleTextController {
    /**
     * AtomicBoolean makes a flag set on one thread visible to checks on other threads. This class
     * only ever sets it to true.
     */
    private final AtomicBoolean mIsViewInitialized = new AtomicBoolean(false);

    /**
     * Call this method to make sure the views have been initialized
     *
     * @param operation A string to describe the operation that is about to carry out.
     *          It will be printed out if views have not been initialized.
     * @return true if the views have been initialized
     */
    protected boolean checkViewInitialized(@Nonnull final String operation) {
        checkNotNull(operation, "operation");
        // Subclasses call this before touching views. It warns and returns false instead of
        // throwing, so the caller must skip the operation itself.
        if (!mIsViewInitialized.get()) {
            // The operation name goes into the log line, for example "Abort
            // SubtitleTextController#showSubtitle".
            PlayerDLog.warnf("Abort SubtitleTextController#%s: The view of this SubtitleTextController has not been"
                    + " initialized", operation);
            return false;
        }
        return true;
    }

    /**
     * Sets view is initialized
     */
    protected void setViewInitialized() {
        // Subclasses call this once their views exist. Nothing in this class sets the flag back to
        // false, so later checks keep passing.
        mIsViewInitialized.set(true);
    }

    /**
     * Applies font scale to the view.
     *
     * @param fontScale the font scale to apply
     */
    public void applyFontScale(final int fontScale) {

    }

    /**
     * Applies the render preset to the view.
     */
    public abstract void applyRenderPreset(@Nonnull final SubtitleRenderPreset renderPreset);

    /**
     * Applies the language code to the view.
     */
    public abstract void applyLanguageCode(@Nonnull final String languageCode);

    /**
     * Sets the available subtitle languages
     */
    public void setAvailableLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> languages) {
        // Optional
    }

    /**
     * Hides a piece of sample text.
     */
    public void hideSample() {
        // Optional
    }

    /**
     * Hides a line of subtitles.
     */
    public abstract void hideSubtitle();

    /**
     * Sets the text contents to be shown by {@link #showSubtitle()}.
     *
     * @param compositeSubtitle A textual information object
     */
    public abstract void setSubtitle(final CompositeSubtitleElement compositeSubtitle);

    /**
     * Shows the text contents which have been set by {@link #setSubtitle(CompositeSubtitleElement)}.
     */
    public abstract void showSubtitle();

    /**
     * Returns whether the subtitle is showing.
     *
     * @return true when the text view is being displayed
     */
    public abstract boolean isSubtitleShowing();

    /**
     * Initializes the views inside the given content view.
     */
    public abstract void initializeViews(@Nonnull final ViewGroup contentView);

    /**
     * Resets the views.
     */
    public abstract void reset();

    /**
     * Shows/hides the subtitle menu.
     *
     * @param isShowing true indicates the subtitle menu is showing.
     */
    public abstract void setSubtitleMenuShowing(final boolean isShowing);

    /*
     * Initializes this controller with the subtitle event reporter.
     */
    public abstract void initialize(final SubtitleEventReporter subtitleEventReporter);

    /**
     * Sets a subtitle or a forced narrative to be visible or hidden.
     */
    public void toggleSubtitle(final boolean isEnabled) {
        // Optional
    }

    /**
     * Sets a sample subtitle text to be visible or hidden.
     */
    public void toggleSample(final boolean isEnabled) {
        // Optional
    }

    /**
     * Moves the subtitle up and down.
     * @param marginBottom the margin value to apply to the bottom of subtitle
     */
    public abstract void adjustHeight(final int marginBottom, final int subtitleMarginTop);

}
