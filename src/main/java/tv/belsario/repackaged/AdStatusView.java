/*
 * Renders an ad-break status overlay: a text label and a progress spinner inflated from a layout,
 * shown only while the video status is PAUSED_BY_AD. Every constructor routes through init, which
 * must run before shouldShow because shouldShow writes into both child views.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BelsarioProgressSpinner;
import tv.belsario.ui.presentations.views.BelsarioTextView;
import tv.belsario.utils.StringUtils;

public class AdStatusView extends StatusLayout {

    private String statusText;
    private BelsarioTextView statusTextView;
    private BelsarioProgressSpinner progressSpinner;


    public AdStatusView(Context context) {
        this(context, null);
    }

    public AdStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_adStatusViewStyle);
    }

    public AdStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public AdStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflate the view
        LayoutInflater.from(context).inflate(R.layout.vzb_view_ad_status, this);

        // These lookups come after the inflate, which attaches the layout to this view as its
        // parent; before that neither id can be found.
        progressSpinner = findViewById(R.id.vzb_player_adProgressbar);
        statusTextView = findViewById(R.id.vzb_player_adProgressTextView);
    }

    @Override
    protected boolean shouldShow(VideoStatusMessage vsm) {
        // Any other status hides the view and leaves the label and spinner as they were.
        if ("PAUSED_BY_AD".equals(vsm.getVideoStatus())) {
            // A countdown needs both values positive. For example, position 5 and duration 30 show
            // "Ad" over the display text for 25 and set the spinner to 5 of 30. At position 0 the
            // label reads Loading and the spinner turns indeterminate.
            if (vsm.getAdPosition() > 0 && vsm.getAdDuration() > 0) {
                statusText = "Ad" + "\n" + StringUtils.getDisplayTimeText((int) (vsm.getAdDuration() - vsm.getAdPosition()));
                progressSpinner.setIndeterminate(false);
                progressSpinner.updateProgress((int) vsm.getAdPosition(), (int)vsm.getAdDuration());
            } else {
                statusText = "Ad" + "\n" + "Loading";
                progressSpinner.setIndeterminate(true);
            }
            statusTextView.setText(statusText);

            return true;
        }
        return false;
    }
}
