/*
 * Gives the legal screen's binding its ListView and a bindable view-model field, and leaves
 * setViewModel to the concrete subclass. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.fragment_legal. Every bind overload ends in
 * ViewDataBinding.bind with the same layout id. The overloads that take no component pass
 * DataBindingUtil.getDefaultComponent(), so both routes build the same kind of object.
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
import com.norrivan.presentation.settings.legal.LegalContract;

/**
 * Views of fragment_legal: the list of legal items.
 */
public abstract class FragmentLegalBinding extends ViewDataBinding {
  @NonNull
  public final ListView legalItems;

  @Bindable
  protected LegalContract.ViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable fields it tracks; the concrete class
   * passes 0.
   */
  protected FragmentLegalBinding(Object _bindingComponent, View _root, int _localFieldCount, ListView legalItems) {
    super(_bindingComponent, _root, _localFieldCount);
    this.legalItems = legalItems;
  }

  public abstract void setViewModel(@Nullable LegalContract.ViewModel viewModel);

  @Nullable
  public LegalContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentLegalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument form with the default component, so the two give the same
    // result.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLegalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false and a non-null root, the root still supplies layout params but the
    // inflated view is not added to it.
    return ViewDataBinding.<FragmentLegalBinding>inflateInternal(inflater, R.layout.fragment_legal, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLegalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLegalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and never attaches, so the caller must add the returned root to a
    // container itself.
    return ViewDataBinding.<FragmentLegalBinding>inflateInternal(inflater, R.layout.fragment_legal, null, false, component);
  }

  public static FragmentLegalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLegalBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from fragment_legal; a view from another layout does
    // not yield this type.
    return (FragmentLegalBinding)bind(component, view, R.layout.fragment_legal);
  }
}
