/*
 * Holds typed references to a playback control layout: position and duration labels, a time bar,
 * rewind, fast-forward, play-status and track buttons, live and stream-selection labels, and a
 * separator. inflate inflates the layout without attaching it, adds it to the parent on request
 * and hands the root to bind. bind finds every child by ID in a fixed order and throws an
 * exception naming the first absent one. Three of the IDs come from the media3 UI library's
 * resources and the rest from this module's.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrivan.presentation.R;

public final class ExoPlaybackControlViewBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The root view itself, held a second time under this name.
     */
    @NonNull
    public final ConstraintLayout exoController;

    @NonNull
    public final TextView exoDuration;

    @NonNull
    public final ImageButton exoFfButton;

    @NonNull
    public final ImageButton exoPlaybackStatusImageButton;

    @NonNull
    public final TextView exoPosition;

    @NonNull
    public final DefaultTimeBar exoProgress;

    @NonNull
    public final ImageButton exoRwButton;

    @NonNull
    public final TextView liveBroadcast;

    @NonNull
    public final ImageButton multiTrackButton;

    @NonNull
    public final TextView streamSelectionButton;

    @NonNull
    public final TextView timeSeparator;

    private ExoPlaybackControlViewBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout exoController,
            @NonNull TextView exoDuration,
            @NonNull ImageButton exoFfButton,
            @NonNull ImageButton exoPlaybackStatusImageButton,
            @NonNull TextView exoPosition,
            @NonNull DefaultTimeBar exoProgress,
            @NonNull ImageButton exoRwButton,
            @NonNull TextView liveBroadcast,
            @NonNull ImageButton multiTrackButton,
            @NonNull TextView streamSelectionButton,
            @NonNull TextView timeSeparator
    ) {
        this.rootView = rootView;
        this.exoController = exoController;
        this.exoDuration = exoDuration;
        this.exoFfButton = exoFfButton;
        this.exoPlaybackStatusImageButton = exoPlaybackStatusImageButton;
        this.exoPosition = exoPosition;
        this.exoProgress = exoProgress;
        this.exoRwButton = exoRwButton;
        this.liveBroadcast = liveBroadcast;
        this.multiTrackButton = multiTrackButton;
        this.streamSelectionButton = streamSelectionButton;
        this.timeSeparator = timeSeparator;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExoPlaybackControlViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and leaves the view unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExoPlaybackControlViewBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing false keeps inflate from attaching, so the returned view is this layout's root.
        // When attachToParent is true, the root is added to parent by hand, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.exo_playback_control_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExoPlaybackControlViewBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each search, so a break leaves it holding the missing view's ID for the
        // error message.
        missingId: {
            // The root cast comes first, so a root that is not a ConstraintLayout throws
            // ClassCastException before any child is looked up.
            ConstraintLayout exoController = (ConstraintLayout) rootView;

            // The duration, position and progress lookups use IDs from androidx.media3.ui's R, so
            // the layout must declare those library IDs.
            id = androidx.media3.ui.R.id.exo_duration;
            TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
            if (exoDuration == null) {
                break missingId;
            }

            id = R.id.exo_ff_button;
            ImageButton exoFfButton = ViewBindings.findChildViewById(rootView, id);
            if (exoFfButton == null) {
                break missingId;
            }

            id = R.id.exo_playback_status_image_button;
            ImageButton exoPlaybackStatusImageButton = ViewBindings.findChildViewById(rootView, id);
            if (exoPlaybackStatusImageButton == null) {
                break missingId;
            }

            id = androidx.media3.ui.R.id.exo_position;
            TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
            if (exoPosition == null) {
                break missingId;
            }

            id = androidx.media3.ui.R.id.exo_progress;
            // The result of findChildViewById takes its type from this assignment, so a view with
            // this ID that is not a DefaultTimeBar throws ClassCastException.
            DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
            if (exoProgress == null) {
                break missingId;
            }

            id = R.id.exo_rw_button;
            ImageButton exoRwButton = ViewBindings.findChildViewById(rootView, id);
            if (exoRwButton == null) {
                break missingId;
            }

            id = R.id.live_broadcast;
            TextView liveBroadcast = ViewBindings.findChildViewById(rootView, id);
            if (liveBroadcast == null) {
                break missingId;
            }

            id = R.id.multi_track_button;
            ImageButton multiTrackButton = ViewBindings.findChildViewById(rootView, id);
            if (multiTrackButton == null) {
                break missingId;
            }

            id = R.id.stream_selection_button;
            TextView streamSelectionButton = ViewBindings.findChildViewById(rootView, id);
            if (streamSelectionButton == null) {
                break missingId;
            }

            id = R.id.time_separator;
            TextView timeSeparator = ViewBindings.findChildViewById(rootView, id);
            if (timeSeparator == null) {
                break missingId;
            }

            // All ten children were found; the root is passed both as the private root and as
            // exoController.
            return new ExoPlaybackControlViewBinding((ConstraintLayout) rootView, exoController,
                    exoDuration, exoFfButton, exoPlaybackStatusImageButton, exoPosition, exoProgress,
                    exoRwButton, liveBroadcast, multiTrackButton, streamSelectionButton,
                    timeSeparator);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the name in package:type/entry form, ending in id/time_separator
        // when only the last lookup fails.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
