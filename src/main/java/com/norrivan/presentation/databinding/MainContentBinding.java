/*
 * Gives typed access to the main_content layout: a CoordinatorLayout root and three LinearLayout
 * children looked up by ID. Both inflate overloads end in bind, so every path runs the same
 * lookups. If any child is absent, bind throws a NullPointerException naming the first missing ID
 * rather than returning a partly filled object.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrivan.presentation.R;

@SuppressWarnings("unchecked")
public final class MainContentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout pageContainer;

  @NonNull
  public final LinearLayout playerContainer;

  @NonNull
  public final LinearLayout stillsContainer;

  private MainContentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout pageContainer, @NonNull LinearLayout playerContainer,
      @NonNull LinearLayout stillsContainer) {
    this.rootView = rootView;
    this.pageContainer = pageContainer;
    this.playerContainer = playerContainer;
    this.stillsContainer = stillsContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false even when a parent is given, so the parent
    // only supplies layout params; attaching is done separately below. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.main_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainContentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out to one shared error path, and id still holds the last ID
    // tried. For example, if page_container is found but player_container is not, id is
    // R.id.player_container when the block exits.
    missingId: {
      id = R.id.page_container;
      LinearLayout pageContainer = ViewBindings.findChildViewById(rootView, id);
      if (pageContainer == null) {
        break missingId;
      }

      id = R.id.player_container;
      LinearLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.stills_container;
      LinearLayout stillsContainer = ViewBindings.findChildViewById(rootView, id);
      if (stillsContainer == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CoordinatorLayout; any other root type fails
      // here with ClassCastException.
      return new MainContentBinding((CoordinatorLayout) rootView, pageContainer, playerContainer,
          stillsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
