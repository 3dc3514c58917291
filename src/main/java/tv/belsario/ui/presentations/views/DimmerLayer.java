/*
 * A plain view for darkening what lies behind it. Its alpha is capped at alphaMax, read from the
 * style attribute. Because alphaMax defaults to 0, any setAlpha call leaves the layer fully
 * transparent unless the style sets vzb_alphaMax. For example, with alphaMax 0.4, setAlpha(1)
 * gives 0.4 while setAlpha(0.2) stays 0.2.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import tv.belsario.R;

/**
 * We use this view for drawing behind views that we want to slightly darken
 */
public class DimmerLayer extends View {

  private float alphaMax;

  public DimmerLayer(Context context) {
    this(context, null);
  }

  public DimmerLayer(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.vzb_dimmerLayerStyle);
  }

  public DimmerLayer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VZBDimmerLayer, defStyle, 0);
    alphaMax = a.getFloat(R.styleable.VZBDimmerLayer_vzb_alphaMax, 0);
    a.recycle();
  }

  public float getAlphaMax() {
    return alphaMax;
  }

  @Override
  public void setAlpha(float alpha) {
    super.setAlpha(Math.min(alpha, alphaMax));
  }
}
