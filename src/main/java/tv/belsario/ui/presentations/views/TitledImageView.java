/*
 * Builds its children in code, not from a layout: a vertical stack whose image area takes the
 * height left over and a title row below sized to its content. The image sits alone in a
 * FrameLayout so views added later stack on top of it. The titles column takes the row's spare
 * width, so buttons added afterwards keep their own size at the row's end.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An image with a title and a subtitle under it. Status views are laid over the image, action
 * buttons are placed beside the titles.
 */
public class TitledImageView extends LinearLayout {
    private final FrameLayout imageContainer;
    private final BelsarioImageView image;
    private final LinearLayout titleRow;
    private final TextView title;
    private final TextView subTitle;

    public TitledImageView(Context context) {
        // Passing null attrs runs the same set-up as inflation, so both paths build identical
        // children.
        this(context, null);
    }

    public TitledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        imageContainer = new FrameLayout(context);
        image = new BelsarioImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageContainer.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 lets the image fill whatever height the title row leaves, instead
        // of pushing the titles out of view.
        addView(imageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(VERTICAL);
        title = new TextView(context);
        subTitle = new TextView(context);
        titles.addView(title);
        titles.addView(subTitle);
        // Zero width with weight 1 makes the titles column absorb spare width, so buttons appended
        // by addActionButton stay at the end at their wrap size.
        titleRow.addView(titles, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSubTitle(String text) {
        subTitle.setText(text);
        // A null or empty subtitle is set to GONE, so it takes no space and no blank line appears
        // under the title.
        subTitle.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setImageUrl(String url) {
        image.setImageUrl(url);
    }

    /** Places a button at the end of the title row. */
    public void addActionButton(View button) {
        titleRow.addView(button);
    }

    /** Lays a status view over the image. */
    public void addStatusView(View statusView) {
        // Each status view is added after the image, so it draws above the image and above earlier
        // status views, and fills the whole image area.
        imageContainer.addView(statusView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
