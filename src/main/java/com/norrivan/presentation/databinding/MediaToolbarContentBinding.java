/*
 * Gives typed access to the media_toolbar_content layout: a ConstraintLayout root holding a title
 * TextView, a RelativeLayout, a Toolbar and a ViewSwitcher. inflate creates the view tree and
 * hands it to bind. bind looks up the four children in a fixed order and either returns them all
 * or throws for the first one not found.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrivan.presentation.R;

@SuppressWarnings("unchecked")
public final class MediaToolbarContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView mediaTitle;

  @NonNull
  public final RelativeLayout movieTitleContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewSwitcher viewSwitcher;

  private MediaToolbarContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView mediaTitle, @NonNull RelativeLayout movieTitleContainer,
      @NonNull Toolbar toolbar, @NonNull ViewSwitcher viewSwitcher) {
    this.rootView = rootView;
    this.mediaTitle = mediaTitle;
    this.movieTitleContainer = movieTitleContainer;
    this.toolbar = toolbar;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaToolbarContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaToolbarContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from attaching the view, so addView below runs at most
    // once. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.media_toolbar_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaToolbarContentBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order media_title, movieTitleContainer, toolbar, viewSwitcher. If
    // media_title exists but movieTitleContainer does not, the exception names movieTitleContainer
    // and the later IDs are never checked.
    missingId: {
      id = R.id.media_title;
      TextView mediaTitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaTitle == null) {
        break missingId;
      }

      id = R.id.movieTitleContainer;
      RelativeLayout movieTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (movieTitleContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewSwitcher viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // The cast requires the root of media_toolbar_content to be a ConstraintLayout.
      return new MediaToolbarContentBinding((ConstraintLayout) rootView, mediaTitle,
          movieTitleContainer, toolbar, viewSwitcher);
    }
    // The numeric ID is turned back into its resource name so the message shows which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
