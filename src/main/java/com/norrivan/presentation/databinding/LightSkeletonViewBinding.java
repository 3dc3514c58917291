/*
 * Wraps the light_skeleton_view layout, whose root is a ShimmerFrameLayout, as a ViewBinding with
 * no child views to look up; inflate always inflates detached and bind casts the root.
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

public final class LightSkeletonViewBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  private LightSkeletonViewBinding(@NonNull ShimmerFrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LightSkeletonViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightSkeletonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach false even when attachToParent is true, so the row itself
    // is returned rather than the parent. It is then added by hand, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.light_skeleton_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightSkeletonViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the view is not a ShimmerFrameLayout.
    return new LightSkeletonViewBinding((ShimmerFrameLayout) rootView);
  }
}
