/*
 * Wraps the sign-in web-view layout, a FrameLayout root holding one ComposeView. inflate inflates
 * fragment_sign_in_with_apple unattached, adds it to the parent when asked, then hands it to bind.
 * bind runs its lookup in a labelled block: a found view returns from inside the block, and a
 * missing one breaks out to throw a NullPointerException with the id's resource name.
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
 * Views of fragment_sign_in_with_apple: a frame holding the ComposeView that draws the Sign in with Apple web view.
 */
public final class FragmentSignInWithAppleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView signInWithAppleWebViewCompose;

  /**
   * Private, so bind is the only source of instances and both fields are non-null.
   */
  private FragmentSignInWithAppleBinding(@NonNull FrameLayout rootView, @NonNull ComposeView signInWithAppleWebViewCompose) {
    this.rootView = rootView;
    this.signInWithAppleWebViewCompose = signInWithAppleWebViewCompose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignInWithAppleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignInWithAppleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; parent is used only for the layout params, and addView
    // attaches below.
    View root = inflater.inflate(R.layout.fragment_sign_in_with_apple, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignInWithAppleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sign_in_with_apple_web_view_compose;
      // Finds the id anywhere in the subtree under rootView.
      ComposeView signInWithAppleWebViewCompose = ViewBindings.findChildViewById(rootView, id);
      if (signInWithAppleWebViewCompose == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new FragmentSignInWithAppleBinding((FrameLayout) rootView, signInWithAppleWebViewCompose);
    }
    // Only the missing-view path reaches this; the resource name identifies the absent view in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
