/*
 * Holds typed references to a collection widget layout: a name label, a logo image, three movie
 * images and the root linear layout. The inflate overloads inflate the layout without attaching
 * it, add it to the parent on request, then pass the root to bind. bind looks up each child by ID
 * and builds the holder, and a missing child ends binding with an exception that names its ID.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrivan.presentation.R;

public final class CollectionWidgetBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView collectionName;

    @NonNull
    public final ImageView mgmPlusLogo;

    @NonNull
    public final ImageView movie1;

    @NonNull
    public final ImageView movie2;

    @NonNull
    public final ImageView movie3;

    /**
     * Same object as the root view, because bind casts the root for both fields.
     */
    @NonNull
    public final LinearLayout widgetLayout;

    private CollectionWidgetBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView collectionName,
            @NonNull ImageView mgmPlusLogo,
            @NonNull ImageView movie1,
            @NonNull ImageView movie2,
            @NonNull ImageView movie3,
            @NonNull LinearLayout widgetLayout
    ) {
        this.rootView = rootView;
        this.collectionName = collectionName;
        this.mgmPlusLogo = mgmPlusLogo;
        this.movie1 = movie1;
        this.movie2 = movie2;
        this.movie3 = movie3;
        this.widgetLayout = widgetLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CollectionWidgetBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and leaves the view unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CollectionWidgetBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing false makes inflate return the layout's own root rather than the parent. When
        // attachToParent is true, the root is added by hand, so parent must then be non-null.
        View root = inflater.inflate(R.layout.collection_widget, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CollectionWidgetBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID in id before searching, so a break leaves id holding the first
        // child that was not found.
        missingId: {
            id = R.id.collection_name;
            TextView collectionName = ViewBindings.findChildViewById(rootView, id);
            if (collectionName == null) {
                break missingId;
            }

            id = R.id.mgm_plus_logo;
            ImageView mgmPlusLogo = ViewBindings.findChildViewById(rootView, id);
            if (mgmPlusLogo == null) {
                break missingId;
            }

            id = R.id.movie_1;
            ImageView movie1 = ViewBindings.findChildViewById(rootView, id);
            if (movie1 == null) {
                break missingId;
            }

            id = R.id.movie_2;
            ImageView movie2 = ViewBindings.findChildViewById(rootView, id);
            if (movie2 == null) {
                break missingId;
            }

            id = R.id.movie_3;
            ImageView movie3 = ViewBindings.findChildViewById(rootView, id);
            if (movie3 == null) {
                break missingId;
            }

            // The root itself is the widget layout, so a root that is not a LinearLayout throws
            // ClassCastException here.
            LinearLayout widgetLayout = (LinearLayout) rootView;

            return new CollectionWidgetBinding((LinearLayout) rootView, collectionName, mgmPlusLogo,
                    movie1, movie2, movie3, widgetLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Reached only through a break; getResourceName turns the numeric ID into its name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
