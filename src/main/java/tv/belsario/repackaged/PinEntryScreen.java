/*
 * Implements the pin pairing screen as a text view filled from a number pad. Digit buttons append,
 * the left button deletes the last digit, and the right button submits the text as the pin. The
 * text view is created in createPinEntryView and every pin read and edit goes through it, so that
 * method must run before any button handler.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioButton;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.ui.presentations.views.BelsarioTextView;

public class PinEntryScreen extends PinPairingFragment {

    private TextView pinView;

    @Override
    protected void onLeftButtonClicked() {

        String pinCode = getPinCode();
        // Deletes one trailing character; an empty pin stays empty rather than calling substring
        // with a negative end.
        if (pinCode.length() > 0) {
            pinCode = pinCode.substring(0, pinCode.length() - 1);
        } else {
            pinCode = "";
        }

        pinView.setText(pinCode);
    }

    @Override
    protected void onRightButtonClicked() {
        String pinCode = getPinCode();
        onPinEntryCompleted(pinCode);
    }

    @Override
    protected View createPinEntryView(View parentView) {
        pinView = new BelsarioTextView(parentView.getContext(), null, R.attr.vzb_pairingScreen_pinNumberStyle);
        pinView.setHint("-");
        pinView.setText("");

        return pinView;
    }

    @Override
    public void play(String instructions) {
        clearPinEntry();
        setInstructions(instructions);
    }

    @Override
    protected void setupInstructions(View parentView) {
        super.setupInstructions(parentView);
        setInstructions("Please enter the code displayed on your TV");
    }

    @Override
    protected void onPinNumberClicked(int pinNumber) {
        String pinCode = getPinCode();
        // String concatenation appends the digit's decimal text, so pressing 4 after "12" gives
        // "124".
        pinCode += pinNumber;
        pinView.setText(pinCode);
    }

    @Override
    public void pause() {
        // Pausing clears the entered digits and asks for the code again.
        play("Please re-enter the code displayed on your TV");
    }

    @Override
    protected void clearPinEntry() {
        pinView.setText("");
    }

    @Override
    protected View createLeftButton() {
        return new BelsarioImageButton(getContext(), null, R.attr.vzb_pairingScreen_numPadDeleteButtonStyle);
    }

    @Override
    protected View createRightButton() {
        return new BelsarioButton(getContext(), null, R.attr.vzb_pairingScreen_numPadSubmitButtonStyle);
    }

    @Override
    protected String getPinCode() {
        CharSequence pin = pinView.getText();
        // Empty or null text becomes "", so callers can take its length without a null check.
        if (TextUtils.isEmpty(pin)) {
            return "";
        }
        return pin.toString();
    }
}
