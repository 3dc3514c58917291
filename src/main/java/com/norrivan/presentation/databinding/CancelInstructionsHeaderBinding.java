/*
 * Holds the title text view of the cancel_instructions_header layout and declares no view model or
 * other variable. Static factories inflate the layout or attach to an existing view; overloads
 * without a component use DataBindingUtil's default component, and the others hand
 * R.layout.cancel_instructions_header to ViewDataBinding, which builds the concrete subclass.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public abstract class CancelInstructionsHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView title;

  /**
   * title is fixed at construction; the subclass supplies the view found in the layout.
   */
  protected CancelInstructionsHeaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
  }

  @NonNull
  public static CancelInstructionsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CancelInstructionsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot pass straight to inflateInternal, so the root is added to root only
    // when attachToRoot is true.
    return ViewDataBinding.<CancelInstructionsHeaderBinding>inflateInternal(inflater, R.layout.cancel_instructions_header, root, attachToRoot, component);
  }

  @NonNull
  public static CancelInstructionsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CancelInstructionsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and false return a detached root that the caller must add.
    return ViewDataBinding.<CancelInstructionsHeaderBinding>inflateInternal(inflater, R.layout.cancel_instructions_header, null, false, component);
  }

  public static CancelInstructionsHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CancelInstructionsHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on bind resolving the binding class registered for this layout id.
    return (CancelInstructionsHeaderBinding)bind(component, view, R.layout.cancel_instructions_header);
  }
}
