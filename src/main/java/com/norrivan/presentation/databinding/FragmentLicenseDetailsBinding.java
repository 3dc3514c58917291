/*
 * Looks up the one ComposeView inside the licence-details frame and wraps it together with the
 * root. inflate builds fragment_license_details without attaching it, adds it to the parent on
 * request, then hands the root to bind. bind fails with a NullPointerException that names the
 * missing id, rather than returning a binding with a null field.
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
 * Views of fragment_license_details: a frame holding the ComposeView that draws a licence's details.
 */
public final class FragmentLicenseDetailsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView composeLicenseDetails;

  /**
   * Private, so bind is the only way in, and both fields are set to non-null views.
   */
  private FragmentLicenseDetailsBinding(@NonNull FrameLayout rootView, @NonNull ComposeView composeLicenseDetails) {
    this.rootView = rootView;
    this.composeLicenseDetails = composeLicenseDetails;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLicenseDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLicenseDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching while the parent still supplies layout params;
    // attaching happens through addView below.
    View root = inflater.inflate(R.layout.fragment_license_details, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLicenseDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.compose_license_details;
      // Searches all descendants of the root, so the ComposeView need not be a direct child.
      ComposeView composeLicenseDetails = ViewBindings.findChildViewById(rootView, id);
      if (composeLicenseDetails == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      return new FragmentLicenseDetailsBinding((FrameLayout) rootView, composeLicenseDetails);
    }
    // Reached only through the break; getResourceName turns the int id into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
