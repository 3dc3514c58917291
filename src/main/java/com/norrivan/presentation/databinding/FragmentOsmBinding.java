/*
 * Wraps fragment_osm, a FrameLayout root around a single ComposeView. inflate inflates the layout
 * unattached, adds it to the parent on request, and passes the root to bind. bind returns a
 * binding only if the ComposeView is found, and otherwise throws a NullPointerException naming the
 * id.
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
 * Views of fragment_osm: a frame holding the ComposeView that draws the open-source licences list.
 */
public final class FragmentOsmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView composeOsm;

  /**
   * Only bind calls this, so neither field is ever null.
   */
  private FragmentOsmBinding(@NonNull FrameLayout rootView, @NonNull ComposeView composeOsm) {
    this.rootView = rootView;
    this.composeOsm = composeOsm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOsmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOsmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false leaves attaching to addView; parent is still used for the layout params.
    View root = inflater.inflate(R.layout.fragment_osm, parent, false);
    if (attachToParent) {
      // Throws NullPointerException for a null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOsmBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.compose_osm;
      // Looks through all descendants of rootView for the id.
      ComposeView composeOsm = ViewBindings.findChildViewById(rootView, id);
      if (composeOsm == null) {
        break missingId;
      }

      // ClassCastException if the root view is not a FrameLayout.
      return new FragmentOsmBinding((FrameLayout) rootView, composeOsm);
    }
    // Reached only when the lookup failed; the resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
