/*
 * Binds fragment_delete_account. inflate builds the layout, and bind finds its ComposeView by id
 * and wraps both views in this object, throwing if the ComposeView is missing.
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
 * Views of fragment_delete_account: a frame holding the ComposeView that draws the delete-account screen.
 */
public final class FragmentDeleteAccountBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView deleteAccountCompose;

  /**
   * Only bind calls this, after the ComposeView lookup has succeeded.
   */
  private FragmentDeleteAccountBinding(@NonNull FrameLayout rootView, @NonNull ComposeView deleteAccountCompose) {
    this.rootView = rootView;
    this.deleteAccountCompose = deleteAccountCompose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching happens below, so the returned
    // binding always wraps the layout's own root.
    View root = inflater.inflate(R.layout.fragment_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeleteAccountBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.delete_account_compose;
      // The search covers only the views under rootView. A layout without delete_account_compose
      // gives null, and control falls through to the error.
      ComposeView deleteAccountCompose = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountCompose == null) {
        break missingId;
      }

      // The cast requires the root of fragment_delete_account to be a FrameLayout.
      return new FragmentDeleteAccountBinding((FrameLayout) rootView, deleteAccountCompose);
    }
    // The message names the missing view by its full resource name, not the bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
