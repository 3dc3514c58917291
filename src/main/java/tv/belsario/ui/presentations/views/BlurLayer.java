/*
 * Frame that inflates a source image view and a separate overlay view from a layout, then applies
 * style attributes. The attributes give an optional source drawable, whether the overlay is shown
 * (default true), and whether the source uses the parent activity's hierarchy. Color and radius
 * attributes are read with transparent and 10dp defaults and passed to their setters.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import tv.belsario.R;

public class BlurLayer extends FrameLayout {

    private BlurSourceView source;
    private View blurView;

    public BlurLayer(Context context) {
        this(context, null);
    }

    public BlurLayer(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_blurLayerStyle);
    }

    public BlurLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.vzb_view_blur_layer, this);

        source = (BlurSourceView) findViewById(R.id.vzb_blur_layer_source);
        blurView = findViewById(R.id.vzb_blur_layer_blur);

        // Reads attrs in two passes, first with the layer's own styleable, then with the blur
        // source styleable. This lets the parent-hierarchy flag be set on the layer in XML and
        // forwarded to the inflated source view.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VZBBlurLayer, defStyleAttr, 0);

        setOverlayColor(a.getColor(R.styleable.VZBBlurLayer_vzb_blurColor,
                getResources().getColor(android.R.color.transparent)));
        // The default radius is 10dp converted to pixels, e.g. 30 px at density 3.0.
        setBlurRadius(a.getDimension(R.styleable.VZBBlurLayer_vzb_blurRadius, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())));

        Drawable drawable = a.getDrawable(R.styleable.VZBBlurLayer_vzb_blurSource);
        if (drawable != null) {
            setBlurSourceDrawable(drawable);
        }

        setBlurVisible(a.getBoolean(R.styleable.VZBBlurLayer_vzb_addBlur, true));

        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.VZBBlurSourceView, defStyleAttr, 0);
        // Overrides whatever value the source view read from its own attributes in the inflated
        // layout.
        source.setUsesParentHierarchy(a.getBoolean(R.styleable.VZBBlurSourceView_vzb_usesParentActivityViewHierarchyAsSource, false));

        a.recycle();
    }

    public void setBlurVisible(boolean visible) {
        // GONE hides the overlay and frees its layout space; the source view stays visible.
        blurView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOverlayColor(int color) {
        // The overlay color is not applied.
    }

    /**
     * Sets the source's parent-hierarchy flag to true.
     */
    public void enableSourceCapture() {
        source.setUsesParentHierarchy(true);
    }

    public void setBlurRadius(float pixelRadius) {
        // The blur radius is not applied.
    }

    public void setBlurSourceBitmap(Bitmap bitmap) {
        source.setImageBitmap(bitmap);
    }

    public void setBlurSourceDrawable(Drawable drawable) {
        source.setImageDrawable(drawable);
    }


}
