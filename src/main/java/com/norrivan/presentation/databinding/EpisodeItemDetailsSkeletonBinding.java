/*
 * Looks up the child views of the episode details skeleton layout and holds them as fields. Five
 * of them are wrapped in LightSkeletonViewBinding, and the two dividers stay plain views. bind
 * checks each required id in a fixed order and stops at the first missing one, throwing a
 * NullPointerException that names it. inflate only inflates the layout and hands the root to bind.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrivan.presentation.R;

public final class EpisodeItemDetailsSkeletonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LightSkeletonViewBinding buttonDownload;

  @NonNull
  public final LightSkeletonViewBinding buttonPlay;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final LightSkeletonViewBinding subtitle;

  @NonNull
  public final LightSkeletonViewBinding synopsis;

  @NonNull
  public final LightSkeletonViewBinding title;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private EpisodeItemDetailsSkeletonBinding(@NonNull ConstraintLayout rootView,
      @NonNull LightSkeletonViewBinding buttonDownload,
      @NonNull LightSkeletonViewBinding buttonPlay, @NonNull View dividerBottom,
      @NonNull View dividerTop, @NonNull LightSkeletonViewBinding subtitle,
      @NonNull LightSkeletonViewBinding synopsis, @NonNull LightSkeletonViewBinding title) {
    this.rootView = rootView;
    this.buttonDownload = buttonDownload;
    this.buttonPlay = buttonPlay;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.subtitle = subtitle;
    this.synopsis = synopsis;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpisodeItemDetailsSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller must add the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpisodeItemDetailsSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root afterwards, so bind sees the same view either
    // way. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.episode_item_details_skeleton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpisodeItemDetailsSkeletonBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the missing view.
    int id;
    // Any break leaves this block, skipping the return, and falls through to the throw below.
    missingId: {
      id = R.id.buttonDownload;
      View buttonDownload = ViewBindings.findChildViewById(rootView, id);
      if (buttonDownload == null) {
        break missingId;
      }
      // Each skeleton child is wrapped as soon as it is found, before the next id is checked.
      LightSkeletonViewBinding buttonDownloadBinding = LightSkeletonViewBinding.bind(buttonDownload);

      id = R.id.buttonPlay;
      View buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }
      LightSkeletonViewBinding buttonPlayBinding = LightSkeletonViewBinding.bind(buttonPlay);

      id = R.id.dividerBottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      // The dividers are kept as plain views with no wrapper.
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.dividerTop;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.subtitle;
      View subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }
      LightSkeletonViewBinding subtitleBinding = LightSkeletonViewBinding.bind(subtitle);

      id = R.id.synopsis;
      View synopsis = ViewBindings.findChildViewById(rootView, id);
      if (synopsis == null) {
        break missingId;
      }
      LightSkeletonViewBinding synopsisBinding = LightSkeletonViewBinding.bind(synopsis);

      id = R.id.title;
      View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      LightSkeletonViewBinding titleBinding = LightSkeletonViewBinding.bind(title);

      // The root is cast to ConstraintLayout, so a root of any other type throws
      // ClassCastException here.
      return new EpisodeItemDetailsSkeletonBinding((ConstraintLayout) rootView, buttonDownloadBinding,
          buttonPlayBinding, dividerBottom, dividerTop, subtitleBinding, synopsisBinding,
          titleBinding);
    }
    // For example, if buttonPlay is absent, id still holds R.id.buttonPlay, and the message ends
    // with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
