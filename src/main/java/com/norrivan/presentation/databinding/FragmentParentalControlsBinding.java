/*
 * Wraps the parental-controls layout, whose one id'd child is a ComposeView inside a FrameLayout
 * root. inflate inflates fragment_parental_controls without attaching, adds it to the parent when
 * asked, and then calls bind. bind uses a labelled block so a failed lookup jumps straight to one
 * shared exception path. That path throws a NullPointerException with the view's resource name.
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
 * Views of fragment_parental_controls: a frame holding the ComposeView that draws the parental-controls settings.
 */
public final class FragmentParentalControlsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView fragmentParentalControlComposeView;

  /**
   * Private; bind is the only caller, so both views are present in every instance.
   */
  private FragmentParentalControlsBinding(@NonNull FrameLayout rootView, @NonNull ComposeView fragmentParentalControlComposeView) {
    this.rootView = rootView;
    this.fragmentParentalControlComposeView = fragmentParentalControlComposeView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentParentalControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentParentalControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the parent only supplies layout params and addView
    // does the attaching.
    View root = inflater.inflate(R.layout.fragment_parental_controls, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentParentalControlsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragment_parental_control_compose_view;
      // Searches the whole subtree under the root, not just its direct children.
      ComposeView fragmentParentalControlComposeView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentParentalControlComposeView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is some other ViewGroup than FrameLayout.
      return new FragmentParentalControlsBinding((FrameLayout) rootView, fragmentParentalControlComposeView);
    }
    // Only the break reaches this line; the id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
