/*
 * Shows a numeric keypad and a PIN entry view, and passes the finished PIN to the fragment's
 * controller. Keypad taps are routed by view id to onPinNumberClicked, which appends to the
 * PinCodeView. When that view reports completion, onPinEntryCompleted forwards the code through
 * onTextReceived. The playback controller methods drive the screen: play and load replace the
 * instruction text, pause shows the error text with a cleared entry, and stop shows a
 * confirmation. The typed digits survive recreation through the saved-state bundle.
 */
package tv.belsario.repackaged;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.utils.Logger;

public class PinPairingFragment
        extends BaseFragment<PlaybackControl.PlaybackEventListener>
        implements PlaybackControl.PlaybackController {

    private static final String TAG = "w1";
    /**
     * Bundle key under which onSaveInstanceState stores the typed digits as a char array, for
     * onViewStateRestored to replay.
     */
    private static final String PIN_CODE_KEY = "pin_code";
    /**
     * Stays null when createLeftButton returns null, which it does unless overridden.
     */
    private View leftButton;
    private View rightButton;
    /**
     * Looked up in setupInstructions; load, setInstructions and stop write to it, so they need
     * that setup to have run.
     */
    private TextView instructionsView;
    /**
     * Assigned as a side effect of createPinEntryView; digit entry, delete, reset and getPinCode
     * all dereference it.
     */
    private PinCodeView pinEntryView;
    private String instructions;
    /**
     * Built in onViewCreated and shown by pause.
     */
    private String errorInstructions;

    /**
     * Click listener for the keypad buttons.
     */
    private View.OnClickListener keypadClickListener = new View.OnClickListener() {
        // Shared by all ten digit buttons and the two side buttons. It gives haptic feedback
        // first, then maps the view id to an action; an unmatched id gets feedback only.
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Perform haptic feedback
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

            if (id == R.id.pinNumOne) {
                onPinNumberClicked(1);
            } else if (id == R.id.pinNumTwo) {
                onPinNumberClicked(2);
            } else if (id == R.id.pinNumThree) {
                onPinNumberClicked(3);
            } else if (id == R.id.pinNumFour) {
                onPinNumberClicked(4);
            } else if (id == R.id.pinNumFive) {
                onPinNumberClicked(5);
            } else if (id == R.id.pinNumSix) {
                onPinNumberClicked(6);
            } else if (id == R.id.pinNumSeven) {
                onPinNumberClicked(7);
            } else if (id == R.id.pinNumEight) {
                onPinNumberClicked(8);
            } else if (id == R.id.pinNumNine) {
                onPinNumberClicked(9);
            } else if (id == R.id.pinNumZero) {
                onPinNumberClicked(0);
            } else if (id == R.id.vzb_pairingCode_pinCodeLeftButton) {
                onLeftButtonClicked();
            } else if (id == R.id.vzb_pairingCode_pinCodeRightButton) {
                onRightButtonClicked();
            }
        }
    };

    /**
     * Falls back to "TV" only when no device is selected; a selected device's friendlyName is
     * returned as is, even if null.
     */
    private String getDeviceName() {
        String friendlyName = "TV";
        ScreenDevice device = getSelectedDevice();
        if (device != null) {
            friendlyName = device.friendlyName;
        }
        return friendlyName;
    }

    /**
     * The callback that will be invoked when the user completes the PIN entry.
     */
    final PinCodeView.OnEntryCompletedListener pinEntryListener = new PinCodeView.OnEntryCompletedListener() {
        // Only delegates, so subclasses change what happens on completion by overriding
        // onPinEntryCompleted.
        @Override
        public void onPinEntered(String pinCode) {
            onPinEntryCompleted(pinCode);
        }
    };

    public static PinPairingFragment newInstance() {
        PinPairingFragment fragment = new PinPairingFragment();
        return fragment;
    }

    public static PinPairingFragment newInstanceWithArgs(Bundle args) {
        PinPairingFragment fragment = new PinPairingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //  Update an existing entry with an entirely new entry.
    private void restorePinCode(char[] code) {
        Log.d(TAG, "restorePinCode() code: "+String.valueOf(code));

        // Clears first so restored digits replace what is shown instead of extending it. It then
        // replays each character through onPinNumberClicked, so overrides see restored digits as
        // taps. The first non-digit stops the replay: {'1','2','x','4'} enters 1 and 2 only.
        clearPinEntry();

        for (char number : code) {
            try {
                int digitCode = Integer.parseInt(String.valueOf(number));
                onPinNumberClicked(digitCode);
            } catch (NumberFormatException e) {
                Log.d(TAG, "restorePinCode() NumberFormatException, trying to parse: " + number);
                break;
            }
        }
    }

    private void setupPinPad(View view) {
        Button number0 = (Button) view.findViewById(R.id.pinNumZero);
        Button number1 = (Button) view.findViewById(R.id.pinNumOne);
        Button number2 = (Button) view.findViewById(R.id.pinNumTwo);
        Button number3 = (Button) view.findViewById(R.id.pinNumThree);
        Button number4 = (Button) view.findViewById(R.id.pinNumFour);
        Button number5 = (Button) view.findViewById(R.id.pinNumFive);
        Button number6 = (Button) view.findViewById(R.id.pinNumSix);
        Button number7 = (Button) view.findViewById(R.id.pinNumSeven);
        Button number8 = (Button) view.findViewById(R.id.pinNumEight);
        Button number9 = (Button) view.findViewById(R.id.pinNumNine);

        // Order here does not matter, since the listener dispatches by id.
        View[] numbers = {number1, number2, number3, number4, number5,
                number6, number7, number8, number9, number0};

        for (View view_ : numbers) {
            view_.setHapticFeedbackEnabled(true);
            view_.setOnClickListener(keypadClickListener);
        }

        leftButton = createLeftButton();
        if (leftButton != null) {
            // This id lets the shared listener route the created view's clicks to
            // onLeftButtonClicked; the view is stretched to fill its container.
            leftButton.setId(R.id.vzb_pairingCode_pinCodeLeftButton);
            leftButton.setHapticFeedbackEnabled(true);
            leftButton.setOnClickListener(keypadClickListener);

            ViewGroup leftButtonParent = (ViewGroup) view.findViewById(R.id.pinButtonLeftContainer);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            leftButtonParent.addView(leftButton, params);
        }

        rightButton = createRightButton();
        if (rightButton != null) {
            rightButton.setId(R.id.vzb_pairingCode_pinCodeRightButton);
            rightButton.setHapticFeedbackEnabled(true);
            rightButton.setOnClickListener(keypadClickListener);

            ViewGroup rightButtonParent = (ViewGroup) view.findViewById(R.id.pinButtonRightContainer);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rightButtonParent.addView(rightButton, params);
        }

        // Refresh calls onStop on the controller through onRefreshClicked and leaves the PIN entry
        // alone; with no controller the tap has no effect.
        Button refreshButton = (Button) view.findViewById(R.id.refresh_button);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefreshClicked();
            }
        });
    }

    private void setupPinEntry(View view) {
        View pinEntryView_ = createPinEntryView(view);

        // An override may return null, and then no entry view is added; otherwise the view is
        // centred at its natural size.
        if (pinEntryView_ != null) {
            pinEntryView_.setId(R.id.vzb_pairingCode_pinEntryCode);
            FrameLayout pinEntryViewParent = (FrameLayout) view.findViewById(R.id.vzb_pairingCode_pairingCodeContainer);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            pinEntryViewParent.addView(pinEntryView_, params);
        }
    }

    private void onRefreshClicked() {
        PlaybackControl.PlaybackEventListener listener = getController();
        if (listener != null) {
            listener.onStop();
        }
    }

    private int getPinLength() {
        // Defaults to 4 when no device or controller is available; the value sets the entry view's
        // length and fills both instruction strings.
        int pinLength = 4;
        ScreenDevice device = getSelectedDevice();
        if (device != null) {
            DeviceController controller = device.deviceController;
            if (controller != null) {
                pinLength = controller.getPinLength();
            }
        }
        return pinLength;
    }

    /**
     * Override this method to create the "left" (first, from the left) button in your PIN pad, this
     * button is usually left as an "empty spot".
     *
     * @return A {@link View} to be displayed as the "left" button.
     */
    protected View createLeftButton() {
        // Returning null leaves the left container empty and skips its wiring.
        return null;
    }

    /**
     * Override this method to create the "right" (third, from the left) button in your PIN pad,
     * the default "right" button is a delete (del or backspace) button usually used in PIN entry
     * scenarios.
     *
     * @return A {@link View} to be displayed as the "right" button.
     */
    protected View createRightButton() {
        // Styled through a theme attribute, so its look comes from the current theme.
        return new BelsarioImageButton(getContext(), null, R.attr.vzb_pairingScreen_numPadDeleteButtonStyle);
    }

    /**
     * Override this method to provide the Left Button action functionality.
     */
    protected void onLeftButtonClicked() {

    }

    /**
     * Override this method to provide the Right Button action functionality.
     */
    protected void onRightButtonClicked() {
        // Deletes a digit in the entry view; needs pinEntryView to have been created.
        pinEntryView.deleteDigit();
    }

    /**
     * Besides returning the view, this stores it in pinEntryView and sets its listener and length.
     * An override that skips this must set that field itself, since other methods use it.
     */
    protected View createPinEntryView(View parent) {
        View view = null;
        pinEntryView = new PinCodeView(parent.getContext());
        pinEntryView.setOnEntryCompletedListener(pinEntryListener);
        pinEntryView.setPinLength(getPinLength());
        view = pinEntryView;
        return view;
    }

    /**
     * Clears the typed digits before showing the given text, so each new message starts with an
     * empty entry.
     */
    @Override
    public void play(String pinCode) {
        clearPinEntry();
        load(pinCode);
    }

    protected void setupInstructions(View view) {
        // The format string gets the PIN length as text and the device name, e.g. "4" and "TV"
        // when no device is selected.
        instructions = String.format(getResources().getString(R.string.vzb_pin_entry_instructions), String.valueOf(getPinLength()), getDeviceName());
        instructionsView = (TextView) view.findViewById(R.id.vzb_pairingCode_pinCodeInstructions);
        instructionsView.setText(instructions);
    }

    /**
     * Implement this method if you'd like to take action when a key in the PIN pad is pressed.
     *
     * @param value The value associated with the key pressed.
     */
    protected void onPinNumberClicked(int value) {
        // Every digit, whether tapped or restored from saved state, passes through here.
        Logger.d(TAG, "onPinNumberButtonClicked(" + value + ")");
        pinEntryView.appendDigit(value);
    }

    /**
     * Unlike setInstructions, this changes only the shown text and leaves the stored instructions
     * field untouched.
     */
    @Override
    public void load(String item) {
        instructionsView.setText(item);
    }

    /**
     * Replaces the instruction text shown above the PIN entry.
     */
    protected void setInstructions(String text) {
        this.instructions = text;
        instructionsView.setText(text);
    }

    /**
     * Only stores the text; it is shown when pause runs.
     */
    protected void setErrorInstructions(String error) {
        this.errorInstructions = error;
    }

    /**
     * Called when a PIN entry is received from the PIN entry view.
     *
     * @param pinCode The pinCode that was entered.
     */
    protected void onPinEntryCompleted(String pinCode) {
        // With no controller attached, the entered PIN is dropped.
        PlaybackControl.PlaybackEventListener listener = getController();
        if (listener != null) {
            listener.onTextReceived(pinCode);
        }
    }

    /**
     * Clears the entry and shows the error instructions built in onViewCreated.
     */
    @Override
    public void pause() {
        play(errorInstructions);
    }

    /**
     * Shows a fixed literal and does not clear the entry.
     */
    @Override
    public void stop() {
        instructionsView.setText("Confirmed!");
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Keep the fragment alive across device rotation
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.vzb_fragment_tv_pairing_entry, container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needs pinEntryView; saved as characters so restorePinCode can replay them one digit at a
        // time.
        final char[] digits = getPinCode().toCharArray();
        outState.putCharArray(PIN_CODE_KEY, digits);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The error text uses the same PIN length and device name as the normal instructions.
        setErrorInstructions(String.format(getResources().getString(R.string.vzb_pin_entry_error_instructions), String.valueOf(getPinLength()), getDeviceName()));

        setupInstructions(view);
        // Creates pinEntryView, which the keypad handlers wired next rely on.
        setupPinEntry(view);
        setupPinPad(view);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the entry view exists when digits are replayed; the bundle
        // is null on first creation.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            char[] digits = savedInstanceState.getCharArray(PIN_CODE_KEY);
            if (digits != null) {
                restorePinCode(digits);
            }
        }
    }

    protected void clearPinEntry() {
        pinEntryView.reset();
    }


    protected String getPinCode() {
        return pinEntryView.getPinCode();
    }
}
