/*
 * Shows or hides the splash video and logo according to two observable Boolean fields of the
 * splash view model. Changes arrive three ways: through setViewModel, through invalidateAll, and
 * through change callbacks from the two observed fields; each sets a bit in mDirtyFlags.
 * executeBindings reads and clears the flags once, re-reads and re-subscribes only the fields
 * whose bits are set, and then sets each view's visibility.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.splash.SplashContract;

public class ActivitySplashBindingImpl extends ActivitySplashBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = null;
	}

	/**
	 * Bit meanings as set below: 0x1 means showVideo changed, 0x2 means showLogo changed, 0x4
	 * means the view model was replaced and 0x8 means a full refresh.
	 */
	private long mDirtyFlags = -1L;
	@NonNull
	private final ImageView mboundView2;

	public ActivitySplashBindingImpl(@NonNull DataBindingComponent bindingComponent,
			@NonNull View root) {
		// The array has three slots: slot 0 is the root ConstraintLayout, slot 1 the VideoView and
		// slot 2 the logo ImageView.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
	}

	private ActivitySplashBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The 2 is the number of observed local fields: slot 0 holds showVideo and slot 1 holds
		// showLogo, matching the cases in onFieldChange.
		super(bindingComponent, root, 2
				, (ConstraintLayout) bindings[0]
				, (VideoView) bindings[1]
		);
		this.mboundView2 = (ImageView) bindings[2];
		this.mboundView2.setTag(null);
		this.splashContainer.setTag(null);
		this.videoView.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x8L;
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
			setViewModel((SplashContract.ViewModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setViewModel(@Nullable SplashContract.ViewModel ViewModel) {
		this.mViewModel = ViewModel;
		synchronized (this) {
			// The view-model bit is part of both masks in executeBindings, so a new view model
			// refreshes both views and re-subscribes to its fields.
			mDirtyFlags |= 0x4L;
		}
		notifyPropertyChanged(22);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				// These slot numbers come from the updateRegistration calls in executeBindings.
				return onChangeViewModelShowVideo((ObservableField<Boolean>) object, fieldId);
			case 1:
				return onChangeViewModelShowLogo((ObservableField<Boolean>) object, fieldId);
		}
		return false;
	}

	private boolean onChangeViewModelShowVideo(ObservableField<Boolean> ViewModelShowVideo, int fieldId) {
		// Only fieldId 0 marks the field dirty; any other property id is ignored and reported as
		// not handled.
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeViewModelShowLogo(ObservableField<Boolean> ViewModelShowLogo, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			// The flags are read and cleared in one locked step. A change that arrives during this
			// pass sets a new bit and schedules another pass instead of being lost.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		SplashContract.ViewModel vm = mViewModel;
		int viewModelShowLogoViewVISIBLEViewGONE = 0;
		int viewModelShowVideoViewVISIBLEViewGONE = 0;
		boolean viewModelShowLogoGet = false;
		ObservableField<Boolean> viewModelShowVideo = null;
		boolean viewModelShowVideoGet = false;
		ObservableField<Boolean> viewModelShowLogo = null;

		if ((dirtyFlags & 0xfL) != 0) {


			// 0xd is 0x1|0x4|0x8. The video is refreshed when showVideo changed, when the view
			// model was replaced or on a full refresh; a change to showLogo alone (0x2) skips this
			// block.
			if ((dirtyFlags & 0xdL) != 0) {

				if (vm != null) {
					// read viewModel.showVideo
					viewModelShowVideo = vm.getShowVideo();
				}
				// Subscribes to showVideo at slot 0, so its later changes come back through
				// onFieldChange as localFieldId 0.
				updateRegistration(0, viewModelShowVideo);


				if (viewModelShowVideo != null) {
					// read viewModel.showVideo.get()
					viewModelShowVideoGet = ViewDataBinding.safeUnbox(viewModelShowVideo.get());
				}
				if ((dirtyFlags & 0xdL) != 0) {
					if (viewModelShowVideoGet) {
						dirtyFlags |= 0x80L;
					} else {
						dirtyFlags |= 0x40L;
					}
				}

				viewModelShowVideoViewVISIBLEViewGONE = viewModelShowVideoGet ? View.VISIBLE : View.GONE;
			}

			// 0xe is 0x2|0x4|0x8. Example: a showLogo change sets only 0x2, which passes this mask
			// but not 0xd, so only the logo is re-read.
			if ((dirtyFlags & 0xeL) != 0) {

				if (vm != null) {
					// read viewModel.showLogo
					viewModelShowLogo = vm.getShowLogo();
				}
				updateRegistration(1, viewModelShowLogo);


				if (viewModelShowLogo != null) {
					// read viewModel.showLogo.get()
					viewModelShowLogoGet = ViewDataBinding.safeUnbox(viewModelShowLogo.get());
				}
				if ((dirtyFlags & 0xeL) != 0) {
					if (viewModelShowLogoGet) {
						dirtyFlags |= 0x20L;
					} else {
						dirtyFlags |= 0x10L;
					}
				}

				viewModelShowLogoViewVISIBLEViewGONE = viewModelShowLogoGet ? View.VISIBLE : View.GONE;
			}
		}

		// The same masks guard the writes, so a view whose inputs did not change keeps its current
		// visibility.
		if ((dirtyFlags & 0xeL) != 0) {
			this.mboundView2.setVisibility(viewModelShowLogoViewVISIBLEViewGONE);
		}
		if ((dirtyFlags & 0xdL) != 0) {
			this.videoView.setVisibility(viewModelShowVideoViewVISIBLEViewGONE);
		}
	}
}
