/*
 * Shows a horizontal row of EntryView slots, one per PIN digit, and keeps the next empty slot in
 * entryIndex. appendDigit fills that slot and moves forward, deleteDigit steps back and clears a
 * slot, and each change redraws the cursor at entryIndex. When the last slot fills, the listener
 * receives the joined digits. setPinLength creates the slots, so no digit is accepted before it
 * runs.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import tv.belsario.utils.Logger;

public class PinCodeView extends LinearLayout {

    private static final String TAG = "xe";

    //
    // Constructors
    //

    public PinCodeView(Context context) {
        super(context);
        initLayout();
    }

    public PinCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public PinCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public PinCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    //
    // Private
    //

    private EntryView getEntryView(int i) {
        // Assumes every child of this layout is an EntryView.
        return (EntryView)getChildAt(i);
    }

    private void addEntryView() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        View entryView = new EntryView(getContext());
        entryView.setLayoutParams(lp);
        addView(entryView);
    }

    private void clearEntries() {
        for (int i = 0; i < getChildCount(); i++) {
            getEntryView(i).hideCursor();
        }
    }

    private void initLayout() {
        setOrientation(LinearLayout.HORIZONTAL);

        // If running in layout editor,
        // add default entries for nicer UI
        if (this.isInEditMode()) {
            // The four placeholder slots appear only in the layout editor; at runtime the row
            // stays empty until setPinLength runs.
            for (int i = 0; i < 4; i++) {
                addEntryView();
            }
        }
    }

    private void updateCursor() {
        clearEntries();
        // When entryIndex equals the slot count (all slots filled), no slot shows a cursor.
        if (entryIndex < getChildCount()) {
            getEntryView(entryIndex).showCursor();
        }
    }

    //
    // Public
    //

    public void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            getEntryView(i).clearValue();
            getEntryView(i).hideCursor();
        }
        entryIndex = 0;
        updateCursor();
    }

    public interface OnEntryCompletedListener {
        public void onPinEntered(String pinCode);
    }

    private OnEntryCompletedListener listener;
    private int entryIndex = 0;

    public void appendDigit(int value) {
        Logger.v(TAG, "Input value | index: " + entryIndex + "/" + getChildCount());
        // Digits past the last slot are ignored; with 4 slots, entering 1, 2, 3, 4 brings
        // entryIndex to 4, the listener receives "1234", and a fifth digit fails this check.
        if (entryIndex <= getChildCount() - 1) {
            getEntryView(entryIndex).setText(String.valueOf(value));
            entryIndex++;
            updateCursor();
            if (entryIndex == getChildCount()) {
                Logger.v(TAG, "Submit! " + getPinCode());
                listener.onPinEntered(getPinCode());
            }
        }
    }

    public void deleteDigit() {
        Logger.v(TAG, "Delete value | index: " + entryIndex + "/" + getChildCount());
        // At entryIndex 0 the index stays 0 and slot 0 is cleared; at 4 of 4 it moves to 3 and the
        // last digit is cleared.
        if (entryIndex > 0 && entryIndex <= getChildCount()) {
            entryIndex--;
        }
        if (entryIndex >= 0 && entryIndex <= getChildCount() - 1) {
            getEntryView(entryIndex).clearValue();
        }
        updateCursor();
    }

    public String getPinCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            sb.append(getEntryView(i).getText());
        }
        return sb.toString();
    }

    public void setOnEntryCompletedListener(OnEntryCompletedListener listener) {
        this.listener = listener;
    }

    public void setPinLength(int length) {
        // Appends slots instead of replacing them, so a second call makes the row longer; a length
        // of 0 or less adds nothing and leaves the cursor untouched.
        for (int i = 0; i < length; i++) {
            addEntryView();
        }
        if (length > 0) {
            updateCursor();
        }
    }

}
