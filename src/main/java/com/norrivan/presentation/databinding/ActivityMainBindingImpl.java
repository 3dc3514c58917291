/*
 * Binds the main screen layout: the constructor collects the root and seven id-tagged views into
 * one array, passes them to the superclass and requests a first binding pass. A dirty-flag word,
 * guarded by a lock on this object, links invalidateAll, hasPendingBindings and executeBindings:
 * invalidation sets a bit and the binding pass clears it. No view is written from the view model
 * here, so a binding pass only resets the flags.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.main.MainContract;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ActivityMainBindingImpl extends ActivityMainBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		// Each view id maps to its slot in the array built by mapBindings. Slot 0 is the root, so
		// this table fills slots 1 to 7, which is why the constructor asks mapBindings for 8
		// slots.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.toolbar, 1);
		sViewsWithIds.put(R.id.viewSwitcher, 2);
		sViewsWithIds.put(R.id.toolbar_container, 3);
		sViewsWithIds.put(R.id.itemTitleContainer, 4);
		sViewsWithIds.put(R.id.itemTitle, 5);
		sViewsWithIds.put(R.id.nav_host_fragment, 6);
		sViewsWithIds.put(R.id.bottom_navigation, 7);
	}

	/**
	 * Starts with every bit set, so the binding reports pending work until the first pass clears
	 * it.
	 */
	private long mDirtyFlags = -1L;
	@NonNull
	private final LinearLayout mboundView0;

	public ActivityMainBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
	}

	private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The 0 is the count of observed local fields; nothing here is watched for changes, which
		// matches onFieldChange returning false.
		super(bindingComponent, root, 0
				, (BottomNavigationView) bindings[7]
				, (TextView) bindings[5]
				, (RelativeLayout) bindings[4]
				, (FragmentContainerView) bindings[6]
				, (Toolbar) bindings[1]
				, (FragmentContainerView) bindings[3]
				, (ViewSwitcher) bindings[2]
		);
		this.mboundView0 = (LinearLayout) bindings[0];
		this.mboundView0.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// The single bit 0x2 stands for a full refresh. It is assigned rather than ORed in, so
			// any other pending bits are replaced.
			mDirtyFlags = 0x2L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		boolean variableSet = true;
		// 22 is the generated id of the viewModel variable
		if (22 == variableId) {
			setViewModel((MainContract.ViewModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setViewModel(@Nullable MainContract.ViewModel ViewModel) {
		// Only stores the reference. No dirty bit is set and no rebind is requested, so assigning
		// a view model changes nothing on screen.
		this.mViewModel = ViewModel;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			// Clearing under the same lock as invalidateAll makes hasPendingBindings return false
			// until the next invalidation.
			mDirtyFlags = 0;
		}
	}
}
