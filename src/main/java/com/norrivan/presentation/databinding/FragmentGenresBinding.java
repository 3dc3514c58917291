/*
 * Plain view binding for the genres layout: it inflates or wraps the root LinearLayout and finds
 * the close icon and the genres list by id, failing at once if either is absent. There are no data
 * variables or observers, so the references stay fixed once bind returns.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrivan.presentation.R;

public final class FragmentGenresBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeGenres;

  @NonNull
  public final ListView genres;

  private FragmentGenresBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeGenres,
      @NonNull ListView genres) {
    this.rootView = rootView;
    this.closeGenres = closeGenres;
    this.genres = genres;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGenresBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGenresBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets it supply layout parameters while inflate itself does not attach;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_genres, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGenresBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup break out with id still holding the missing view's
    // id, which the error message then resolves to a resource name.
    missingId: {
      id = R.id.close_genres;
      ImageView closeGenres = ViewBindings.findChildViewById(rootView, id);
      if (closeGenres == null) {
        break missingId;
      }

      id = R.id.genres;
      ListView genres = ViewBindings.findChildViewById(rootView, id);
      if (genres == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails this cast with
      // ClassCastException.
      return new FragmentGenresBinding((LinearLayout) rootView, closeGenres, genres);
    }
    // Reached only after a break, so id always names the first required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
