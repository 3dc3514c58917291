/*
 * Declares the FAQ group row's binding: a title text view, two indicator images, and two bindable
 * inputs, an isExpanded flag and a GroupViewModel. The setters for both are abstract and the
 * concrete binding turns them into view updates, while the getters read the protected fields. The
 * overloads without a component argument fill in DataBindingUtil's default component. Every path
 * reaches the library's inflateInternal or bind with the faq_group layout id.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.faq.GroupViewModel;

public abstract class FaqGroupBinding extends ViewDataBinding {
  @NonNull
  public final ImageView groupIndicator;

  @NonNull
  public final ImageView groupIndicator2;

  @NonNull
  public final TextView text1;

  /**
   * A boxed Boolean that may be null; FaqGroupBindingImpl unboxes null as false.
   */
  @Bindable
  protected Boolean mIsExpanded;

  @Bindable
  protected GroupViewModel mGroupViewModel;

  protected FaqGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView groupIndicator, ImageView groupIndicator2, TextView text1) {
    super(_bindingComponent, _root, _localFieldCount);
    this.groupIndicator = groupIndicator;
    this.groupIndicator2 = groupIndicator2;
    this.text1 = text1;
  }

  public abstract void setIsExpanded(@Nullable Boolean isExpanded);

  @Nullable
  public Boolean getIsExpanded() {
    return mIsExpanded;
  }

  public abstract void setGroupViewModel(@Nullable GroupViewModel groupViewModel);

  @Nullable
  public GroupViewModel getGroupViewModel() {
    return mGroupViewModel;
  }

  @NonNull
  public static FaqGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FaqGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Delegates both inflation and creation of the concrete binding to the library and returns it
    // as this type.
    return ViewDataBinding.inflateInternal(inflater, R.layout.faq_group, root, attachToRoot, component);
  }

  @NonNull
  public static FaqGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FaqGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FaqGroupBinding>inflateInternal(inflater, R.layout.faq_group, null, false, component);
  }

  public static FaqGroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FaqGroupBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view using the faq_group layout id and casts the library's result
    // to this type.
    return (FaqGroupBinding)bind(component, view, R.layout.faq_group);
  }
}
