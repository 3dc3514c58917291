/*
 * A constraint layout that shows one image with an overlay, playback buttons, a video seek bar and
 * an audio seek bar, and places them itself. The constructor inflates the layout, adds the video
 * status view to the overlay, reads styled attributes, creates the three controls and shows only
 * those listed in the widget array, then applies the default image. loadImageUrl swaps in a remote
 * image through ImageLoadCallback and BitmapReadyRunnable, which write the shared
 * drawableIntrinsicWidth and drawableIntrinsicHeight fields. onMeasure sizes the image from those
 * fields to fit beside the seek bars, and onLayout stacks image, overlay and bars centred
 * vertically.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Objects;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.repackaged.ScreenDevice;
import tv.belsario.repackaged.UiUtils;
import tv.belsario.repackaged.VideoStatusListener;
import tv.belsario.repackaged.VideoStatusLayout;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

public class BodyPlayerLayout extends ConstraintLayout implements VideoStatusListener {

    private static final String LOG_TAG = "BodyPlayerLayout";

    /**
     * Resource id of the fallback image, or -1 when the attribute is unset; -1 also skips the
     * drawable and tag steps in applyDefaultImage.
     */
    private int defaultImageResId;
    /**
     * Both tint and alpha use -1 to mean unset; alpha is a 0 to 1 fraction that is scaled to 0 to
     * 255 when applied.
     */
    private int defaultImageTint;
    private float defaultImageAlpha;
    /**
     * Intrinsic size of the drawable currently shown, written by applyDefaultImage and
     * BitmapReadyRunnable and read by onMeasure to get the image aspect ratio; a 0 in either makes
     * the ratio fall back to 1.
     */
    int drawableIntrinsicWidth, drawableIntrinsicHeight;
    /**
     * Read and written by BitmapReadyRunnable through ImageLoadCallback.layout, as are
     * overlayContainer, overlayDimmerColor and maxAllowedAspectRatio.
     */
    BelsarioImageView imageView;
    ConstraintLayout overlayContainer;
    /**
     * Background color set on overlayContainer once a loaded bitmap has been handled, whether the
     * bitmap was accepted or not.
     */
    int overlayDimmerColor;
    /**
     * When true and the audio bar is visible, onLayout puts the audio bar above the image instead
     * of below the video seek bar.
     */
    private boolean showAudioControlsAboveImage;
    /**
     * Largest width/height ratio a loaded bitmap may have and still replace the default image; it
     * is 1 when the attribute is unset, so by default only square or portrait images are accepted.
     */
    float maxAllowedAspectRatio;

    private VideoStatusLayout videoStatusView;
    private PlayerControlsView playbackControlsView;
    private VideoControlSeekBar videoControlsSeekBar;
    private AudioControlSeekBar audioControlsSeekBar;

    public BodyPlayerLayout(Context context) {
        this(context, null);
    }

    /**
     * Chains to the three-argument constructor with the library's default style attribute.
     */
    public BodyPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_bodyPlayerLayoutStyle);
    }

    public BodyPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleRes is passed as 0, so styled values come only from attrs, the theme style
        // attribute and the declared defaults.
        initViews(context, attrs, defStyleAttr, 0);
    }

    /**
     * Resolves the theme's actionBarSize and converts it to pixels with the display metrics;
     * returns 0 when the theme does not define it. initViews only logs the result.
     */
    private int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }


    /**
     * Loads, tints and fades the fallback drawable, shows it and records its intrinsic size; does
     * nothing when no default image is configured. It must run after applyAttributeSet, which
     * fills the fields it reads, and after imageView has been found.
     */
    private void applyDefaultImage() {
        if (defaultImageResId != -1) {
            // mutate gives this drawable its own state, so the tint and alpha below do not change
            // other users of the same resource. requireNonNull throws if the id resolves to no
            // drawable.
            Drawable drawable = DrawableCompat.wrap(Objects.requireNonNull(ContextCompat.getDrawable(getContext(), defaultImageResId))).mutate();

            if (defaultImageTint != -1) {
                DrawableCompat.setTint(drawable, defaultImageTint);
            }
            // An alpha of 0.5 becomes (int) 127.5, which is 127, because the cast truncates.
            if (defaultImageAlpha != -1) {
                // setAlpha expects an integer value from 0-255
                drawable.setAlpha((int) (defaultImageAlpha * 255));
            }

            imageView.setImageDrawable(drawable);

            // Save the default image drawable's intrinsic width & height information for later use in onMeasure.
            drawableIntrinsicWidth = drawable.getIntrinsicWidth();
            drawableIntrinsicHeight = drawable.getIntrinsicHeight();

            Logger.d(LOG_TAG, "default image loaded - drawableIntrinsicWidth = " + drawableIntrinsicWidth +
                    ", drawableIntrinsicHeight = " + drawableIntrinsicHeight);
        }

        // "drawableIntrinsicWidth" & "drawableIntrinsicHeight" of the instance variables helps in calculating
        // the image's aspect ratio (which helps in determining the default image drawable's display size)
        // for either of the following two scenarios:
        //  1. Default image drawable is used.
        //  2. As a fall back mechanism, when image at the url doesn't meet the desired max allowed aspect ratio
        //     threshold, the default image is displayed.

        if (defaultImageResId != -1) {
            imageView.setTag(getResources().getString(defaultImageResId));
        }
    }


    /**
     * Creates the audio seek bar in code with its style attribute, adds it at full width and pins
     * it to this layout's bottom, start and end. onLayout later moves it by hand after
     * ConstraintLayout's own pass.
     */
    private void addAudioControlsSeekBar(int id) {
        audioControlsSeekBar = new AudioControlSeekBar(getContext(), null, R.attr.vzb_seekBarAudioStyleV3);
        audioControlsSeekBar.setId(id);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(audioControlsSeekBar, params);
        ConstraintSet audioControlsSeekBarConstraintSet = new ConstraintSet();
        // clone copies the current constraints of every child, so applyTo below writes them back
        // together with the new connections.
        audioControlsSeekBarConstraintSet.clone(this);
        audioControlsSeekBarConstraintSet.connect(audioControlsSeekBar.getId(), ConstraintSet.BOTTOM, this.getId(), ConstraintSet.BOTTOM, 0);
        audioControlsSeekBarConstraintSet.connect(audioControlsSeekBar.getId(), ConstraintSet.START, this.getId(), ConstraintSet.START, 0);
        audioControlsSeekBarConstraintSet.connect(audioControlsSeekBar.getId(), ConstraintSet.END, this.getId(), ConstraintSet.END, 0);
        audioControlsSeekBarConstraintSet.applyTo(this);
    }


    /**
     * Reads the styled attributes into fields, with -1 meaning unset for the image resource, tint,
     * alpha and dimmer color, then builds the control widgets from the widget list array. recycle
     * returns the TypedArray, so no reads may follow it.
     */
    private void applyAttributeSet(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Logger.d(LOG_TAG, "applyAttributeSet");
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBBodyPlayerLayout,
                defStyleAttr, defStyleRes);
        defaultImageResId = a.getResourceId(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawable, -1);
        defaultImageTint = a.getColor(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawableTint, -1);
        defaultImageAlpha = a.getFloat(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawableAlpha, -1);
        maxAllowedAspectRatio = a.getFloat(R.styleable.VZBBodyPlayerLayout_vzb_imageMaxAllowedAspectRatio, 1f);
        overlayDimmerColor = a.getColor(R.styleable.VZBBodyPlayerLayout_vzb_imageOverlayDimmerColor, -1);
        showAudioControlsAboveImage = a.getBoolean(R.styleable.VZBBodyPlayerLayout_vzb_showAudioControlsSeekbarAboveImage, false);
        // Without a vzb_widgetList attribute, the library's default widget array is used.
        int arrayId = a.getResourceId(R.styleable.VZBBodyPlayerLayout_vzb_widgetList, R.array.belsario_v3_player_control_widgets_default);
        // setWidgets runs here, before the default image is applied. It needs overlayContainer to
        // be found already, because the video seek bar is anchored to it.
        setWidgets(arrayId);
        a.recycle();
    }


    /**
     * Adds the playback buttons view, pinned to all four edges of this layout with full width and
     * wrap-content height; onLayout then centres it over the image.
     */
    private void addPlaybackControls(int id) {
        playbackControlsView = new PlayerControlsView(getContext());
        playbackControlsView.setId(id);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(playbackControlsView, params);
        ConstraintSet playBackControlsViewConstraintSet = new ConstraintSet();
        playBackControlsViewConstraintSet.clone(this);
        playBackControlsViewConstraintSet.connect(playbackControlsView.getId(), ConstraintSet.TOP, this.getId(), ConstraintSet.TOP, 0);
        playBackControlsViewConstraintSet.connect(playbackControlsView.getId(), ConstraintSet.BOTTOM, this.getId(), ConstraintSet.BOTTOM, 0);
        playBackControlsViewConstraintSet.connect(playbackControlsView.getId(), ConstraintSet.START, this.getId(), ConstraintSet.START, 0);
        playBackControlsViewConstraintSet.connect(playbackControlsView.getId(), ConstraintSet.END, this.getId(), ConstraintSet.END, 0);
        playBackControlsViewConstraintSet.applyTo(this);
    }



    //region Constructor Helper Methods
    private void initViews(Context context, @Nullable AttributeSet attrs,
                           int defStyleAttr, int defStyleRes)
    {
        // Inflate the layout
        LayoutInflater.from(context).inflate(R.layout.vzb_layout_body_player, this);

        // Retrieve the action bar height (only logged)
        int actionBarHeight = getActionBarHeight(context);

        // Retrieve and set padding to this view
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        Logger.d(LOG_TAG, "paddingLeft = " + paddingLeft +
                " paddingTop = " + paddingTop +
                " paddingRight = " + paddingRight +
                " paddingBottom = " + paddingBottom +
                " actionBarHeight = " + actionBarHeight);
        // Padding is read only for logging and is set back with the same values.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // This lookup and the overlay lookup below rely on the inflate above having added the
        // layout's children to this view.
        imageView = findViewById(R.id.body_player_image);

        overlayContainer = findViewById(R.id.body_player_overlay_container);

        // Widget - Video Status
        videoStatusView = new VideoStatusLayout(context);
        // The status view gets a fixed id so that the ConstraintSet below can refer to it. Pinning
        // it to all four sides of the overlay centres the wrap-content view inside it.
        videoStatusView.setId(R.id.vzb_body_player_layout_video_status);
        LayoutParams videoStatusLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        overlayContainer.addView(videoStatusView, videoStatusLayoutParams);
        ConstraintSet videoStatusConstraintSet = new ConstraintSet();
        videoStatusConstraintSet.clone(overlayContainer);
        videoStatusConstraintSet.connect(videoStatusView.getId(), ConstraintSet.TOP, overlayContainer.getId(), ConstraintSet.TOP, 0);
        videoStatusConstraintSet.connect(videoStatusView.getId(), ConstraintSet.BOTTOM, overlayContainer.getId(), ConstraintSet.BOTTOM, 0);
        videoStatusConstraintSet.connect(videoStatusView.getId(), ConstraintSet.START, overlayContainer.getId(), ConstraintSet.START, 0);
        videoStatusConstraintSet.connect(videoStatusView.getId(), ConstraintSet.END, overlayContainer.getId(), ConstraintSet.END, 0);
        videoStatusConstraintSet.applyTo(overlayContainer);

        // Order matters here: applyAttributeSet creates the seek bars, and the video bar is
        // anchored to overlayContainer, which must already be set. applyDefaultImage then needs
        // the fields read in this step.
        applyAttributeSet(context, attrs, defStyleAttr, defStyleRes);

        applyDefaultImage();
    }


    /**
     * Creates the video seek bar at full width, with its bottom tied to the overlay's bottom;
     * onLayout later places it directly under the image.
     */
    private void addVideoControlsSeekBar(int id) {
        videoControlsSeekBar = new VideoControlSeekBar(getContext(), null, R.attr.vzb_videoControlSeekBarStyleV3);
        videoControlsSeekBar.setId(id);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(videoControlsSeekBar, params);
        ConstraintSet videoControlsSeekBarConstraintSet = new ConstraintSet();
        videoControlsSeekBarConstraintSet.clone(this);
        // Anchor to overlayContainer
        videoControlsSeekBarConstraintSet.connect(videoControlsSeekBar.getId(), ConstraintSet.BOTTOM, overlayContainer.getId(), ConstraintSet.BOTTOM, 0);
        videoControlsSeekBarConstraintSet.connect(videoControlsSeekBar.getId(), ConstraintSet.START, this.getId(), ConstraintSet.START, 0);
        videoControlsSeekBarConstraintSet.connect(videoControlsSeekBar.getId(), ConstraintSet.END, this.getId(), ConstraintSet.END, 0);
        videoControlsSeekBarConstraintSet.applyTo(this);
    }


    /**
     * Reads the list of widget ids, creates all three controls regardless, hides them, then shows
     * each control whose id appears in the list. Ids that match no control are ignored and
     * duplicates just set VISIBLE again. An empty list leaves all three hidden, but they still
     * exist for the listeners and the layout code.
     */
    private void setWidgets(int arrayId) {
        TypedArray widgets;
        try {
            // Check whether the widget array has been defined in the app's resources
            widgets = BelsarioContext.getInstance().getContext().getResources().obtainTypedArray(arrayId);
        } catch (Exception e) {
            // Any exception from the application's resources falls back to this view's own
            // resources; a failure there is not caught and propagates to the constructor.
            Logger.w(LOG_TAG, "Widget array not specified in application's resources, defaulting to Belsario SDK's resources");
            widgets = this.getContext().getResources().obtainTypedArray(arrayId);
        }
        final int N = widgets.length();
        final int [] ids = new int[N];
        for (int i = 0; i < N; ++i) {
            // Entries that are not resource references get android.R.id.empty, which matches none
            // of the three ids below.
            ids[i] = widgets.getResourceId(i, android.R.id.empty);
        }
        // The array is recycled once the ids have been copied out.
        widgets.recycle();

        addPlaybackControls(R.id.vzb_player_control_playback_buttons);
        addAudioControlsSeekBar(R.id.vzb_player_control_audio_seek_bar);
        addVideoControlsSeekBar(R.id.vzb_player_control_video_seek_bar);

        // Hide all the cards initially
        playbackControlsView.setVisibility(GONE);
        audioControlsSeekBar.setVisibility(GONE);
        videoControlsSeekBar.setVisibility(GONE);

        for (int widgetId : ids) {
            if (R.id.vzb_player_control_playback_buttons == widgetId) {
                playbackControlsView.setVisibility(VISIBLE);
            }
            else if (R.id.vzb_player_control_audio_seek_bar == widgetId) {
                audioControlsSeekBar.setVisibility(VISIBLE);
            }
            else if (R.id.vzb_player_control_video_seek_bar == widgetId) {
                videoControlsSeekBar.setVisibility(VISIBLE);
            }
        }
    }
    //endregion Constructor Helper Methods


    //region Load Image Url
    public void loadImageUrl(String url) {
        Logger.d(LOG_TAG, "loadImageURL with url = "+url);
        // TextUtils.isEmpty covers both null and empty urls, so neither starts a load; a null
        // imageView also skips the load.
        if (imageView != null && !TextUtils.isEmpty(url)) {
            // The callback holds this layout and the url. When the load succeeds, it posts a
            // BitmapReadyRunnable that may replace the default image.
            ICommandCallback<Bitmap> callback = new ImageLoadCallback(this, url);

            UiUtils.loadImage(url, callback);
        }
    }
    //endregion

    //region Video Status Listener
    @Override
    public void onVideoStatus(VideoStatusMessage videoStatusMessage) {

        // Status updates reach the status view, the playback buttons and the video seek bar; the
        // audio seek bar does not receive them.
        if (videoStatusView != null)
            videoStatusView.onVideoStatus(videoStatusMessage);

        if (playbackControlsView != null)
            playbackControlsView.onVideoStatus(videoStatusMessage);

        if (videoControlsSeekBar != null)
            videoControlsSeekBar.onVideoStatus(videoStatusMessage);
    }
    //endregion

    //region Layout Handling
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout lets ConstraintLayout place every child first; the layout calls below
        // then override the positions of the image, overlay and controls.
        super.onLayout(changed, left, top, right, bottom);

        int bodyPlayerLayoutWidth = this.getMeasuredWidth();
        int bodyPlayerLayoutHeight = this.getMeasuredHeight();
        int bodyPlayerLayoutPaddingLeft = this.getPaddingLeft();
        int bodyPlayerLayoutPaddingTop = this.getPaddingTop();
        int bodyPlayerLayoutPaddingRight = this.getPaddingRight();
        int bodyPlayerLayoutPaddingBottom = this.getPaddingBottom();

        int bodyPlayerLayoutUsableAreaWidth = bodyPlayerLayoutWidth
                - bodyPlayerLayoutPaddingLeft
                - bodyPlayerLayoutPaddingRight;

        // Height left over after the seek bars and the image, used to center them vertically
        int bodyPlayerLayoutUsableAreaHeight = bodyPlayerLayoutHeight
                - (audioControlsSeekBar.getMeasuredHeight()
                + videoControlsSeekBar.getMeasuredHeight()
                + imageView.getMeasuredHeight()
                - bodyPlayerLayoutPaddingTop
                - bodyPlayerLayoutPaddingBottom);

        Logger.v(LOG_TAG, "onLayout() " +
                "measuredWidth = " + bodyPlayerLayoutWidth +
                "\nmeasuredHeight = " + bodyPlayerLayoutHeight +
                "\npaddingLeft = " + bodyPlayerLayoutPaddingLeft +
                "\npaddingTop = " + bodyPlayerLayoutPaddingTop +
                "\npaddingRight = " + bodyPlayerLayoutPaddingRight +
                "\npaddingBottom = " + bodyPlayerLayoutPaddingBottom +
                "\nusableWidth = " + bodyPlayerLayoutUsableAreaWidth +
                "\nusableHeight = " + (bodyPlayerLayoutHeight
                                        - bodyPlayerLayoutPaddingTop
                                        - bodyPlayerLayoutPaddingBottom
                                    )
        );


        int audioControlsSeekBarWidth;
        int audioControlsSeekBarHeight = audioControlsSeekBar.getMeasuredHeight();
        int audioControlsSeekBarLeft = bodyPlayerLayoutPaddingLeft;
        int audioControlsSeekBarRight;


        int audioControlsSeekBarTop;
        int audioControlsSeekBarBottom;

        // The top half of the leftover space becomes the top margin. For example, with no padding,
        // a height of 1000, an audio bar of 50, a video bar of 40 and an image of 562 leave 348.
        // The stack then starts at 174 and ends at 826, leaving 174 below.
        audioControlsSeekBarTop = bodyPlayerLayoutUsableAreaHeight/2;
        // With the audio bar above, it takes the first slot and the image starts right below it;
        // otherwise the audio bar is placed after the video bar at the end of this method.
        if (showAudioControlsAboveImage && audioControlsSeekBar.getVisibility() == VISIBLE){
            audioControlsSeekBarBottom = audioControlsSeekBarTop + audioControlsSeekBarHeight;
            audioControlsSeekBarWidth = audioControlsSeekBar.getMeasuredWidth();
            audioControlsSeekBarRight = audioControlsSeekBarLeft + audioControlsSeekBarWidth;
            audioControlsSeekBar.layout(audioControlsSeekBarLeft, audioControlsSeekBarTop,
                    audioControlsSeekBarRight, audioControlsSeekBarBottom);
            Logger.v(LOG_TAG, "onLayout()" +
                    "\naudioControlsSeekBarWidth = " + audioControlsSeekBarWidth +
                    "\naudioControlsSeekBarHeight = " + audioControlsSeekBarHeight +
                    "\naudioControlsSeekBarLeft = " + audioControlsSeekBarLeft +
                    "\naudioControlsSeekBarTop = " + audioControlsSeekBarTop +
                    "\naudioControlsSeekBarRight = " + audioControlsSeekBarRight +
                    "\naudioControlsSeekBarBottom = " + audioControlsSeekBarBottom);
        }
        int videoControlsSeekBackgroundWidth;
        int videoControlsSeekBarHeight;
        int videoControlsSeekBarLeft;
        int videoControlsSeekBarRight;
        int videoControlsSeekBarTop;
        int videoControlsSeekBarBottom;

        int imageWidth, imageHeight;
        int imageLeft, imageTop, imageRight, imageBottom;
        imageWidth = imageView.getMeasuredWidth();
        imageHeight = imageView.getMeasuredHeight();
        // This uses the same condition as above: the image top is the audio bar's bottom, or else
        // the half-leftover offset.
        imageTop = (showAudioControlsAboveImage && audioControlsSeekBar.getVisibility() == VISIBLE? audioControlsSeekBarTop + audioControlsSeekBarHeight : bodyPlayerLayoutUsableAreaHeight/2);
        imageBottom = imageTop + imageHeight;
        // The image is centred horizontally in the full measured width, not the padded width; for
        // example, a width of 1080 and an image of 1000 give a left of 40.
        imageLeft = (bodyPlayerLayoutWidth - imageWidth)/2;
        imageRight = imageLeft + imageWidth;

        imageView.layout(imageLeft, imageTop, imageRight, imageBottom);
        Logger.v(LOG_TAG, "onLayout()" +
                "\nimageWidth = " + imageWidth +
                "\nimageHeight = " + imageHeight +
                "\nimageLeft = " + imageLeft +
                "\nimageTop = " + imageTop +
                "\nimageRight = " + imageRight +
                "\nimageBottom = " + imageBottom);

        // The overlay gets exactly the image's rectangle, so the dimmer color and the video status
        // view cover the image.
        overlayContainer.layout(imageLeft, imageTop, imageRight, imageBottom);

        int playbackControlsViewWidth;
        int playbackControlsViewHeight;
        int playbackControlsViewLeft;
        int playbackControlsViewTop;
        int playbackControlsViewRight;
        int playbackControlsViewBottom;


        playbackControlsViewWidth = playbackControlsView.getMeasuredWidth();
        playbackControlsViewHeight = playbackControlsView.getMeasuredHeight();
        // Playback controls are centred horizontally within the padded width and vertically on the
        // image. For example, a view 200 high over a 562 high image at top 174 gets a top of 174 +
        // 181 = 355.
        playbackControlsViewLeft = bodyPlayerLayoutPaddingLeft + (bodyPlayerLayoutUsableAreaWidth - playbackControlsViewWidth)/2;
        playbackControlsViewTop = imageTop + (imageHeight - playbackControlsViewHeight)/2;
        playbackControlsViewRight = playbackControlsViewLeft + playbackControlsViewWidth;
        playbackControlsViewBottom = playbackControlsViewTop + playbackControlsViewHeight;
        playbackControlsView.layout(playbackControlsViewLeft, playbackControlsViewTop, playbackControlsViewRight, playbackControlsViewBottom);
        Logger.v(LOG_TAG, "onLayout()" +
                "\nplaybackControlsViewWidth = " + playbackControlsViewWidth +
                "\nplaybackControlsViewHeight = " + playbackControlsViewHeight +
                "\nplaybackControlsViewLeft = " + playbackControlsViewLeft  +
                "\nplaybackControlsViewTop = " + playbackControlsViewTop +
                "\nplaybackControlsViewRight = " + playbackControlsViewRight +
                "\nplaybackControlsViewBottom = " + playbackControlsViewBottom);

        videoControlsSeekBackgroundWidth = videoControlsSeekBar.getMeasuredWidth();
        videoControlsSeekBarLeft = bodyPlayerLayoutPaddingLeft + (bodyPlayerLayoutUsableAreaWidth - videoControlsSeekBackgroundWidth)/2;
        videoControlsSeekBarRight = videoControlsSeekBarLeft + videoControlsSeekBackgroundWidth;

        // The video seek bar starts at the image bottom, so it sits directly below the picture and
        // the overlay.
        videoControlsSeekBarTop = imageBottom;
        videoControlsSeekBarBottom = videoControlsSeekBarTop + videoControlsSeekBar.getMeasuredHeight();

        videoControlsSeekBar.layout(videoControlsSeekBarLeft, videoControlsSeekBarTop,
                videoControlsSeekBarRight, videoControlsSeekBarBottom);
        Logger.v(LOG_TAG, "onLayout()" +
                "\nvideoControlsSeekBarWidth = " + videoControlsSeekBackgroundWidth +
                "\nvideoControlsSeekBarHeight = " + videoControlsSeekBar.getMeasuredHeight() +
                "\nvideoControlsSeekBarLeft = " + videoControlsSeekBarLeft +
                "\nvideoControlsSeekBarTop = " + videoControlsSeekBarTop +
                "\nvideoControlsSeekBarRight = " + videoControlsSeekBarRight +
                "\nvideoControlsSeekBarBottom = " + videoControlsSeekBarBottom);

        // When placed below the image, the audio bar starts where the video seek bar ends, using
        // the same left edge as the above-image case.
        if (!showAudioControlsAboveImage && audioControlsSeekBar.getVisibility() == VISIBLE) {
            audioControlsSeekBarTop = videoControlsSeekBarBottom;
            audioControlsSeekBarBottom = audioControlsSeekBarTop + audioControlsSeekBarHeight;
            audioControlsSeekBarWidth = audioControlsSeekBar.getMeasuredWidth();
            audioControlsSeekBarRight = audioControlsSeekBarLeft + audioControlsSeekBarWidth;
            audioControlsSeekBar.layout(audioControlsSeekBarLeft, audioControlsSeekBarTop,
                    audioControlsSeekBarRight, audioControlsSeekBarBottom);
            Logger.v(LOG_TAG, "onLayout()" +
                    "\naudioControlsSeekBarWidth = " + audioControlsSeekBarWidth +
                    "\naudioControlsSeekBarHeight = " + audioControlsSeekBarHeight +
                    "\naudioControlsSeekBarLeft = " + audioControlsSeekBarLeft +
                    "\naudioControlsSeekBarTop = " + audioControlsSeekBarTop +
                    "\naudioControlsSeekBarRight = " + audioControlsSeekBarRight +
                    "\naudioControlsSeekBarBottom = " + audioControlsSeekBarBottom);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // super.onMeasure fixes this layout's own size; the children are then re-measured below
        // with specs computed from that size and the padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int bodyPlayerLayoutWidth = this.getMeasuredWidth();
        int bodyPlayerLayoutHeight = this.getMeasuredHeight();
        int bodyPlayerLayoutPaddingLeft = this.getPaddingLeft();
        int bodyPlayerLayoutPaddingTop = this.getPaddingTop();
        int bodyPlayerLayoutPaddingRight = this.getPaddingRight();
        int bodyPlayerLayoutPaddingBottom = this.getPaddingBottom();

        int bodyPlayerLayoutUsableAreaWidth = bodyPlayerLayoutWidth
                - bodyPlayerLayoutPaddingLeft
                - bodyPlayerLayoutPaddingRight;
        int bodyPlayerLayoutUsableAreaHeight = bodyPlayerLayoutHeight
                - bodyPlayerLayoutPaddingTop
                - bodyPlayerLayoutPaddingBottom;

        Logger.v(LOG_TAG, "onMeasure()" +
                "\nmeasuredWidth = " + bodyPlayerLayoutWidth +
                "\nmeasuredHeight = " + bodyPlayerLayoutHeight +
                "\npaddingLeft = " + bodyPlayerLayoutPaddingLeft +
                "\npaddingTop = " + bodyPlayerLayoutPaddingTop +
                "\npaddingRight = " + bodyPlayerLayoutPaddingRight +
                "\npaddingBottom = " + bodyPlayerLayoutPaddingBottom +
                "\nusableWidth = " + bodyPlayerLayoutUsableAreaWidth +
                "\nusableHeight = " + bodyPlayerLayoutUsableAreaHeight);

        // No specifications on the widths of video and audio seek bars
        // Set paddings appropriately to shrink width or set it explicitly

        // Measure the height of video control seek bar
        if (videoControlsSeekBar.getVisibility() == VISIBLE) {
            // AT_MOST lets the video seek bar take its own width, up to the padded width, while
            // the audio bar below is forced to exactly that width.
            int videoControlsSeekBarSpecWidth = MeasureSpec.makeMeasureSpec(bodyPlayerLayoutUsableAreaWidth, MeasureSpec.AT_MOST);
            int videoControlsSeekBarSpecHeight = MeasureSpec.makeMeasureSpec(bodyPlayerLayoutUsableAreaHeight, MeasureSpec.AT_MOST);
            videoControlsSeekBar.measure(videoControlsSeekBarSpecWidth, videoControlsSeekBarSpecHeight);
        }

        // Measure the height of audio control seek bar
        if (audioControlsSeekBar.getVisibility() == VISIBLE) {
            int audioControlsSeekBarSpecWidth = MeasureSpec.makeMeasureSpec(bodyPlayerLayoutUsableAreaWidth, MeasureSpec.EXACTLY);
            int audioControlsSeekBarSpecHeight = MeasureSpec.makeMeasureSpec(bodyPlayerLayoutUsableAreaHeight, MeasureSpec.AT_MOST);
            audioControlsSeekBar.measure(audioControlsSeekBarSpecWidth, audioControlsSeekBarSpecHeight);
        }

        // Measure the constrained space available for the image (i.e. excluding audioControlsSeekBar & videoControlsSeekBar heights)
        int availableHeightForImage = bodyPlayerLayoutUsableAreaHeight
                - videoControlsSeekBar.getMeasuredHeight()
                - audioControlsSeekBar.getMeasuredHeight();

        // Image aspect ratio from the intrinsic width and height of the current image drawable, 1 if unknown
        float defaultImageAspectRatio = ((drawableIntrinsicHeight != 0 && drawableIntrinsicWidth != 0) ? (drawableIntrinsicWidth * 1f) / drawableIntrinsicHeight : 1f);

        // Fit the image into the available area while keeping its aspect ratio
        int imageWidth = Math.min((int) (availableHeightForImage * defaultImageAspectRatio), bodyPlayerLayoutUsableAreaWidth);
        // For example, a usable area of 1000 by 800 with bars of 40 and 50 leaves 710. A 16:9
        // drawable then gives width min(1262, 1000) = 1000 and height min(562, 710) = 562, while a
        // 1:2 drawable gives width 355 and height 710.
        int imageHeight = Math.min((int) (imageWidth / defaultImageAspectRatio), availableHeightForImage);

        int imageSpecWidth = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
        int imageSpecHeight = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
        // The image and the overlay get the same exact size, matching the rectangle that onLayout
        // gives them both.
        imageView.measure(imageSpecWidth, imageSpecHeight);
        overlayContainer.measure(imageSpecWidth, imageSpecHeight);

        int playbackControlsSeekBarSpecWidth = MeasureSpec.makeMeasureSpec(bodyPlayerLayoutUsableAreaWidth, MeasureSpec.AT_MOST);
        int playbackControlsSeekBarSpecHeight = MeasureSpec.makeMeasureSpec(bodyPlayerLayoutUsableAreaHeight, MeasureSpec.AT_MOST);
        // The playback controls are measured even when hidden, because onLayout always reads their
        // size.
        playbackControlsView.measure(playbackControlsSeekBarSpecWidth, playbackControlsSeekBarSpecHeight);

        // The layout keeps the size that super.onMeasure computed; only the children's sizes
        // change.
        setMeasuredDimension(bodyPlayerLayoutWidth, bodyPlayerLayoutHeight);
    }
    //endregion

    public void setDevice(ScreenDevice device) {
        // A null device or a missing audio bar leaves the controller unchanged.
        if (null != device && null != audioControlsSeekBar) {
            audioControlsSeekBar.setDeviceController(device.deviceController);
        }
    }

    public void setOnVideoControlButtonClickListener(PlayerControlsView.VideoControlButtonListener listener) {
        // The listener is forwarded to the playback buttons, which setWidgets always creates
        // during construction.
        if (null != playbackControlsView)
            playbackControlsView.setOnVideoControlButtonClickListener(listener);
    }

    public void setOnVideoPositionChangeListener(VideoControlSeekBar.VideoPositionChangeListener listener) {
        // Forwards the position-change listener to the video seek bar.
        if (null != videoControlsSeekBar)
            videoControlsSeekBar.setOnVideoPositionChangeListener(listener);
    }
}
