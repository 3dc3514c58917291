/*
 * Full-size background made of a color plus a BelsarioImageView that fills the layout as its
 * bottom-most child. During construction, style attributes set the color, an image URL or a
 * drawable resource. The android scaleType attribute picks how the image is scaled, and it
 * defaults to center crop. Drawable resources given as attributes are decoded down-sampled to the
 * screen size through BitmapHelper.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.repackaged.BitmapHelper;

public class BackgroundLayer extends RelativeLayout {

    private static final String NAMESPACE_URI = "http://schemas.android.com/apk/res/android";

    /**
     * Ordered to match the integer values of the android:scaleType XML enum, so the parsed value
     * serves directly as an index.
     */
    private static final ImageView.ScaleType[] SCALE_TYPES = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    private BelsarioImageView backgroundImage;

    public BackgroundLayer(Context context) {
        this(context, null);
    }

    public BackgroundLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The defStyleAttr argument is not forwarded; the background layer theme attribute is
        // always used as the default style.
        initView(context, attrs, R.attr.vzb_backgroundLayerStyle, 0);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBBackgroundLayer,
                defStyleAttr, defStyleRes);
        int length = array.getIndexCount();
        // Only attributes present in the array are visited, so absent ones leave the defaults
        // untouched.
        for (int i = 0; i < length; i++) {
            int index = array.getIndex(i);
            if (R.styleable.VZBBackgroundLayer_vzb_color == index) {
                setBackgroundColor(array.getColor(index, Color.TRANSPARENT));
            } else if (R.styleable.VZBBackgroundLayer_vzb_imageUrl == index) {
                String url = array.getString(index);
                setImageURL(url);
            } else if (R.styleable.VZBBackgroundLayer_vzb_drawable == index) {
                int res = array.getResourceId(index, 0);
                setImageResId(res);
            }
        }

        array.recycle();

        // scaleType is read straight from the AttributeSet, which is null for instances created in
        // code.
        if (attrs == null) {
            return;
        }

        // Returns -1 when the attribute is missing, which keeps center crop; e.g.
        // scaleType="fitCenter" yields 3.
        int scaleTypeIndex = attrs.getAttributeIntValue(NAMESPACE_URI,
                "scaleType", -1);

        if (scaleTypeIndex >= 0) {
            backgroundImage.setScaleType(SCALE_TYPES[scaleTypeIndex]);
        }
    }


    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        backgroundImage = new BelsarioImageView(context);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams backgroundImageLd = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Index 0 places the image beneath any children added later or inflated from XML.
        addView(backgroundImage, 0, backgroundImageLd);

        applyAttributes(context, attrs, defStyleAttr, defStyleRes);

    }

    /**
     * The target size is the full display in pixels, e.g. 1920x1080, so large resources are
     * sampled down before being shown. It uses the resources of the BelsarioContext context, not
     * those of this view.
     */
    private void setImageResId(int imageResId) {

        // With no BelsarioContext context, nothing is decoded and the current image is kept.
        Context context = BelsarioContext.getInstance().getContext();


        if (context != null) {
            Resources res = context.getResources();

            final DisplayMetrics displayMetrics = res.getDisplayMetrics();
            int reqWidth = displayMetrics.widthPixels;
            int reqHeight = displayMetrics.heightPixels;

            Bitmap sampledBitmap = BitmapHelper.decodeSampledResource(res, imageResId, reqWidth, reqHeight);
            backgroundImage.setImageBitmap(sampledBitmap);
        }


    }


    /**
     * Sets the color on both the image view and the layout, so it shows behind transparent parts
     * of the image and wherever the image does not cover.
     */
    public void setColor(int color) {
        backgroundImage.setBackgroundColor(color);
        setBackgroundColor(color);

    }


    public void setImageDrawable(Drawable drawable) {
        backgroundImage.setImageDrawable(drawable);
    }

    /**
     * Unlike the attribute path through setImageResId, this loads the resource at full size with
     * no down-sampling.
     */
    public void setImageDrawble(int resId) {
        backgroundImage.setImageResource(resId);

    }

    public void setImageURL(String url) {
        backgroundImage.setImageUrl(url);
    }
}
