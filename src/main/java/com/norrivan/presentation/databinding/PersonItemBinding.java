/*
 * Holds the views of the person_item layout and two bindable values, a Person and a layout
 * direction, for a row showing a person's name and role. All the static inflate and bind methods
 * reach ViewDataBinding with R.layout.person_item, and the shorter forms fill in DataBindingUtil's
 * default component. Setters are abstract so that the subclass can store the value and schedule a
 * rebind, while the getters here just read the protected fields.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.domain.model.Person;
import com.norrivan.presentation.R;

public abstract class PersonItemBinding extends ViewDataBinding {
  /**
   * Root LinearLayout of the row, whose layout direction follows the bound direction value.
   */
  @NonNull
  public final LinearLayout layout_2;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView position;

  /**
   * Source of the name and role texts; it may be null, in which case both texts are bound to null.
   */
  @Bindable
  protected Person mPerson;

  @Bindable
  protected Integer mLayoutDirection;

  /**
   * The views arrive already resolved from the layout and are kept in final fields, so they never
   * change for the life of the binding.
   */
  protected PersonItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout layout, TextView name, TextView position) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layout_2 = layout;
    this.name = name;
    this.position = position;
  }

  public abstract void setPerson(@Nullable Person person);

  @Nullable
  public Person getPerson() {
    return mPerson;
  }

  public abstract void setLayoutDirection(@Nullable Integer layoutDirection);

  @Nullable
  public Integer getLayoutDirection() {
    return mLayoutDirection;
  }

  @NonNull
  public static PersonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PersonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal builds the view tree from person_item and returns the matching binding;
    // attachToRoot works as it does for LayoutInflater.
    return ViewDataBinding.<PersonItemBinding>inflateInternal(inflater, R.layout.person_item, root, attachToRoot, component);
  }

  @NonNull
  public static PersonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PersonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the row is created detached and the caller must add
    // it.
    return ViewDataBinding.<PersonItemBinding>inflateInternal(inflater, R.layout.person_item, null, false, component);
  }

  @NonNull
  public static PersonItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PersonItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated person_item view instead of inflating a new one; the cast relies
    // on the view coming from that layout.
    return (PersonItemBinding)bind(component, view, R.layout.person_item);
  }
}
