/*
 * Plain view binding for dark_skeleton_view, whose root is a ShimmerFrameLayout, with no
 * references to child views. Both inflate paths end in bind, which checks for null and casts the
 * root.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norrivan.presentation.R;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.Objects;

public final class DarkSkeletonViewBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  private DarkSkeletonViewBinding(@NonNull ShimmerFrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DarkSkeletonViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DarkSkeletonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding afterwards returns the inflated root rather than the
    // parent; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dark_skeleton_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DarkSkeletonViewBinding bind(@NonNull View rootView) {
    // A null view throws with message "rootView"; a root that is not a ShimmerFrameLayout fails at
    // the cast.
    Objects.requireNonNull(rootView, "rootView");

    return new DarkSkeletonViewBinding((ShimmerFrameLayout) rootView);
  }
}
