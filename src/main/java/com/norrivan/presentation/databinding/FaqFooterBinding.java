/*
 * Wraps the FAQ footer layout, whose only referenced view is its LinearLayout root. inflate adds
 * the view to parent itself when asked and hands it to bind, which rejects a null view and casts
 * it.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norrivan.presentation.R;

public final class FaqFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FaqFooterBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaqFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaqFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.faq_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaqFooterBinding bind(@NonNull View rootView) {
    // Checked explicitly because no child lookup would otherwise fail on a null view; the cast
    // below throws ClassCastException for a view that is not a LinearLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FaqFooterBinding((LinearLayout) rootView);
  }
}
