/*
 * Wraps one episode row skeleton with a LinearLayout root. inflate builds the view tree, and bind
 * looks up the episode_details and episode_image children and wraps each in its own skeleton
 * binding. The children are looked up in that order, and the first one missing stops the bind with
 * an exception.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrivan.presentation.R;

public final class EpisodeItemSkeletonBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EpisodeItemDetailsSkeletonBinding episodeDetails;

    @NonNull
    public final EpisodeItemImageSkeletonBinding episodeImage;

    private EpisodeItemSkeletonBinding(@NonNull LinearLayout rootView,
                      @NonNull EpisodeItemDetailsSkeletonBinding episodeDetails,
                      @NonNull EpisodeItemImageSkeletonBinding episodeImage) {
        this.rootView = rootView;
        this.episodeDetails = episodeDetails;
        this.episodeImage = episodeImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EpisodeItemSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EpisodeItemSkeletonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the parent only supplies layout parameters. The view is attached
        // separately, so the method returns the row root and not the parent.
        View root = inflater.inflate(R.layout.episode_item_skeleton, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EpisodeItemSkeletonBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup, so a break names the view that was not found. For
        // example, if episode_image is absent, the details child has already been bound but the
        // exception reports episode_image.
        missingId: {
            id = R.id.episode_details;
            View episodeDetails = ViewBindings.findChildViewById(rootView, id);
            if (episodeDetails == null) {
                break missingId;
            }
            EpisodeItemDetailsSkeletonBinding binding_episodeDetails = EpisodeItemDetailsSkeletonBinding.bind(episodeDetails);

            id = R.id.episode_image;
            View episodeImage = ViewBindings.findChildViewById(rootView, id);
            if (episodeImage == null) {
                break missingId;
            }
            EpisodeItemImageSkeletonBinding binding_episodeImage = EpisodeItemImageSkeletonBinding.bind(episodeImage);

            // The cast expects the layout's root to be a LinearLayout; any other root type throws
            // ClassCastException.
            return new EpisodeItemSkeletonBinding((LinearLayout) rootView, binding_episodeDetails,
                    binding_episodeImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
