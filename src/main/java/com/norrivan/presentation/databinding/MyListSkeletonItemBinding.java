/*
 * Wraps the shimmer skeleton row, whose layout has no child views with ids, so only the root is
 * kept. inflate inflates my_list_skeleton_item without attaching, adds it to the parent if asked,
 * and passes it to bind. bind checks for null and casts the root.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.norrivan.presentation.R;

/**
 * my_list_skeleton_item has no id'd children, so this binding holds only the root.
 */
public final class MyListSkeletonItemBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  private MyListSkeletonItemBinding(@NonNull ShimmerFrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyListSkeletonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyListSkeletonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false means the inflater only takes layout params from parent; addView below does any
    // attaching.
    View root = inflater.inflate(R.layout.my_list_skeleton_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyListSkeletonItemBinding bind(@NonNull View rootView) {
    // No child lookup happens here, so a null root is caught by this explicit check.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // ClassCastException if the root is not a ShimmerFrameLayout.
    return new MyListSkeletonItemBinding((ShimmerFrameLayout) rootView);
  }
}
