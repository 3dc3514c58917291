/*
 * The three instance methods depend on order: adjustChildren saves each child's own values into
 * its info before overwriting them, handleMeasuredStateTooSmall reads those saved values after a
 * measure pass, and restoreOriginalHeight copies them back. Only children whose params implement
 * PercentLayoutSpec and return a non-null info are touched; all others are left as they are. The
 * static methods parse the attributes once, when the params are created, so no parsing happens
 * during measure.
 */
package tv.belsario.ui.presentations.views.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the children of PercentFrameLayout and PercentRelativeLayout by percentages of the
 * parent: before the parent measures, each child's width, height and margins given as
 * percentages are turned into pixels from the parent's size; after layout the child's own values
 * are put back, so the next measure starts from them again.
 *
 * Percentages come from the child's layout attributes (layout_widthPercent,
 * layout_heightPercent, layout_marginPercent, layout_margin{Left,Top,Right,Bottom,Start,End}Percent,
 * layout_aspectRatio), written as "50%".
 */
public class PercentLayoutHelper {

    /** Layout params that carry percentage information. */
    public interface PercentLayoutSpec {
        /**
         * A null result means the child has no percentages and every helper loop skips it.
         */
        PercentLayoutInfo getLayoutInfo();
    }

    /**
     * The view group whose children are sized; every loop walks its current children in index
     * order.
     */
    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    /**
     * Reads layout_width and layout_height; missing values give 0 rather than an exception, as the
     * percentages may stand in for them.
     */
    public static void fillBaseAttributes(ViewGroup.LayoutParams params, TypedArray array,
                                          int widthAttr, int heightAttr) {
        // MATCH_PARENT and WRAP_CONTENT come back as their negative constants, which
        // fillLayoutParams saves and puts back unchanged.
        params.width = array.getLayoutDimension(widthAttr, 0);
        params.height = array.getLayoutDimension(heightAttr, 0);
    }

