/*
 * Connects the two binge buttons of the landscape layout to the movie player view model. The
 * constructor creates one click listener per button with source ids 1 and 2; both call back into
 * _internalCallbackOnClick. A full refresh in executeBindings attaches the listeners. Each click
 * dispatches to whatever view model is stored at that moment.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.generated.callback.OnClickListener;
import com.norrivan.presentation.player.movie.MoviePlayerContract;

public class BingeButtonsBindingLandImpl extends BingeButtonsBinding implements OnClickListener.Listener {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = null;
	}

	private long mDirtyFlags = -1L;
	@NonNull
	private final ConstraintLayout mboundView0;
	// listeners
	@NonNull
	private final android.view.View.OnClickListener mCallback58;
	@NonNull
	private final android.view.View.OnClickListener mCallback59;

	public BingeButtonsBindingLandImpl(@NonNull DataBindingComponent bindingComponent,
			@NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
	}

	private BingeButtonsBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Slots as mapped: slot 2 is the cancel button and slot 1 the watch button. The 0 means
		// there are no observed local fields, so onFieldChange has nothing to handle.
		super(bindingComponent, root, 0
				, (Button) bindings[2]
				, (Button) bindings[1]
		);
		this.cancelButton.setTag(null);
		this.mboundView0 = (ConstraintLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.watchButton.setTag(null);
		setRootTag(root);
		// listeners
		mCallback58 = new OnClickListener(this, 1);
		mCallback59 = new OnClickListener(this, 2);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// A full refresh is the only bit executeBindings reacts to, and it is what triggers
			// attaching the click listeners.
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
			setViewModel((MoviePlayerContract.ViewModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setViewModel(@Nullable MoviePlayerContract.ViewModel ViewModel) {
		this.mViewModel = ViewModel;
		synchronized (this) {
			// Sets bit 0x1, which no check in executeBindings tests. This is enough because the
			// click handler fetches mViewModel on each click.
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(22);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// Runs on the full-refresh bit only. Once the listeners are attached they stay, and later
		// passes skip this block.
		if ((dirtyFlags & 0x2L) != 0) {

			this.cancelButton.setOnClickListener(mCallback59);
			this.watchButton.setOnClickListener(mCallback58);
		}
	}

	@Override
	public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {

		// Example: tapping the watch button fires mCallback58 with source id 1, which leads to
		// onWatchNowClicked.
		switch (sourceId) {
			case 1: {
				MoviePlayerContract.ViewModel viewModel = mViewModel;
				// If no view model has been set, the click does nothing.
				if ((viewModel != null ? true : false)) {

					viewModel.onWatchNowClicked();
				}
				break;
			}
			case 2: {
				MoviePlayerContract.ViewModel viewModel = mViewModel;
				if ((viewModel != null ? true : false)) {

					viewModel.onCancelClicked();
				}
				break;
			}
		}
	}
}
