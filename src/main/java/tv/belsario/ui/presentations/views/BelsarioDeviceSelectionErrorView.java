/*
 * Stacks a fixed message above a single button, both created in code and centred. The button does
 * nothing until a click listener is supplied through setOnButtonClickListener; the view itself
 * holds no retry logic. Unlike the scanning view, it is not hidden at creation, so the card that
 * owns it controls its visibility.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shown by the device selection card when no device was found: a message and a button that lets
 * the user start over.
 */
public class BelsarioDeviceSelectionErrorView extends LinearLayout {

    /**
     * The message and button label are fixed strings in code, not resources.
     */
    private static final String MESSAGE_TEXT = "No devices found. Make sure your TV is on and connected to the same Wi-Fi network.";
    private static final String BUTTON_TEXT = "Try again";

    private BelsarioTextView messageView;
    private BelsarioButton button;

    public BelsarioDeviceSelectionErrorView(Context context) {
        this(context, null);
    }

    public BelsarioDeviceSelectionErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioDeviceSelectionErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains here, so messageView and button are never null once
        // construction finishes.
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        messageView = new BelsarioTextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(MESSAGE_TEXT);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        button = new BelsarioButton(context);
        button.setText(BUTTON_TEXT);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces any earlier listener; passing null leaves the button with no click action.
     */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
