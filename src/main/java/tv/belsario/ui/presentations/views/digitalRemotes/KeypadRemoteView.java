/*
 * Builds a remote-control keypad view: a numpad layout inflated from resources sits above an
 * action-controls bar whose confirm button acts as OK. Every digit button and a delete button
 * built in code share one click listener. That listener plays a keyboard-tap haptic, maps the view
 * id to a KeyCode and passes it to dispatchKeyCommand. dispatchKeyCommand forwards the key to the
 * CommandDispatcher given through setKeycodeSender, or only logs a warning while none is set.
 * Style attributes supply the spacing, desired row height and aspect ratio that onMeasure uses to
 * fit the numpad into the available size while keeping its proportions.
 */
package tv.belsario.ui.presentations.views.digitalRemotes;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;
import tv.belsario.repackaged.KeyCode;
import tv.belsario.repackaged.CommandDispatcher;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.SpacedLinearLayout;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * A view with number keys 0-9 arranged as a keypad, a delete key and an OK button.
 * Key presses give haptic feedback and are sent as key codes through the keycode sender.
 */
public class KeypadRemoteView extends tv.belsario.ui.presentations.views.SpacedLinearLayout {
    /**
     * Uses the runtime class's simple name, so subclasses log under their own tag.
     */
    protected final String logTag = getClass().getSimpleName();


    // Number of keypad rows
    private static final int KEYPAD_ROW_COUNT = 4;
    /**
     * Inflated once in the constructor and given an exact size in onMeasure.
     */
    private final View numpadView;

    /**
     * Gap in pixels between the numpad and the action controls; stays 0 unless the style provides
     * vzb_childSpacing.
     */
    private int childSpacing;
    /**
     * Target height of one keypad row in pixels; onMeasure allots four of these to the numpad
     * before shrinking to fit. Stays 0 when the attribute is absent.
     */
    private int keypadButtonDesiredHeight;
    /**
     * Numpad width divided by its height, used in onMeasure to derive one side from the other.
     */
    private float keypadAspectRatio;

    private final ActionControlsView actionControls;
    /**
     * Lower bound on the height given to the action controls during measurement.
     */
    private int okButtonMinHeight;

    /**
     * Null until setKeycodeSender is called; while it is null, key presses are only logged.
     */
    private CommandDispatcher keycodeSender;

    public KeypadRemoteView(Context context) {
        this(context, null);
    }

