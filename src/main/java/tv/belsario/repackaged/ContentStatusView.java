/*
 * StatusLayout asks shouldShow with each VideoStatusMessage, and the answer also sets the label
 * text. The view builds a spinner and a text label, centred on top of one another in one
 * container, inside its own layout.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BelsarioProgressSpinner;
import tv.belsario.ui.presentations.views.BelsarioTextView;

/**
 * Status overlay shown only while the content itself is loading or buffering, with an
 * indeterminate spinner and a label.
 */
public class ContentStatusView extends StatusLayout {

    private BelsarioTextView statusTextView;
    private BelsarioProgressSpinner progressSpinner;

    public ContentStatusView(Context context) {
        this(context, null);
    }

    public ContentStatusView(Context context, AttributeSet attrs) {
        // Takes its styling from the contentStatusViewStyle theme attribute when none is given.
        this(context, attrs, R.attr.vzb_contentStatusViewStyle);
    }

    public ContentStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the three- and four-argument constructors call init, and the shorter ones chain
        // into the three-argument one, so the children are added exactly once on every path.
        init(context);
    }

    public ContentStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        FrameLayout container = new FrameLayout(context);
        progressSpinner = new BelsarioProgressSpinner(context);
        progressSpinner.setIndeterminate(true);
        container.addView(progressSpinner, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        statusTextView = new BelsarioTextView(context);
        statusTextView.setGravity(Gravity.CENTER);
        container.addView(statusTextView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected boolean shouldShow(VideoStatusMessage vsm) {
        String videoStatus = vsm.getVideoStatus();
        if ("LOADING".equals(videoStatus)) {
            statusTextView.setText("Loading");
            return true;
        }
        if ("BUFFERING".equals(videoStatus)) {
            statusTextView.setText("Buffering");
            return true;
        }
        return false;
    }
}
