/*
 * Wraps fragment_register, a FrameLayout whose single id'd child is a ComposeView. inflate
 * inflates the layout unattached, attaches it to the parent only when asked, and then hands the
 * root to bind. bind returns a binding when the ComposeView is found and otherwise throws a
 * NullPointerException that names the id.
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
 * Views of fragment_register: a frame holding the ComposeView that draws the register screen.
 */
public final class FragmentRegisterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView registerCompose;

  /**
   * Only bind constructs this, so every instance holds both views.
   */
  private FragmentRegisterBinding(@NonNull FrameLayout rootView, @NonNull ComposeView registerCompose) {
    this.rootView = rootView;
    this.registerCompose = registerCompose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; parent still decides the layout params, and addView
    // attaches below.
    View root = inflater.inflate(R.layout.fragment_register, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.register_compose;
      // Finds the ComposeView at any depth under the root.
      ComposeView registerCompose = ViewBindings.findChildViewById(rootView, id);
      if (registerCompose == null) {
        break missingId;
      }

      // ClassCastException if the inflated root is not a FrameLayout.
      return new FragmentRegisterBinding((FrameLayout) rootView, registerCompose);
    }
    // Reached only after the break; the name of the missing id goes into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
