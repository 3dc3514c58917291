/*
 * Holds typed references to the four views of the cast-and-crew layout and to the MediaViewModel
 * variable bound to it, and offers static entry points that inflate that layout or attach to a
 * view that is already inflated. Each overload without a component fills in the default binding
 * component and delegates to an overload that takes one. Those overloads pass the fixed layout
 * resource to the data binding library, which builds the concrete subclass. The view model is kept
 * in mViewModel; the subclass writes it in setViewModel and reads it when it binds.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.details.MediaViewModel;

public abstract class FragmentCastAndCrewBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout castHeader;

  @NonNull
  public final RecyclerView castList;

  @NonNull
  public final RecyclerView crewList;

  @NonNull
  public final LinearLayout header;

  @Bindable
  protected MediaViewModel mViewModel;

  /**
   * The views arrive already found by the subclass, and _localFieldCount tells the base class how
   * many observable fields the subclass may listen to (two in FragmentCastAndCrewBindingImpl).
   */
  protected FragmentCastAndCrewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout castHeader, RecyclerView castList, RecyclerView crewList, LinearLayout header) {
    super(_bindingComponent, _root, _localFieldCount);
    this.castHeader = castHeader;
    this.castList = castList;
    this.crewList = crewList;
    this.header = header;
  }

  public abstract void setViewModel(@Nullable MediaViewModel viewModel);

  @Nullable
  public MediaViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentCastAndCrewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Callers that have no custom DataBindingComponent get the default one here.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCastAndCrewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_cast_and_crew; with attachToRoot false, root only supplies layout
    // parameters and the view is not added to it.
    return ViewDataBinding.<FragmentCastAndCrewBinding>inflateInternal(inflater, R.layout.fragment_cast_and_crew, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCastAndCrewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

  @NonNull
  @Deprecated
  public static FragmentCastAndCrewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the returned root gets no layout
    // parameters from a container.
    return ViewDataBinding.<FragmentCastAndCrewBinding>inflateInternal(inflater, R.layout.fragment_cast_and_crew, null, false, component);
  }

  public static FragmentCastAndCrewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCastAndCrewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base bind returns a general ViewDataBinding for the given
    // layout id.
    return (FragmentCastAndCrewBinding)bind(component, view, R.layout.fragment_cast_and_crew);
  }
}
