/*
 * Binds fragment_faq. inflate builds the layout, and bind finds the ComposeView by id, wrapping it
 * with the root or throwing if it is absent.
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
 * Views of fragment_faq: a frame holding the ComposeView that draws the FAQ screen.
 */
public final class FragmentFaqBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView faqCompose;

  /**
   * Only bind calls this, once faqCompose has been found.
   */
  private FragmentFaqBinding(@NonNull FrameLayout rootView, @NonNull ComposeView faqCompose) {
    this.rootView = rootView;
    this.faqCompose = faqCompose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFaqBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_faq, parent, false);
    // Adding the view here, rather than through the inflater, keeps the return value as the
    // layout's root instead of the parent. parent must be non-null in this case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFaqBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.faq_compose;
      // Returns null when the layout has no faq_compose, which leads to the exception below.
      ComposeView faqCompose = ViewBindings.findChildViewById(rootView, id);
      if (faqCompose == null) {
        break missingId;
      }

      // The cast requires the root of fragment_faq to be a FrameLayout.
      return new FragmentFaqBinding((FrameLayout) rootView, faqCompose);
    }
    // The resource name of id is looked up only on failure, to name the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
