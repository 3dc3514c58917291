/*
 * Two text views are created in the constructor and stacked vertically: title first, then
 * subtitle. Both are final and exposed through getters, so callers set their text and style.
 * setLayoutOption applies one gravity to both lines and to the container.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * A card's header: a title above a subtitle. The layout option sets how the two lines are aligned
 * (0 = start, 1 = centred). Both lines take their look from the theme the view is created in.
 */
public class HeaderStackView extends LinearLayoutCompat {

    private final BelsarioTextView titleTextView;
    private final BelsarioTextView subTitleTextView;

    public HeaderStackView(Context context) {
        // Passes null attributes and style 0, the same as the two-argument form does.
        this(context, null, 0);
    }

    public HeaderStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayoutCompat.VERTICAL);
        titleTextView = new BelsarioTextView(context);
        subTitleTextView = new BelsarioTextView(context);
        addView(titleTextView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        addView(subTitleTextView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutOption(int option) {
        // Only 1 centres; any other value, such as 0 or 2, aligns to the start.
        int gravity = option == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.START;
        titleTextView.setGravity(gravity);
        subTitleTextView.setGravity(gravity);
        // Also applied to the container, so children narrower than the layout line up the same way
        // as the text.
        setGravity(gravity);
    }

    /**
     * The title is the first child and the subtitle the second.
     */
    public BelsarioTextView getTitleTextView() {
        return titleTextView;
    }

    public BelsarioTextView getSubTitleTextView() {
        return subTitleTextView;
    }
}
