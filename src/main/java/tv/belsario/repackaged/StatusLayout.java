/*
 * A RelativeLayout that sets its own visibility on each video status message. It becomes VISIBLE
 * when shouldShow returns true and GONE otherwise. The base shouldShow always returns true.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import tv.belsario.sync.message.VideoStatusMessage;

public class StatusLayout extends RelativeLayout implements VideoStatusListener {
    public StatusLayout(Context context) {
        super(context);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onVideoStatus(VideoStatusMessage status) {
        // GONE rather than INVISIBLE, so a hidden layout takes no space in its parent.
        setVisibility(shouldShow(status) ? VISIBLE : GONE);
    }

    protected boolean shouldShow(VideoStatusMessage vsm) {
        return true;
    }
}