    /**
     * Applies the percentages of every child before the host measures them.
     */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        // Percentages are taken of the spec size minus padding, whatever the spec mode; e.g. a
        // 1000 px width with 20 px padding on each side gives 960, so 50% is 480 px. With an
        // UNSPECIFIED spec the size may be 0, which gives 0 px.
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            View view = host.getChildAt(i);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof PercentLayoutSpec) {
                PercentLayoutInfo info = ((PercentLayoutSpec) params).getLayoutInfo();
                if (info != null) {
                    // MarginLayoutParams also get their margins scaled; other params only get
                    // width and height.
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        info.fillMarginLayoutParams(view, (ViewGroup.MarginLayoutParams) params, widthHint, heightHint);
                    } else {
                        info.fillLayoutParams(params, widthHint, heightHint);
                    }
                }
            }
        }
    }

    /**
     * Reads the percentage attributes of a child; null when it has none.
     */
    public static PercentLayoutInfo createLayoutInfo(Context context, AttributeSet attrs) {
        // The info is created only when a first percentage is found, so a child without any gets
        // null and costs nothing during measure.
        PercentLayoutInfo info = null;
        float value = percent(attrs, "layout_widthPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.widthPercent = value;
        }
        value = percent(attrs, "layout_heightPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.heightPercent = value;
        }
        // The all-sides margin is read before the per-side ones, so a per-side value overrides it;
        // e.g. marginPercent 10% with marginLeftPercent 5% gives left 0.05 and top, right, bottom
        // 0.1. Start and end are not set by it.
        value = percent(attrs, "layout_marginPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.leftMarginPercent = value;
            info.topMarginPercent = value;
            info.rightMarginPercent = value;
            info.bottomMarginPercent = value;
        }
        value = percent(attrs, "layout_marginLeftPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.leftMarginPercent = value;
        }
        value = percent(attrs, "layout_marginTopPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.topMarginPercent = value;
        }
        value = percent(attrs, "layout_marginRightPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.rightMarginPercent = value;
        }
        value = percent(attrs, "layout_marginBottomPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.bottomMarginPercent = value;
        }
        // Start and end are kept apart from left and right and are applied after them in
        // fillMarginLayoutParams.
        value = percent(attrs, "layout_marginStartPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.startMarginPercent = value;
        }
        value = percent(attrs, "layout_marginEndPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.endMarginPercent = value;
        }
        // The ratio goes through the same parser, so both "1.5" and "150%" give 1.5.
        value = percent(attrs, "layout_aspectRatio");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.aspectRatio = value;
        }
        return info;
    }

    /** The value of an app attribute written as "NN%", as a fraction; -1 when absent or malformed. */
    private static float percent(AttributeSet attrs, String name) {
        if (attrs == null) {
            return -1f;
        }
        // Attributes are matched by name only, with no namespace check, and the first match
        // decides.
        for (int i = 0, n = attrs.getAttributeCount(); i < n; i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                String raw = attrs.getAttributeValue(i);
                if (raw == null) {
                    return -1f;
                }
                raw = raw.trim();
                // Without a trailing % the number is used as written, so "0.5" and "50%" both give
                // 0.5.
                boolean isPercent = raw.endsWith("%");
                try {
                    float v = Float.parseFloat(isPercent ? raw.substring(0, raw.length() - 1) : raw);
                    // Any negative result counts as not set later, because the fill code tests for
                    // values of at least 0.
                    return isPercent ? v / 100f : v;
                } catch (NumberFormatException e) {
                    return -1f;
                }
            }
        }
        return -1f;
    }

    /**
     * Puts back every child's own width, height and margins after layout.
     */
    public void restoreOriginalHeight() {
        // Relies on adjustChildren having filled preservedParams first; otherwise the info's
        // initial zeros are written into the child's width, height and margins.
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            View view = host.getChildAt(i);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof PercentLayoutSpec) {
                PercentLayoutInfo info = ((PercentLayoutSpec) params).getLayoutInfo();
                if (info != null) {
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        info.restoreMarginLayoutParams((ViewGroup.MarginLayoutParams) params);
                    } else {
                        info.restoreLayoutParams(params);
                    }
                }
            }
        }
    }

    /**
     * A child given a percentage that came out smaller than its content and asked for
     * WRAP_CONTENT gets WRAP_CONTENT back; returns true when the host must measure again.
     */
    public boolean handleMeasuredStateTooSmall() {
        boolean needsSecondMeasure = false;
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            View view = host.getChildAt(i);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof PercentLayoutSpec) {
                PercentLayoutInfo info = ((PercentLayoutSpec) params).getLayoutInfo();
                if (info != null) {
                    // Reads preservedParams, so it is only meaningful between adjustChildren and
                    // restoreOriginalHeight; the WRAP_CONTENT it sets stays in place until the
                    // restore puts the saved value back.
                    if ((view.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL) != 0
                            && info.widthPercent >= 0 && info.preservedParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        needsSecondMeasure = true;
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    if ((view.getMeasuredHeightAndState() & View.MEASURED_STATE_TOO_SMALL) != 0
                            && info.heightPercent >= 0 && info.preservedParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        needsSecondMeasure = true;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            }
        }
        return needsSecondMeasure;
    }

    /**
     * The percentages of one child (fractions; -1 = not set) and the child's own values, kept
     * while the percentages are applied.
     */
    public static class PercentLayoutInfo {
        /**
         * Every field starts at -1, and the fill methods treat any negative value as not set.
         */
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float rightMarginPercent = -1f;
        public float bottomMarginPercent = -1f;
        public float startMarginPercent = -1f;
        public float endMarginPercent = -1f;
        public float aspectRatio = -1f;

        /**
         * Holds the child's own values between fill and restore. It is overwritten on every fill,
         * so if one info served two children, both would be restored to the values of whichever
         * was filled last.
         */
        final ViewGroup.MarginLayoutParams preservedParams = new ViewGroup.MarginLayoutParams(0, 0);

        public void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            // Saved before any change, so a second fill without a restore in between would save
            // the already scaled values as the child's own.
            preservedParams.width = params.width;
            preservedParams.height = params.height;
            boolean widthNotSet = widthPercent < 0;
            boolean heightNotSet = heightPercent < 0;
            if (!widthNotSet) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (!heightNotSet) {
                params.height = Math.round(heightHint * heightPercent);
            }
            // The ratio is width over height and fills only a side that has no percentage; e.g.
            // heightPercent 0.5 of a 400 px hint gives 200 px, and aspectRatio 1.5 then makes the
            // width 300 px. With both percentages set, the ratio has no effect.
            if (aspectRatio >= 0) {
                if (widthNotSet) {
                    params.width = Math.round(params.height * aspectRatio);
                }
                if (heightNotSet) {
                    params.height = Math.round(params.width / aspectRatio);
                }
            }
        }

        public void fillMarginLayoutParams(View view, ViewGroup.MarginLayoutParams params, int widthHint, int heightHint) {
            // Width and height are saved and scaled first; the margins are saved next, from values
            // the call above has not changed.
            fillLayoutParams(params, widthHint, heightHint);
            preservedParams.leftMargin = params.leftMargin;
            preservedParams.topMargin = params.topMargin;
            preservedParams.rightMargin = params.rightMargin;
            preservedParams.bottomMargin = params.bottomMargin;
            // Start and end are saved through their accessors as well as the four sides, so the
            // restore can put relative margins back too.
            preservedParams.setMarginStart(params.getMarginStart());
            preservedParams.setMarginEnd(params.getMarginEnd());
            if (leftMarginPercent >= 0) {
                // Horizontal margins use the width hint and vertical ones the height hint; e.g. 5%
                // of a 960 px width is 48 px.
                params.leftMargin = Math.round(widthHint * leftMarginPercent);
            }
            if (topMarginPercent >= 0) {
                params.topMargin = Math.round(heightHint * topMarginPercent);
            }
            if (rightMarginPercent >= 0) {
                params.rightMargin = Math.round(widthHint * rightMarginPercent);
            }
            if (bottomMarginPercent >= 0) {
                params.bottomMargin = Math.round(heightHint * bottomMarginPercent);
            }
            boolean directionDependent = false;
            if (startMarginPercent >= 0) {
                params.setMarginStart(Math.round(widthHint * startMarginPercent));
                directionDependent = true;
            }
            if (endMarginPercent >= 0) {
                params.setMarginEnd(Math.round(widthHint * endMarginPercent));
                directionDependent = true;
            }
            // New start or end margins must be resolved into left and right for the current layout
            // direction before measuring; a null view skips this step.
            if (directionDependent && view != null) {
                params.resolveLayoutDirection(view.getLayoutDirection());
            }
        }

        public void restoreMarginLayoutParams(ViewGroup.MarginLayoutParams params) {
            // Width and height are restored first, then the six margins are copied back in the
            // same order the fill saved them.
            restoreLayoutParams(params);
            params.leftMargin = preservedParams.leftMargin;
            params.topMargin = preservedParams.topMargin;
            params.rightMargin = preservedParams.rightMargin;
            params.bottomMargin = preservedParams.bottomMargin;
            params.setMarginStart(preservedParams.getMarginStart());
            params.setMarginEnd(preservedParams.getMarginEnd());
        }

        public void restoreLayoutParams(ViewGroup.LayoutParams params) {
            params.width = preservedParams.width;
            params.height = preservedParams.height;
        }
    }
}
