/*
 * Declares the binding for the more-like-this layout: a reference to its ListView, a
 * MediaViewModel slot read through getViewModel, and static factories that inflate
 * fragment_more_like_this or attach to a view already inflated from it. Subclasses implement
 * setViewModel and pass the ListView into the constructor.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.details.MediaViewModel;

public abstract class FragmentMoreLikeThisBinding extends ViewDataBinding {
  @NonNull
  public final ListView moreLikeThisList;

  @Bindable
  protected MediaViewModel mViewModel;

  protected FragmentMoreLikeThisBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView moreLikeThisList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.moreLikeThisList = moreLikeThisList;
  }

  public abstract void setViewModel(@Nullable MediaViewModel viewModel);

  @Nullable
  public MediaViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentMoreLikeThisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default DataBindingComponent is fetched on each call and passed to the deprecated
    // overload that takes a component explicitly.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMoreLikeThisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMoreLikeThisBinding>inflateInternal(inflater, R.layout.fragment_more_like_this, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMoreLikeThisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMoreLikeThisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the view is inflated detached (null root, attachToRoot false), which leaves
    // layout params to whoever adds it later.
    return ViewDataBinding.<FragmentMoreLikeThisBinding>inflateInternal(inflater, R.layout.fragment_more_like_this, null, false, component);
  }

  public static FragmentMoreLikeThisBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMoreLikeThisBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for a view built from fragment_more_like_this and casts it to this
    // type.
    return (FragmentMoreLikeThisBinding)bind(component, view, R.layout.fragment_more_like_this);
  }
}
