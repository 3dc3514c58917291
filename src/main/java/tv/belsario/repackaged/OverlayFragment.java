/*
 * Base fragment for dismissible overlay cards. It inflates a shared overlay layout, hooks the
 * layout's tap listener and a close button, and routes both to dismissOverlay with a reason
 * string. Dismissal calls registerCard and then logs a card-dismissed metric under the subclass's
 * screen name. Subclasses supply getScreenName, can fill the content with setOverlayContentView
 * once the view exists, and can opt into bottom sheet state callbacks through
 * attachBottomSheetCallback.
 */
package tv.belsario.repackaged;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BottomSheetLayout;
import tv.belsario.ui.presentations.views.ListenableFrameLayout;

public abstract class OverlayFragment<CONTROLLER extends CardDismissListener> extends BaseFragment<CONTROLLER> implements ListenableFrameLayout.Listener {

    private ListenableFrameLayout overlayLayout;
    private AppCompatImageView dismissButton;

    /**
     * Does nothing before onViewCreated has found the overlay layout, or when the inflated view
     * lacks that id.
     */
    protected void setOverlayContentView(int layoutId) {
        if (overlayLayout != null) {
            overlayLayout.setContentView(layoutId);
        }
    }

    public void dismissOverlay(String reason) {
        registerCard();
        reportDismissEvent(reason);
    }

    protected void onBottomSheetStateChanged(int newState) {
        // No-op
        // Subclasses may override this to react to bottom sheet state changes
    }

    public void reportDismissEvent(String reason) {
        MetricsLogger.logCardDismissed(getScreenName(), reason, null);
    }

    // ListenableFrameLayout.Listener
    @Override
    public void onTriggered() {
        // Taps on the overlay area are reported with a reason distinct from the one used for the
        // close button.
        dismissOverlay("USER_TAPPED_ON_SCREEN");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate base layout
        View v = inflater.inflate(R.layout.vzb_fragment_overlay, container, false);
        return v;
    }

    @Override
    public void onDestroy() {
        // Clears the listener so that taps on the layout no longer call back into this fragment
        // after it is destroyed.
        if (overlayLayout != null) {
            overlayLayout.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The action bar is turned off before the base class handles the new view.
        enableActionBar(false);
        super.onViewCreated(view, savedInstanceState);

        // Find and store reference
        overlayLayout = (ListenableFrameLayout)view.findViewById(R.id.vzb_overlay_layout);

        if (overlayLayout != null) {
            overlayLayout.setTag("overlay_layout");
            overlayLayout.setListener(this);
        }

        // Setup dismiss button callback
        dismissButton = (AppCompatImageView)view.findViewById(R.id.vzb_content_dismiss);
        // Unlike the overlay layout, the dismiss button is not checked for null, so the inflated
        // layout must contain it.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOverlay("USER_TAPPED_ON_CLOSE");
            }
        });
    }

    protected boolean attachBottomSheetCallback() {
        // Returns false and attaches nothing when the overlay is not a BottomSheetLayout. This
        // includes the case before onViewCreated, since instanceof is false for the still-null
        // field.
        if (overlayLayout instanceof BottomSheetLayout) {
            ((BottomSheetLayout)overlayLayout).addCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(final View bottomSheet, final int newState) {
                    // Only state changes are passed on to subclasses; slide offsets are ignored.
                    onBottomSheetStateChanged(newState);
                }

                @Override
                public void onSlide(final View bottomSheet, final float slideOffset) {
                }
            });

            return true;
        } else {
            return false;
        }
    }

    public abstract String getScreenName();
}
