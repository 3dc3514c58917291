/*
 * Fills the person_item views from the bound Person and layout direction, and tracks what changed
 * in a bit mask. Each setter stores its value, sets its bit (0x1 direction, 0x2 person) under the
 * lock, notifies observers and requests a rebind; invalidateAll sets 0x4 to mean everything.
 * executeBindings then takes and clears the mask and writes only the views whose mask covers a set
 * bit, so several setter calls before a pass cost one pass.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.norrivan.domain.model.Person;

public class PersonItemBindingImpl extends PersonItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  /**
   * Starts with every bit set, so hasPendingBindings is true before the constructor's
   * invalidateAll narrows the mask to 0x4.
   */
  private long mDirtyFlags = -1L;

  public PersonItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots, for the root row, name and position; they are found without an id table, as
    // sViewsWithIds is null.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private PersonItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[0]
        , (TextView) bindings[1]
        , (TextView) bindings[2]
        );
    this.layout_2.setTag(null);
    this.name.setTag(null);
    this.position.setTag(null);
    setRootTag(root);
    // Marks everything dirty so the first pass fills all three views even if no setter is ever
    // called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // The ids match those each setter passes to notifyPropertyChanged; any other id returns false,
    // so the caller knows the variable does not belong to this layout.
    if (7 == variableId) {
      setLayoutDirection((Integer) variable);
    }
    else if (10 == variableId) {
      setPerson((Person) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setLayoutDirection(@Nullable Integer layoutDirection) {
    this.mLayoutDirection = layoutDirection;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  public void setPerson(@Nullable Person person) {
    this.mPerson = person;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(10);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reading and clearing in one lock means a setter that runs after this point keeps its bit for
    // the next pass rather than losing it.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Integer layoutDirection = mLayoutDirection;
    com.norrivan.domain.model.Person person = mPerson;
    int layoutLayoutDirection = 0;
    java.lang.String personRole = null;
    java.lang.String personName = null;

    // Mask 0x5 catches a direction change or invalidateAll; safeUnbox turns a null direction into
    // 0, which is View.LAYOUT_DIRECTION_LTR.
    if ((dirtyFlags & 0x5L) != 0) {
                    layoutLayoutDirection = androidx.databinding.ViewDataBinding.safeUnbox(layoutDirection);
    }
    // Mask 0x6 catches a person change or invalidateAll. Example: setPerson alone leaves flags at
    // 0x2, so only the two texts are rewritten and the row direction is left alone.
    if ((dirtyFlags & 0x6L) != 0) {
                    if (person != null) {
                        personRole = person.getRole();
                        personName = person.getName();
                    }
    }
    if ((dirtyFlags & 0x5L) != 0) {
        // View.setLayoutDirection exists from API 17 on
        if (getBuildSdkInt() >= 17) {
            this.layout_2.setLayoutDirection(layoutLayoutDirection);
        }
    }
    if ((dirtyFlags & 0x6L) != 0) {
        TextViewBindingAdapter.setText(this.name, personName);
        TextViewBindingAdapter.setText(this.position, personRole);
    }
  }
}
