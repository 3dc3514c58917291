/*
 * Wraps the offline-watching layout, whose only id'd child is a ComposeView under a FrameLayout
 * root. inflate inflates fragment_offline_watching unattached, optionally adds it to the parent,
 * and then binds it. bind runs its single lookup inside a labelled block: success returns from
 * inside the block, and a null result breaks out to the exception path.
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
 * Views of fragment_offline_watching: a frame holding the ComposeView that draws the offline-watching settings.
 */
public final class FragmentOfflineWatchingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView offlineWatchingCompose;

  /**
   * Private, so every instance comes from bind with both views present.
   */
  private FragmentOfflineWatchingBinding(@NonNull FrameLayout rootView, @NonNull ComposeView offlineWatchingCompose) {
    this.rootView = rootView;
    this.offlineWatchingCompose = offlineWatchingCompose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOfflineWatchingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOfflineWatchingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView, so the inflater only uses parent for layout params.
    View root = inflater.inflate(R.layout.fragment_offline_watching, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOfflineWatchingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.offline_watching_compose;
      // The lookup covers every descendant of the root.
      ComposeView offlineWatchingCompose = ViewBindings.findChildViewById(rootView, id);
      if (offlineWatchingCompose == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with ClassCastException.
      return new FragmentOfflineWatchingBinding((FrameLayout) rootView, offlineWatchingCompose);
    }
    // Converts the int id to its resource name so the NullPointerException says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
