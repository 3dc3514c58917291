/*
 * Turns clicks on the two binge buttons into view model calls. The constructor builds two click
 * listeners tagged with source ids 1 and 2, and both route back into _internalCallbackOnClick. The
 * first binding pass attaches them to the buttons. The handler reads mViewModel only when a click
 * happens, so setting a new view model needs no new listeners.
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

public class BingeButtonsBindingImpl extends BingeButtonsBinding implements OnClickListener.Listener {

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
	private final android.view.View.OnClickListener mCallback79;
	@NonNull
	private final android.view.View.OnClickListener mCallback80;

	public BingeButtonsBindingImpl(@NonNull DataBindingComponent bindingComponent,
			@NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
	}

	private BingeButtonsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Slot 1 is the watch button and slot 2 the cancel button. The 0 means no observable
		// fields are watched.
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
		mCallback79 = new OnClickListener(this, 1);
		mCallback80 = new OnClickListener(this, 2);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 0x2 is the full refresh that attaches the listeners. Bit 0x1, set by
			// setViewModel, does not attach them.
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
			// Marks only the view-model bit, which executeBindings does not act on. Clicks still
			// reach the new view model because the handler reads the field when it fires.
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
		// Listeners are set only on a full refresh, so passes caused by setViewModel leave them in
		// place.
		if ((dirtyFlags & 0x2L) != 0) {

			this.cancelButton.setOnClickListener(mCallback80);
			this.watchButton.setOnClickListener(mCallback79);
		}
	}

	@Override
	public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {

		// The source id is the one given to each listener in the constructor: 1 for watch now, 2
		// for cancel.
		switch (sourceId) {
			case 1: {
				MoviePlayerContract.ViewModel viewModel = mViewModel;
				// A click that happens with no view model set is ignored.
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
