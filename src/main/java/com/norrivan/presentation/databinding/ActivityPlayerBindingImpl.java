/*
 * Concrete binding for the player screen: it pushes six StateFlow values from
 * PlayerContract.ViewModel into the title, subtitle, stream id, skip button and loading indicator,
 * and routes two clicks back to the view model. Each change only sets a bit in mDirtyFlags under
 * the object lock; requestRebind later runs executeBindings, which takes and clears the bits,
 * re-registers the flows whose bits are set and updates only the views those bits cover. Bits 1 to
 * 32 are the six flows in local field order 0 to 5, 64 is a new view model and 128 means
 * everything.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.media3.ui.PlayerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.generated.callback.OnClickListener;
import com.norrivan.presentation.core.binding.VisibilityBindingKt;
import com.norrivan.presentationcommon.player.PlayerContract;

import kotlinx.coroutines.flow.StateFlow;

public class ActivityPlayerBindingImpl extends ActivityPlayerBinding implements OnClickListener.Listener {
    /**
     * Created once in the constructor with source ids 2 (skip) and 1 (back);
     * _internalCallbackOnClick uses the id to tell the two buttons apart.
     */
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;
    private long mDirtyFlags;
    /**
     * The ProgressBar from binding slot 1 is not exposed as a public field; executeBindings sets
     * its visibility from isLoading.
     */
    private final ProgressBar mboundView1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views looked up by id for slots 7..15 of the bindings array; slots 0..6 are the root and the
     * six views the bindings write to or listen on.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.compose_recommendation_player, 7);
        sViewsWithIds.put(R.id.player_view, 8);
        sViewsWithIds.put(R.id.video_view, 9);
        sViewsWithIds.put(R.id.exo_fullscreen, 10);
        sViewsWithIds.put(R.id.composeBingeContainer, 11);
        sViewsWithIds.put(R.id.compose_track_selection, 12);
        sViewsWithIds.put(R.id.compose_stream_selection, 13);
        sViewsWithIds.put(R.id.compose_network_dialog, 14);
        sViewsWithIds.put(R.id.recommendations_layer_placeholder, 15);
    }

    public ActivityPlayerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 16 is the slot count: the root, six bound views and the nine views from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private ActivityPlayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of observed StateFlows, matching local field ids 0..5 in onFieldChange.
        // The array indexes here must line up with sViewsWithIds and the layout's tags, e.g. slot
        // 11 is composeBingeContainer.
        super(bindingComponent, root, 6, (ComposeView) bindings[11], (ComposeView) bindings[14], (ComposeView) bindings[7], (ComposeView) bindings[13], (ComposeView) bindings[12], (ImageButton) bindings[10], (ImageButton) bindings[5], (ConstraintLayout) bindings[0], (FrameLayout) bindings[8], (View) bindings[15], (Button) bindings[6], (TextView) bindings[3], (TextView) bindings[4], (TextView) bindings[2], (PlayerView) bindings[9]);
        this.mDirtyFlags = -1L;
        this.mboundView1 = (ProgressBar) bindings[1];
        // The tags that identified these views during mapping are cleared; setRootTag then ties
        // this binding to the root view.
        this.mboundView1.setTag(null);
        this.playerBackButton.setTag(null);
        this.playerScreen.setTag(null);
        this.skipButton.setTag(null);
        this.videoStreamId.setTag(null);
        this.videoSubTitle.setTag(null);
        this.videoTitle.setTag(null);
        setRootTag(root);
        // The listeners must exist before invalidateAll, because the first executeBindings run,
        // with bit 128, sets them on the two buttons.
        this.mCallback2 = new OnClickListener(this, 2);
        this.mCallback1 = new OnClickListener(this, 1);
        // Replaces the -1 above with 128 and schedules the first full bind.
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Assignment, not OR: bits already set are dropped, because 128 alone selects every
            // update in executeBindings.
            this.mDirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 1 (BR.viewModel) is accepted; other ids return false so the caller
        // knows this binding has no such variable. A value that is not a PlayerContract.ViewModel
        // fails the cast with ClassCastException.
        if (1 != variableId) {
            return false;
        }
        setViewModel((PlayerContract.ViewModel) variable);
        return true;
    }

    @Override // com.norrivan.presentation.databinding.ActivityPlayerBinding
    public void setViewModel(PlayerContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 64 is in every mask executeBindings tests except the plain 128 test, so a new
            // view model re-reads all six flows but leaves the click listeners alone.
            this.mDirtyFlags |= 64;
        }
        // Tells observers of this binding that property 1 changed; requestRebind then schedules
        // executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateStateFlowRegistration: 0 skip text, 1 stream id,
        // 2 show skip, 3 subtitle, 4 title, 5 loading. A true result marks the binding as needing
        // a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelSkipButtonText((StateFlow) object, fieldId);
            case 1:
                return onChangeViewModelStreamId((StateFlow) object, fieldId);
            case 2:
                return onChangeViewModelShowSkipButton((StateFlow) object, fieldId);
            case 3:
                return onChangeViewModelSubTitle((StateFlow) object, fieldId);
            case 4:
                return onChangeViewModelTitle((StateFlow) object, fieldId);
            case 5:
                return onChangeViewModelIsLoading((StateFlow) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeViewModelSkipButtonText(StateFlow<String> flow, int fieldId) {
        // Only fieldId 0 counts as a change of the flow's value; any other id is ignored and
        // returns false.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeViewModelStreamId(StateFlow<String> flow, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeViewModelShowSkipButton(StateFlow<Boolean> flow, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeViewModelSubTitle(StateFlow<String> flow, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        return true;
    }

    private boolean onChangeViewModelTitle(StateFlow<String> flow, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 16;
        }
        return true;
    }

    private boolean onChangeViewModelIsLoading(StateFlow<Boolean> flow, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 32;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        String viewModelStreamIdGetValue;
        long dirtyFlags;
        boolean viewModelShowSkipButtonGetValueSafeUnbox;
        String viewModelSubTitleGetValue;
        String viewModelTitleGetValue;
        String viewModelSkipButtonTextGetValue;
        int viewModelIsLoadingViewGONEViewVISIBLE;
        long dirtyFlags2;
        // Flags are copied and zeroed under the lock, so a change arriving during the rest of this
        // method sets fresh bits for the next pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        PlayerContract.ViewModel viewModel = this.mViewModel;
        int viewModelIsLoadingViewGONEViewVISIBLE2 = 0;
        // 255 covers bits 1..128; if none is set every value stays empty, and none of the later
        // tests, all subsets of 255, applies anything.
        if ((255 & dirtyFlags) == 0) {
            viewModelStreamIdGetValue = null;
            viewModelShowSkipButtonGetValueSafeUnbox = false;
            viewModelSubTitleGetValue = null;
            viewModelTitleGetValue = null;
            viewModelSkipButtonTextGetValue = null;
            viewModelIsLoadingViewGONEViewVISIBLE = 0;
        } else {
            // 193 is 128 + 64 + 1: the skip text is rebound on a full refresh, a new view model or
            // a change in the skip-text flow. The other masks follow the same pattern with bits 2,
            // 4, 8, 16 and 32.
            if ((193 & dirtyFlags) != 0) {
                StateFlow<String> skipButtonText = viewModel != null ? viewModel.getSkipButtonText() : null;
                // Registering the current flow makes its later emissions reach onFieldChange as
                // local id 0.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, skipButtonText);
                viewModelSkipButtonTextGetValue = skipButtonText != null ? skipButtonText.getValue() : null;
            } else {
                viewModelSkipButtonTextGetValue = null;
            }
            if ((194 & dirtyFlags) != 0) {
                StateFlow<String> streamId = viewModel != null ? viewModel.getStreamId() : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, streamId);
                if (streamId != null) {
                    viewModelStreamIdGetValue = streamId.getValue();
                } else {
                    viewModelStreamIdGetValue = null;
                }
            } else {
                viewModelStreamIdGetValue = null;
            }
            if ((196 & dirtyFlags) != 0) {
                StateFlow<Boolean> showSkipButton = viewModel != null ? viewModel.getShowSkipButton() : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, showSkipButton);
                // safeUnbox turns a null Boolean into false, so a missing view model or flow
                // passes false to VisibilityBindingKt.setVisibility.
                viewModelShowSkipButtonGetValueSafeUnbox = ViewDataBinding.safeUnbox(showSkipButton != null ? showSkipButton.getValue() : null);
            } else {
                viewModelShowSkipButtonGetValueSafeUnbox = false;
            }
            if ((200 & dirtyFlags) != 0) {
                StateFlow<String> subTitle = viewModel != null ? viewModel.getSubTitle() : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 3, subTitle);
                if (subTitle != null) {
                    viewModelSubTitleGetValue = subTitle.getValue();
                } else {
                    viewModelSubTitleGetValue = null;
                }
            } else {
                viewModelSubTitleGetValue = null;
            }
            if ((208 & dirtyFlags) != 0) {
                StateFlow<String> title = viewModel != null ? viewModel.getTitle() : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 4, title);
                if (title != null) {
                    viewModelTitleGetValue = title.getValue();
                } else {
                    viewModelTitleGetValue = null;
                }
            } else {
                viewModelTitleGetValue = null;
            }
            if ((dirtyFlags & 224) != 0) {
                StateFlow<Boolean> isLoading = viewModel != null ? viewModel.isLoading() : null;
                ViewDataBindingKtx.updateStateFlowRegistration(this, 5, isLoading);
                boolean isLoadingViewGONEViewVISIBLE3 = ViewDataBinding.safeUnbox(isLoading != null ? isLoading.getValue() : null);
                if ((dirtyFlags & 224) != 0) {
                    if (isLoadingViewGONEViewVISIBLE3) {
                        dirtyFlags2 = dirtyFlags | 512;
                    } else {
                        dirtyFlags2 = dirtyFlags | 256;
                    }
                    dirtyFlags = dirtyFlags2;
                }
                // Loading shows the ProgressBar with 0 (View.VISIBLE); not loading, or no flow,
                // removes it with 8 (View.GONE). Example: isLoading emits true, bit 32 is set,
                // mask 224 matches and mboundView1 becomes visible.
                if (isLoadingViewGONEViewVISIBLE3) {
                    viewModelIsLoadingViewGONEViewVISIBLE2 = 0;
                } else {
                    viewModelIsLoadingViewGONEViewVISIBLE2 = 8;
                }
            }
            viewModelIsLoadingViewGONEViewVISIBLE = viewModelIsLoadingViewGONEViewVISIBLE2;
        }
        if ((dirtyFlags & 224) != 0) {
            this.mboundView1.setVisibility(viewModelIsLoadingViewGONEViewVISIBLE);
        }
        // Only a full refresh (bit 128, set by invalidateAll) attaches the listeners; they read
        // mViewModel at click time, so replacing the view model needs no new listeners.
        if ((dirtyFlags & 128) != 0) {
            this.playerBackButton.setOnClickListener(this.mCallback1);
            this.skipButton.setOnClickListener(this.mCallback2);
        }
        // Example: only the title flow emits, setting bit 16; 208 matches and videoTitle is
        // rewritten, while 193, 194, 196, 200 and 224 do not match, so the other views keep their
        // state.
        if ((dirtyFlags & 193) != 0) {
            TextViewBindingAdapter.setText(this.skipButton, viewModelSkipButtonTextGetValue);
        }
        if ((dirtyFlags & 196) != 0) {
            VisibilityBindingKt.setVisibility(this.skipButton, viewModelShowSkipButtonGetValueSafeUnbox);
        }
        if ((dirtyFlags & 194) != 0) {
            TextViewBindingAdapter.setText(this.videoStreamId, viewModelStreamIdGetValue);
        }
        if ((dirtyFlags & 200) != 0) {
            TextViewBindingAdapter.setText(this.videoSubTitle, viewModelSubTitleGetValue);
        }
        if ((dirtyFlags & 208) != 0) {
            TextViewBindingAdapter.setText(this.videoTitle, viewModelTitleGetValue);
        }
    }

    @Override // com.norrivan.presentation.generated.callback.OnClickListener.Listener
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // sourceId 1 is the back button and 2 the skip button, as set in the constructor; any
        // other id does nothing, and so does a null view model at click time.
        if (sourceId != 1) {
            if (sourceId == 2) {
                PlayerContract.ViewModel viewModel = this.mViewModel;
                if (viewModel != null) {
                    viewModel.onSkipButtonClicked();
                    return;
                }
                return;
            }
            return;
        }
        PlayerContract.ViewModel viewModel2 = this.mViewModel;
        if (viewModel2 != null) {
            viewModel2.onBackButtonClicked();
        }
    }
}
