/*
 * Wraps the episode image skeleton layout. inflate creates the view tree and optionally adds it to
 * a parent. bind then finds the child with id image, wraps it in a LightSkeletonViewBinding and
 * casts the root to ConstraintLayout.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrivan.presentation.R;

public final class EpisodeItemImageSkeletonBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LightSkeletonViewBinding image;

    private EpisodeItemImageSkeletonBinding(@NonNull ConstraintLayout rootView,
                      @NonNull LightSkeletonViewBinding image) {
        this.rootView = rootView;
        this.image = image;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EpisodeItemImageSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EpisodeItemImageSkeletonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false and adding the view manually keeps the returned view
        // as the inflated root itself. A non-null parent is required when attachToParent is true,
        // since addView is called on it.
        View root = inflater.inflate(R.layout.episode_item_image_skeleton, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EpisodeItemImageSkeletonBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block: a missing child breaks out while id still holds the lookup that failed,
        // so the exception below names that exact resource.
        missingId: {
            id = R.id.image;
            View image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }
            LightSkeletonViewBinding binding_image = LightSkeletonViewBinding.bind(image);

            return new EpisodeItemImageSkeletonBinding((ConstraintLayout) rootView, binding_image);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
