/*
 * View binding for one skeleton row of live_tv_skeleton_item. bind looks up the image, info,
 * liveOnChannel and title children by id and wraps them together with the ConstraintLayout root.
 * image, liveOnChannel and title are required, and a missing one makes bind throw; info may be
 * absent and is then stored as null. inflate always inflates detached, attaches by hand, then
 * calls bind.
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

public final class LiveTvSkeletonItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View image;

  @Nullable
  public final View info;

  @NonNull
  public final View liveOnChannel;

  @NonNull
  public final View title;

  private LiveTvSkeletonItemBinding(@NonNull ConstraintLayout rootView, @NonNull View image,
      @Nullable View info, @NonNull View liveOnChannel, @NonNull View title) {
    this.rootView = rootView;
    this.image = image;
    this.info = info;
    this.liveOnChannel = liveOnChannel;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveTvSkeletonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveTvSkeletonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching after inflation keeps the returned root as the row itself; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.live_tv_skeleton_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveTvSkeletonItemBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Each failed required lookup breaks out of this block to the error path below; reaching the
    // return means all three required views were found.
    missingId: {
      id = R.id.image;
      View image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // info is optional and may be null
      View info = ViewBindings.findChildViewById(rootView, R.id.info);

      id = R.id.live_on_channel;
      View liveOnChannel = ViewBindings.findChildViewById(rootView, id);
      if (liveOnChannel == null) {
        break missingId;
      }

      id = R.id.title;
      View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; any other root type throws ClassCastException.
      return new LiveTvSkeletonItemBinding((ConstraintLayout) rootView, image, info, liveOnChannel,
          title);
    }
    // getResourceName turns the id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
