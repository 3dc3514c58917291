/*
 * Horizontal row holding a confirm and a cancel button. The constructor builds each button with
 * its own theme style attribute and id, and gives both equal weight so they split the width.
 * setLayoutOption shows or removes the cancel button using the CONFIRM_ONLY and CONFIRM_AND_CANCEL
 * constants. Callers reach the buttons through the two getters to attach listeners or set text.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;

/**
 * Displays confirm and cancel buttons.
 */
public class ActionControlsView extends LinearLayoutCompat {
    /**
     * Displays only the confirm button.
     */
    public static final int CONFIRM_ONLY = 0;

    /**
     * Displays the confirm and cancel buttons.
     */
    public static final int CONFIRM_AND_CANCEL = 1;


    /**
     * Marks int parameters that take one of the option constants; with SOURCE retention it exists
     * only in source and gives no check at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetained {

    }

    final BelsarioButton confirmButton;
    final BelsarioButton cancelButton;

    public ActionControlsView(Context context) {
        this(context, null);
    }

    public ActionControlsView(Context context, AttributeSet attrs) {
        // Supplies the overlay actions theme attribute as the default style, so XML-inflated
        // instances pick up that style.
        this(context, attrs, R.attr.vzb_overlayActionsControlsView);
    }

    public ActionControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayoutCompat.HORIZONTAL);


        confirmButton = new BelsarioButton(context, null, R.attr.vzb_overlayCallToActionButtonStyle);
        confirmButton.setId(R.id.vzb_actionControls_confirm);
        // Both buttons use width 0 with weight 1, so each takes half the row. When cancel is GONE
        // it is left out of weight distribution, and confirm takes the full width.
        addView(confirmButton, new LinearLayoutCompat.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        cancelButton = new BelsarioButton(context, null, R.attr.vzb_overlayCallToActionButtonCancelStyle);
        cancelButton.setId(R.id.vzb_actionControls_cancel);
        addView(cancelButton, new LinearLayoutCompat.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));


    }

    public BelsarioButton getCancelActionButton() {
        return cancelButton;
    }

    /**
     * The confirm button is exposed as a plain Button, while the cancel getter returns the
     * BelsarioButton type.
     */
    public Button getConfirmActionButton() {
        return confirmButton;
    }

    /**
     * A value other than the two constants matches no case and leaves visibility unchanged.
     * CONFIRM_ONLY uses GONE rather than INVISIBLE so the confirm button can expand into the freed
     * space.
     */
    public void setLayoutOption(@SourceRetained final int option) {
        // Tweak visibility of views within this layout.
        switch (option) {
            case CONFIRM_ONLY: {
                this.confirmButton.setVisibility(View.VISIBLE);
                this.cancelButton.setVisibility(View.GONE);
                break;
            }
            case CONFIRM_AND_CANCEL: {
                this.confirmButton.setVisibility(View.VISIBLE);
                this.cancelButton.setVisibility(View.VISIBLE);
                break;
            }

        }
    }


}
