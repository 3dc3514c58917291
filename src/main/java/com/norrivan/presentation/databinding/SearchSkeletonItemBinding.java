/*
 * Inflates or wraps the search skeleton item layout and exposes its root ConstraintLayout plus
 * three required placeholder views: image, releaseYearAndDuration and title. Both inflate
 * overloads end in bind, which looks the children up in that order. It throws a
 * NullPointerException naming the first absent resource ID, so a partly built layout never
 * produces a binding.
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

public final class SearchSkeletonItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View image;

  @NonNull
  public final View releaseYearAndDuration;

  @NonNull
  public final View title;

  private SearchSkeletonItemBinding(@NonNull ConstraintLayout rootView, @NonNull View image,
      @NonNull View releaseYearAndDuration, @NonNull View title) {
    this.rootView = rootView;
    this.image = image;
    this.releaseYearAndDuration = releaseYearAndDuration;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchSkeletonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchSkeletonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added afterwards when attachToParent is true, so parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.search_skeleton_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchSkeletonItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    // Each failed lookup records its id and leaves the labeled block. Control reaches the
    // constructor only when all three lookups succeed.
    missingId: {
      View image = ViewBindings.findChildViewById(rootView, R.id.image);
      if (image == null) {
        id = R.id.image;
        break missingId;
      }
      View releaseYearAndDuration = ViewBindings.findChildViewById(rootView, R.id.release_year_and_duration);
      if (releaseYearAndDuration == null) {
        id = R.id.release_year_and_duration;
        break missingId;
      }
      View title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      // The root is cast to ConstraintLayout, so this layout must have that root type or a
      // ClassCastException follows.
      return new SearchSkeletonItemBinding((ConstraintLayout) rootView, image,
          releaseYearAndDuration, title);
    }
    // getResourceName turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
