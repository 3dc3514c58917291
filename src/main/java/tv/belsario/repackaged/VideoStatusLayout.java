/*
 * Stacks a content status view and an ad status view inside a StatusLayout, each full-size and
 * starting GONE. Every video status message is forwarded to both children, and each child updates
 * itself from it.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;

public class VideoStatusLayout extends StatusLayout {

    // Views
    private StatusLayout contentStatusView;
    private StatusLayout adStatusView;

    public VideoStatusLayout(Context context) {
        this(context, null);
    }

    public VideoStatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors delegate here, so all three build the child views.
     * The four-argument constructor below does not call initViews.
     */
    public VideoStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    public VideoStatusLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Each child takes its style from its own theme attribute, and both are added with
        // MATCH_PARENT in each direction, so they overlap.
        contentStatusView = new ContentStatusView(context, attrs, R.attr.vzb_contentStatusViewStyle);
        contentStatusView.setVisibility(GONE);
        addView(contentStatusView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        adStatusView = new AdStatusView(context, attrs, R.attr.vzb_adStatusViewStyle);
        adStatusView.setVisibility(GONE);
        addView(adStatusView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**************************************************************************
     * StatusLayout implement
     **************************************************************************/

    @Override
    protected boolean shouldShow(VideoStatusMessage status) {
        // dispatch message to content and ad status view
        contentStatusView.onVideoStatus(status);
        adStatusView.onVideoStatus(status);
        // Returns true for every status, after both children have received it.
        return true;
    }
}
