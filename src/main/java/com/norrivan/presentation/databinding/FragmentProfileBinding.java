/*
 * Binds the profile layout: a FrameLayout root holding one ComposeView. Both inflate overloads go
 * through bind. bind gives either a complete binding or a NullPointerException naming the missing
 * id. The shorter inflate passes a null parent and false, so the root comes back detached.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norrivan.presentation.R;

/**
 * Views of fragment_profile: a frame holding the ComposeView that draws the profile screen.
 */
public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView profileCompose;

  /**
   * Private, so bind guarantees both fields are non-null.
   */
  private FragmentProfileBinding(@NonNull FrameLayout rootView, @NonNull ComposeView profileCompose) {
    this.rootView = rootView;
    this.profileCompose = profileCompose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // No attaching by the inflater; parent only gives layout params, and addView attaches below.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      // NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.profile_compose;
      // Matches the id anywhere below rootView.
      ComposeView profileCompose = ViewBindings.findChildViewById(rootView, id);
      if (profileCompose == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a FrameLayout.
      return new FragmentProfileBinding((FrameLayout) rootView, profileCompose);
    }
    // Only the missing-view path gets here; the resource name makes the error point to the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
