/*
 * Builds three children in a fixed order inside a spaced vertical layout: a centred header, a
 * spinner that spins from construction, and action controls set to CONFIRM_ONLY. Only the header
 * and the controls are exposed, so callers fill in texts and listeners through the getters, while
 * the spinner keeps spinning for as long as the view exists.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * A vertical stack of a header, an indeterminate progress spinner shown while the search runs,
 * and action controls, added in that order.
 */
public class FindingDeviceView extends SpacedLinearLayout {

    /**
     * The fields are final and assigned once in the three-argument constructor, which the other
     * constructors chain to.
     */
    private final HeaderStackView headerStackView;

    private final BelsarioProgressSpinner progressSpinner;

    private final ActionControlsView actionControlsView;

    public FindingDeviceView(Context context) {
        this(context, null);
    }

    public FindingDeviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindingDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayoutCompat.VERTICAL);

        headerStackView = new HeaderStackView(context);
        // Option 1 centres the title and subtitle.
        headerStackView.setLayoutOption(1);
        addView(headerStackView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        progressSpinner = new BelsarioProgressSpinner(context);
        // Set to spin at once; no method here ever stops it.
        progressSpinner.setIndeterminate(true);
        addView(progressSpinner, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        actionControlsView = new ActionControlsView(context);
        // CONFIRM_ONLY is a constant of ActionControlsView, applied before the controls are added.
        actionControlsView.setLayoutOption(ActionControlsView.CONFIRM_ONLY);
        addView(actionControlsView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returned so callers can set the title and subtitle text.
     */
    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }

    public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }
}