    public KeypadRemoteView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_keypadRemoteViewStyle);
    }

    /**
     * Order matters here. The numpad must be inflated before setupKeypad searches it for buttons.
     * buttonClickListener is already assigned at that point because field initializers run before
     * this constructor body. The numpad is added first so it sits above the action controls in the
     * vertical layout.
     */
    public KeypadRemoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false so the view can be added below with explicit layout params.
        numpadView = inflater.inflate(R.layout.vzb_layout_keypad_remote_view_numpad, this, false);

        LinearLayoutCompat.LayoutParams numPadLP = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        numPadLP.gravity = Gravity.CENTER_HORIZONTAL;
        addView(numpadView, numPadLP);

        setupKeypad(numpadView);

        actionControls = new tv.belsario.ui.presentations.views.ActionControlsView(context);
        actionControls.setLayoutOption(0);
        actionControls.getConfirmActionButton().setText(R.string.vzb_keypad_remote_ok_text);
        // OK sends the select key directly instead of going through the shared digit listener, so
        // it gets no haptic call from this class.
        actionControls.getConfirmActionButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelectKey();
            }
        });


        LinearLayoutCompat.LayoutParams actionControlsLP = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        actionControlsLP.gravity = Gravity.CENTER_HORIZONTAL;
        addView(actionControls, actionControlsLP);

        // Runs after both children exist; the values it reads are only used at measure time.
        readStyleAttributes(context, attrs, defStyleAttr);

        okButtonMinHeight = (int) getResources().getDimension(R.dimen.vzb_keypad_remote_view_ok_button_min_height);
    }

    /**
     * Each field is assigned only when its attribute is present in the XML, the default style or
     * the theme, so a missing attribute leaves the field at zero. Both TypedArrays are recycled
     * right after reading.
     */
    private void readStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        Resources.Theme theme = context.getTheme();

        final TypedArray spacedL = theme.obtainStyledAttributes(attrs, R.styleable.VZBSpacedLinearLayout, defStyleAttr, 0);
        if (spacedL.hasValue(R.styleable.VZBSpacedLinearLayout_vzb_childSpacing)) {
            int defaultChildSpacing = (int) getResources().getDimension(R.dimen.vzb_overlayContentLayout_childSpacing);
            childSpacing = (int) spacedL.getDimension(R.styleable.VZBSpacedLinearLayout_vzb_childSpacing, defaultChildSpacing);
        }
        spacedL.recycle();

        final TypedArray styledAttrs = theme.obtainStyledAttributes(attrs, R.styleable.VZBKeypadRemoteView, defStyleAttr, 0);
        if (styledAttrs.hasValue(R.styleable.VZBKeypadRemoteView_vzb_keypadButtonDesiredHeight)) {
            keypadButtonDesiredHeight = (int) styledAttrs.getDimension(R.styleable.VZBKeypadRemoteView_vzb_keypadButtonDesiredHeight, 0);
        }

        if (styledAttrs.hasValue(R.styleable.VZBKeypadRemoteView_vzb_keypadAspectRatio)) {
            keypadAspectRatio = styledAttrs.getFloat(R.styleable.VZBKeypadRemoteView_vzb_keypadAspectRatio, 0);
        }
        styledAttrs.recycle();
    }

    private void sendSelectKey() {
        dispatchKeyCommand(KeyCode.KEY_CODE_SELECT);
    }

    /**
     * Sends asynchronously through the dispatcher. The callback only logs the outcome, with no
     * retry, so a failed key is lost.
     */
    private void dispatchKeyCommand(final KeyCode keyCode) {
        if (keycodeSender != null)
            keycodeSender.dispatch(keyCode, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    Logger.i(logTag, "Sent keycode = " + keyCode);
                }

                @Override
                public void onFailure(BelsarioError belsarioError) {
                    Logger.w(logTag, "Failed to send keycode = " + keyCode);
                }
            });
        else Logger.w(logTag, "Sender not provided");
    }

    /**
     * Find all keypad buttons and set listeners
     */
    private void setupKeypad(View view) {
        //////////// <Code to setup keypad - 1 2 3 4 5 6 7 8 9 0 > ////////////////
        Button button1 = view.findViewById(R.id.pinNumOne);
        Button button2 = view.findViewById(R.id.pinNumTwo);
        Button button3 = view.findViewById(R.id.pinNumThree);
        Button button4 = view.findViewById(R.id.pinNumFour);
        Button button5 = view.findViewById(R.id.pinNumFive);
        Button button6 = view.findViewById(R.id.pinNumSix);
        Button button7 = view.findViewById(R.id.pinNumSeven);
        Button button8 = view.findViewById(R.id.pinNumEight);
        Button button9 = view.findViewById(R.id.pinNumNine);
        Button button0 = view.findViewById(R.id.pinNumZero);

        View numButtons[] = new View[]{button1, button2, button3, button4, button5, button6, button7, button8,
                button9, button0};

        // All ten ids must exist in the inflated layout, because every found button gets a
        // listener here and a missing one would be null.
        for (View btnNum : numButtons) {
            btnNum.setHapticFeedbackEnabled(true);
            btnNum.setOnClickListener(buttonClickListener);
        }

        // The delete key is created in code from a style attribute. It gets the id that
        // buttonClickListener maps to backspace and fills the container taken from the numpad
        // layout.
        View delete = new BelsarioImageButton(getContext(), null, R.attr.vzb_keypadRemoteView_numPadDeleteButtonStyle);
        delete.setId(R.id.vzb_pairingCode_pinCodeRightButton);
        delete.setHapticFeedbackEnabled(true);
        delete.setOnClickListener(buttonClickListener);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup parent = view.findViewById(R.id.pinButtonRightContainer);
        parent.addView(delete, lp);
        //////////// </Code to setup keypad - 1 2 3 4 5 6 7 8 9 0 > ////////////////
    }


    /**
     * Reached from the delete button through buttonClickListener.
     */
    protected void sendBackspace() {
        KeyCode key = KeyCode.KEY_CODE_BACKSPACE;
        Logger.d(logTag, "send key = " + key);
        dispatchKeyCommand(key);
    }

    /**
     * OnClick listener that gives haptic feedback and sends the key code of the clicked button
     */

    private final OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Haptic feedback plays for any clicked view before its id is matched, even one that
            // matches no branch and sends nothing.
            int id = v.getId();

            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

            // The ids used here must match what you set the android:id in XML
            if (id == R.id.pinNumOne) {
                logAndSendKey(KeyCode.KEY_CODE_1);
            } else if (id == R.id.pinNumTwo) {
                logAndSendKey(KeyCode.KEY_CODE_2);
            } else if (id == R.id.pinNumThree) {
                logAndSendKey(KeyCode.KEY_CODE_3);
            } else if (id == R.id.pinNumFour) {
                logAndSendKey(KeyCode.KEY_CODE_4);
            } else if (id == R.id.pinNumFive) {
                logAndSendKey(KeyCode.KEY_CODE_5);
            } else if (id == R.id.pinNumSix) {
                logAndSendKey(KeyCode.KEY_CODE_6);
            } else if (id == R.id.pinNumSeven) {
                logAndSendKey(KeyCode.KEY_CODE_7);
            } else if (id == R.id.pinNumEight) {
                logAndSendKey(KeyCode.KEY_CODE_8);
            } else if (id == R.id.pinNumNine) {
                logAndSendKey(KeyCode.KEY_CODE_9);
            } else if (id == R.id.pinNumZero) {
                logAndSendKey(KeyCode.KEY_CODE_0);
            } else if (id == R.id.vzb_pairingCode_pinCodeRightButton) {
                sendBackspace();
            }
        }
    };

    /**
     * Shared by all digit keys; protected so subclasses can call it.
     */
    protected void logAndSendKey(KeyCode key) {
        Logger.d(logTag, "send key = " + key);
        dispatchKeyCommand(key);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent pass runs first so actionControls already has a measured height to start
        // from. Both children are then measured again with exact sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (numpadView != null && actionControls != null) {

            // 1. Measure action controls
            int actionControlsHeight = actionControls.getMeasuredHeight();
            // Raises the height to the minimum OK-button height when it is smaller.
            actionControlsHeight = actionControlsHeight < okButtonMinHeight ? okButtonMinHeight : actionControlsHeight;

            //LAYOUT Considerations:
            // 1. Allot height to numPad (some empty space on top and bottom are ok)
            //    - This is for Aspect ratio to look correct (screen agnostic)
            // 2. Place actionControls.

            // 2. Measure Numpad
            // Allot height to 4 rows of height in the row count
            // from props and see if there is enough space
            // If not then scale it down
            int windowHeight = MeasureSpec.getSize(heightMeasureSpec) - (actionControlsHeight + childSpacing);

            // Scale things down if window height is considerably smaller
            int actualkeypadButtonHeight = Math.min(windowHeight, KEYPAD_ROW_COUNT * keypadButtonDesiredHeight);

            // Width follows the keypad aspect ratio
            int numpadHeight = actualkeypadButtonHeight;
            // With aspect ratio 0.75, a height of 864 gives a width of 648.
            int numpadWidth = (int) (numpadHeight * keypadAspectRatio);

            int windowWidth = MeasureSpec.getSize(widthMeasureSpec);

            // Fix by width when the window size is narrower
            if (numpadWidth > windowWidth) {
                // Use windowWidth to fix the width
                numpadWidth = windowWidth;
                // Example: a spec width of 600 is narrower than 648, so the width becomes 600 and
                // the height becomes 600 / 0.75 = 800, which keeps the ratio.
                numpadHeight = (int) (numpadWidth / keypadAspectRatio);
            } else {
                numpadHeight = actualkeypadButtonHeight;
            }

            // Both children are forced to exact sizes, and the controls take the numpad width so
            // their edges line up.
            int numPadWidthSpec = MeasureSpec.makeMeasureSpec(numpadWidth, MeasureSpec.EXACTLY);
            int numPadHeightSpec = MeasureSpec.makeMeasureSpec(numpadHeight, MeasureSpec.EXACTLY);
            numpadView.measure(numPadWidthSpec, numPadHeightSpec);

            // Actions Controls measurement
            int actionControlsWidthSpec = MeasureSpec.makeMeasureSpec(numpadWidth, MeasureSpec.EXACTLY);
            int actionControlsHeightSpec = MeasureSpec.makeMeasureSpec(actionControlsHeight, MeasureSpec.EXACTLY);
            actionControls.measure(actionControlsWidthSpec, actionControlsHeightSpec);

            // Example: 800 + 16 + 120 = 936. The reported width is the spec size in any mode,
            // while the height is only the sum of the parts.
            int finalHeight = numpadHeight + childSpacing + actionControlsHeight;

            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), finalHeight);
        }
    }

    /**
     * Can be replaced at any time; passing null makes later presses log a warning instead of
     * sending.
     */
    public void setKeycodeSender(CommandDispatcher mCommandDispatcher) {
        keycodeSender = mCommandDispatcher;
    }
}
